package app.ui;

/**
 * Base of every menu widget. Children form a list from first through next; add puts the new child
 * first, so they come out in reverse add order.
 */
public abstract class Container {
    public Container first;
    public Container next;

    public void add(Container child) {
        child.next = first;
        first = child;
    }

    /**
     * Draws the visible children.
     */
    public void draw() {
        for (Container c = first; c != null; c = c.next) {
            if (c.isVisible()) {
                c.draw();
            }
        }
    }

    /**
     * Lays out the children. listener may be null.
     */
    public void layout(ItemListener listener) {
        for (Container c = first; c != null; c = c.next) {
            c.layout(listener);
        }
    }

    public void expand(ItemListener listener) {
        for (Container c = first; c != null; c = c.next) {
            c.expand(listener);
        }
    }

    public abstract int getX();
    public abstract int getY();
    public abstract void setX(int x);
    public abstract void setY(int y);
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract boolean isVisible();
}
