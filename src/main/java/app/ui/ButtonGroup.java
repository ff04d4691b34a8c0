package app.ui;

import java.util.Vector;

/**
 * The menu: pages indexed in add order, one shown at a time. Keys act on the current page. A
 * fired action is held and run at the end of draw(), which both screens call last in their
 * frame, so an action may switch pages or screens.
 */
public class ButtonGroup {
    private Vector pages = new Vector();
    private int selected;
    private ItemListener page;

    private SelectableWidget pendingWidget;
    private ActionListener pendingAction;

    public void add(ItemListener page) {
        pages.addElement(page);
    }

    /**
     * Lays out every page; the current one is page 0 unless setPage chose another.
     */
    public void layout() {
        for (int i = 0; i < pages.size(); i++) {
            ((ItemListener) pages.elementAt(i)).layout();
        }
        page = (ItemListener) pages.elementAt(selected);
    }

    /**
     * Shows page n and lays it out again, so its texts and positions are fresh.
     */
    public void setPage(int n) {
        selected = n;
        page = (ItemListener) pages.elementAt(n);
        page.layout();
    }

    public int getSelected() {
        return selected;
    }

    public void focusNext() {
        page.focusNext();
    }

    public void focusPrevious() {
        page.focusPrevious();
    }

    /**
     * Fires the focused widget, if it can be selected now.
     */
    public void activate() {
        SelectableWidget w = page.getFocused();
        if (w != null) {
            pendingWidget = w;
        }
    }

    /**
     * Fires the page's widget for this soft key: 0 left, 2 right.
     */
    public void handleKey(short softKey) {
        ItemWidget w = page.getItem(softKey);
        if (w != null && w.listener.isEnabled()) {
            pendingAction = w.listener;
        }
    }

    public void draw() {
        page.draw();

        SelectableWidget w = pendingWidget;
        ActionListener a = pendingAction;
        pendingWidget = null;
        pendingAction = null;
        if (w != null) {
            w.fire();
        } else if (a != null) {
            a.perform();
        }
    }
}
