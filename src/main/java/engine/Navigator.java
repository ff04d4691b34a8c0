package engine;

/** Holds the current screen and switches between screens. */
public class Navigator {

    /** The program, for quit() and whatever the screens need of it. */
    public Exitable midlet;

    private Flagged screen;

    public Navigator(Exitable midlet) {
        this.midlet = midlet;
    }

    /**
     * Switches at once: the current screen is torn down, the new one becomes current and is set up
     * with build, also when it is the current screen (which restarts it).
     */
    public void setScreen(Flagged next) {
        if (screen != null)
            screen.tearDown();
        screen = next;
        next.build();
    }

    public Flagged getScreen() {
        return screen;
    }

    /** One frame of the current screen. */
    public void render(int keys) {
        if (screen != null)
            screen.runFrame(keys);
    }

    public void exit() {
        midlet.quit();
    }
}
