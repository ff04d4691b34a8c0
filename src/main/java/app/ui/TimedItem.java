/*
 * Shows a selectable row with an upper-case title from a TextSource on the left and a time value
 * right-aligned at width. layout() reads the title, shortens it to the free space, formats
 * times[timeIndex] as mm:ss:cc or as the raw number, and places the time. setWidth() must run
 * before layout(), since width drives both the shortening and timeX. draw() paints a black shadow,
 * then the colored text.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TimedItem extends app.ui.SelectableWidget {
    private TextSource source;
    private int index;

    /**
     * The array is held as given and read at timeIndex on every layout(), so new values show after
     * the next layout().
     */
    private long[] times;
    private int timeIndex;

    private String timeText;
    private String title;
    private int timeX;

    private Graphics graphics;

    private int x;
    private int y;
    private int width;
    private int height;

    private boolean formatTime;

    public TimedItem(TextSource source, int index, long[] times, int timeIndex, boolean formatTime, Graphics graphics, app.ui.ActionListener listener) {
        super(listener);
        this.source = source;
        this.index = index;

        this.times = times;
        this.timeIndex = timeIndex;
        this.formatTime = formatTime;

        this.graphics = graphics;
    }

    public void draw() {
        graphics.setColor(0);
        graphics.drawString(title, x + 1, y + 1, 0);
        graphics.drawString(timeText, timeX + x + 1, y + 1, 0);

        if (selected)
            graphics.setColor(0xED1A23);
        else if (action.isEnabled())
            graphics.setColor(0xFFFFFF);
        else
            graphics.setColor(0xACACAC);
        graphics.drawString(title, x, y, 0);
        graphics.drawString(timeText, timeX + x, y, 0);

        super.draw();
    }

    public boolean isVisible() {
        return true;
    }

    public int getHeight() { return height; }
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    public void layout(app.ui.ItemListener listener) {
        this.title = this.source.get(index);
        this.title = this.title.toUpperCase();

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        int tl = font.stringWidth(title + "   ");
        // Free space is width minus the width of "00:00:00" and minus x + 2. The title is measured
        // with three trailing spaces.
        int free = width - font.stringWidth("00:00:00") - (x + 2);

        // The title loses one character per pass until it fits with "...   " appended. A title
        // that fits from the start gets no suffix, and one cut to nothing stays empty.
        while (tl > free && title.length() > 0) {
            title = title.substring(0, title.length() - 1);
            tl = font.stringWidth(title + "...   ");
            if (tl <= free)
                title += "...   ";
        }

        // Height is one line of the small proportional font.
        height = font.getHeight();

        if (formatTime) {
            timeText = "";
            // The value is split from milliseconds: 125430 gives min 2, sec 125 - 120 = 5 and cs
            // (125430 - 120000 - 5000) / 10 = 43, shown as 02:05:43.
            int min = (int) times[timeIndex] / 60000;
            int sec = (int) times[timeIndex] / 1000 - min * 60;
            int cs = (int) (times[timeIndex] - min * 60000 - sec * 1000) / 10;
            // Each field is padded to two digits, and minutes of 100 or more keep all their
            // digits.
            if (min < 10) {
                timeText += "0" + min;
            } else {
                timeText += min;
            }
            if (sec < 10) {
                timeText += ":0" + sec;
            } else {
                timeText += ":" + sec;
            }

            if (cs < 10) {
                timeText += ":0" + cs;
            } else {
                timeText += ":" + cs;
            }
        }
        else {
            timeText = "" + times[timeIndex];
        }

        // timeX is measured from x, so the time text ends exactly at width.
        timeX = width - font.stringWidth(timeText);

        super.layout(listener);
    }
}
