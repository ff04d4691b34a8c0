package app.ui;

/**
 * A widget fired by a soft key: softKey 0 is the left soft key, 2 the right one.
 */
public abstract class ItemWidget extends Container {
    protected ActionListener listener;
    protected short softKey;

    public ItemWidget(ActionListener listener, short softKey) {
        this.listener = listener;
        this.softKey = softKey;
    }
}
