import clip.Character;
import engine.Exitable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CCMIDlet extends MIDlet implements Runnable, Exitable {
    private MainCanvas canvas;
    private Display display;
    private boolean started = false;
    private boolean destroyed = false;
    private Thread gameThread;

    public CCMIDlet() {
        System.out.println("Version : 1.2.4");
        display = Display.getDisplay(this);
        canvas = new MainCanvas(this);
        gameThread = new Thread(this);
        Character.display = Display.getDisplay(this);
    }

    public void startApp() {
        display.setCurrent(canvas);
        // startApp can run again after a pause; the flag keeps the game thread from being started
        // twice, which Thread.start would reject.
        if(!started) {
            gameThread.start();
            started = true;
        }
    }

    public void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {
        destroyed = true;
        canvas.shutDown();
        notifyDestroyed();
    }

    /**
     * The loop never exits; once destroyed it only sleeps 50 ms per pass, skipping rendering and
     * key polling. The sleep makes every frame last at least 50 ms, the frame time the screens'
     * timing is made for, also where drawing takes no time.
     */
    public void run() {
        while(true) {
            if(!destroyed) canvas.render();
            try { Thread.sleep(50L); } catch (InterruptedException e) {}
            if(!destroyed)canvas.pollKeys();
        }
    }

    public void quit() {
        destroyApp(false);
    }
}
