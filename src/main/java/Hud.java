import javax.microedition.lcdui.Graphics;

/**
 * The race HUD, drawn at once on GameData.graphics: lap and time at the top left, speed at the
 * top right above the level title. Like the title, each text is drawn in black offset by one
 * pixel, then in white.
 */
public final class Hud {

    private static int lineHeight;

    /** Called once the screen size and font are set. */
    public static void init() {
        lineHeight = GameData.font.getHeight();
    }

    public static void drawProgress(int lap, int laps) {
        drawText(lap + "/" + laps, 2, 2, Graphics.LEFT);
    }

    /** Minutes, seconds and hundredths: 83450 ms shows as 1:23.45. */
    public static void drawTime(long ms) {
        long seconds = ms / 1000;
        int hundredths = (int) (ms % 1000) / 10;
        drawText(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60
                + (hundredths < 10 ? ".0" : ".") + hundredths, 2, 2 + lineHeight, Graphics.LEFT);
    }

    public static void drawSpeed(int speed) {
        drawText(speed + " km/h", GameData.screenWidth - 2, 2, Graphics.RIGHT);
    }

    private static void drawText(String text, int x, int y, int anchor) {
        GameData.graphics.setColor(0);
        GameData.graphics.drawString(text, x + 1, y + 1, anchor | Graphics.TOP);
        GameData.graphics.setColor(0xffffff);
        GameData.graphics.drawString(text, x, y, anchor | Graphics.TOP);
    }
}
