package app.ui;

/**
 * A widget fired by a soft key: flags 0 is the left soft key, 2 the right one.
 */
public abstract class ItemWidget extends Container {
    protected ActionListener listener;
    protected short flags;

    public ItemWidget(ActionListener listener, short flags) {
        this.listener = listener;
        this.flags = flags;
    }
}
