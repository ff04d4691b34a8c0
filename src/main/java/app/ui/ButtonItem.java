package app.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Frame for the level rows: each TimedItem gets the frame's x and width before its layout.
 */
public class ButtonItem extends Frame {

    public ButtonItem(int width, int height, int x, int y, Graphics graphics) {
        super(width, height, x, y, graphics);
    }

    public void layout(ItemListener listener) {
        for (Container c = first; c != null; c = c.next) {
            if (c instanceof TimedItem) {
                c.setX(x);
                ((TimedItem) c).setWidth(width);
            }
        }
        super.layout(listener);
    }
}
