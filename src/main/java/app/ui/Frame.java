/*
 * Stacks its children top to bottom inside a fixed rectangle, once they have laid themselves out,
 * splitting the spare height into equal gaps and centring each child across the width. It goes
 * down the child list, so the last added child is placed highest.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Lays its children out top to bottom in its area, evenly spaced and centred horizontally.
 */
public class Frame extends Container {
    protected int width;
    protected int height;
    protected int x;
    protected int y;

    public Frame(int width, int height, int x, int y, Graphics graphics) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    public void layout(ItemListener listener) {
        // Children measure themselves first.
        super.layout(listener);

        int total = 0;
        int count = 0;
        Container c;
        for (c = first; c != null; c = c.next, count++) {
            total += c.getHeight();
        }
        // This needs at least one child. Each child gets one gap, with half a gap above the first:
        // height 100 with children of 20 and 30 gives a gap of 25 and tops at y+12 and y+57.
        int gap = (height - total) / count;
        int top = y + gap / 2;
        for (c = first; c != null; c = c.next) {
            c.setX(x + (width - c.getWidth()) / 2);
            c.setY(top);
            top += c.getHeight() + gap;
        }
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public boolean isVisible() {
        return true;
    }
}
