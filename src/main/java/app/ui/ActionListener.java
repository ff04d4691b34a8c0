package app.ui;

/**
 * What a menu widget runs when it is fired. isEnabled false greys the widget out and keeps the
 * focus off it.
 */
public interface ActionListener {
    void perform();

    boolean isEnabled();
}
