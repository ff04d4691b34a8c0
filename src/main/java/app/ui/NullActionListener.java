package app.ui;

/**
 * Listener que nunca tem foco e ignora as ações.
 */
public class NullActionListener implements ActionListener {
    /**
     * Returning false keeps the widget permanently unfocused.
     */
    public boolean isEnabled() {
        return false;
    }

    public void perform() {}
}
