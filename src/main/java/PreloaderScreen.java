import engine.Flagged;
import engine.ResourceLoader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PreloaderScreen extends Flagged {
    private Image splash = null;
    private boolean loaded;
    /**
     * Set when the object is created, not in build, so the three seconds count from
     * construction.
     */
    private long startTime = System.currentTimeMillis();

    public void build() {
        try {
            splash = ResourceLoader.loadImage("/content/interface/FS_preloader.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loaded = true;
    }

    public void tearDown() {
        splash = null;
        loaded = false;
    }

    public boolean isReady() {
        return loaded;
    }

    public void runFrame(int flags) {
        if(System.currentTimeMillis() - startTime < 3000) {
            // Anchored at the top left, so centering comes from the offset arithmetic.
            GameData.graphics.drawImage(splash, (GameData.screenWidth - splash.getWidth())/2,
                (GameData.screenHeight-splash.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            // After three seconds this screen hands over to screens[1].
            GameData.navigator.setScreen(GameData.screens[1]);
        }
    }
}
