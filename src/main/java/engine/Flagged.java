package engine;

/** One screen of the program, switched by Navigator. */
public abstract class Flagged {

    /** Builds the screen; Navigator calls it when the screen becomes current. */
    public abstract void clearFlags();

    /** Tears the screen down; Navigator calls it when another screen takes over. */
    public abstract void refresh();

    public abstract boolean isEnabled();

    /** Runs one frame with the key bits (game-action bits OR'd with MainCanvas's latched bits). */
    public abstract void setFlags(int keys);
}
