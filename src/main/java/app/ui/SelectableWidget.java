package app.ui;

/**
 * A widget the focus can rest on. selected is true while the cursor is on it.
 */
public abstract class SelectableWidget extends Container {
    protected ActionListener focus;
    protected boolean selected;

    public SelectableWidget(ActionListener listener) {
        this.focus = listener;
    }

    /**
     * Runs the action.
     */
    public void toggle() {
        focus.perform();
    }

    /**
     * By default follows the action, so disabled entries (locked levels) are skipped.
     */
    public boolean isSelectable() {
        return focus.isEnabled();
    }
}
