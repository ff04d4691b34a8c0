package app.ui;

/**
 * A widget the focus can rest on. selected is true while the cursor is on it.
 */
public abstract class SelectableWidget extends Container {
    protected ActionListener action;
    protected boolean selected;

    public SelectableWidget(ActionListener listener) {
        this.action = listener;
    }

    /**
     * Runs the action.
     */
    public void fire() {
        action.perform();
    }

    /**
     * By default follows the action, so disabled entries (locked levels) are skipped.
     */
    public boolean isSelectable() {
        return action.isEnabled();
    }
}
