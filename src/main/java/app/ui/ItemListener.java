package app.ui;

import java.util.Vector;

/**
 * One menu page: its widgets, their layout and drawing, and the focus over its selectable
 * widgets, top to bottom.
 */
public class ItemListener {
    private Vector children = new Vector();
    private Vector selectables = new Vector();
    private Vector items = new Vector();
    private int focus = -1;
    private TextPanel panel;

    public void add(Container child) {
        children.addElement(child);
    }

    /**
     * A TextPanel on the page registers here during layout; UP and DOWN then scroll it.
     */
    public void onLayout(TextPanel panel) {
        this.panel = panel;
    }

    // The page does not wait for SpreadLayout's animations.
    public void onCompact() {
    }

    public void onExpand() {
    }

    /**
     * Lays the page out and collects its widgets. The focus stays where it was if that widget can
     * still be selected, and otherwise goes to the first one that can.
     */
    void layout() {
        panel = null;
        selectables.removeAllElements();
        items.removeAllElements();
        for (int i = 0; i < children.size(); i++) {
            Container c = (Container) children.elementAt(i);
            c.layout(this);
            collect(c);
        }
        if (focus >= selectables.size() || (focus >= 0 && !widget(focus).isSelectable())) {
            focus = -1;
        }
        if (focus < 0) {
            moveFocus(0, 1);
        }
        for (int i = 0; i < selectables.size(); i++) {
            widget(i).selected = i == focus;
        }
    }

    private void collect(Container c) {
        if (c instanceof SelectableWidget) {
            selectables.addElement(c);
        } else if (c instanceof ItemWidget) {
            items.addElement(c);
        }
        for (Container k = c.first; k != null; k = k.next) {
            collect(k);
        }
    }

    private SelectableWidget widget(int i) {
        return (SelectableWidget) selectables.elementAt(i);
    }

    /**
     * Moves the focus to the first selectable widget from index i on, in steps of dir.
     */
    private void moveFocus(int i, int dir) {
        for (; i >= 0 && i < selectables.size(); i += dir) {
            if (widget(i).isSelectable()) {
                if (focus >= 0) {
                    widget(focus).selected = false;
                }
                focus = i;
                widget(i).selected = true;
                return;
            }
        }
    }

    void draw() {
        for (int i = 0; i < children.size(); i++) {
            Container c = (Container) children.elementAt(i);
            if (c.isVisible()) {
                c.draw();
            }
        }
    }

    void focusNext() {
        if (panel != null) {
            panel.scrollDown();
        } else {
            moveFocus(focus + 1, 1);
        }
    }

    void focusPrevious() {
        if (panel != null) {
            panel.scrollUp();
        } else if (focus > 0) {
            moveFocus(focus - 1, -1);
        }
    }

    /**
     * The focused widget if it can be selected now, else null.
     */
    SelectableWidget getFocused() {
        if (focus >= 0 && widget(focus).isSelectable()) {
            return widget(focus);
        }
        return null;
    }

    /**
     * The widget for this soft key, or null.
     */
    ItemWidget getItem(short softKey) {
        for (int i = 0; i < items.size(); i++) {
            ItemWidget w = (ItemWidget) items.elementAt(i);
            if (w.softKey == softKey) {
                return w;
            }
        }
        return null;
    }
}
