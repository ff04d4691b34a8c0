package engine;

/** One screen of the program, switched by Navigator. */
public abstract class Flagged {

    /** Builds the screen; Navigator calls it when the screen becomes current. */
    public abstract void build();

    /** Tears the screen down; Navigator calls it when another screen takes over. */
    public abstract void tearDown();

    public abstract boolean isReady();

    /** Runs one frame with the key bits (game-action bits OR'd with MainCanvas's latched bits). */
    public abstract void runFrame(int keys);
}
