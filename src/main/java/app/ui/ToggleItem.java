package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text item that switches between two source indices. It starts on startValue.
 */
public class ToggleItem extends app.ui.SelectableWidget {
    private TextSource source;

    private int startValue;
    private int otherValue;
    private int value;

    private String text;

    private Graphics graphics;

    private int x;
    private int y;
    private int textWidth;
    private int textHeight;

    /**
     * text is null until layout() or fire() runs, so draw() needs one of them first.
     */
    public ToggleItem(TextSource source, int startValue, int otherValue, Graphics graphics, app.ui.ActionListener listener) {
        super(listener);
        this.source = source;
        this.startValue = startValue;
        this.value = startValue;
        this.otherValue = otherValue;

        this.graphics = graphics;
    }

    public void draw() {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, 0);
        // Selection takes priority over focus, and focus over the default grey.
        if (selected)
            graphics.setColor(0xED1A23);
        else if (action.isEnabled())
            graphics.setColor(0xFFFFFF);
        else
            graphics.setColor(0xACACAC);
        graphics.drawString(text, x, y, 0);

        super.draw();
    }

    public void fire() {
        // The base fire runs the action first, then the shown value changes.
        super.fire();
        // Any value other than startValue switches back to startValue.
        if (value == startValue)
            value = otherValue;
        else
            value = startValue;

        // Only the text is refreshed here. textWidth and textHeight are set in layout().
        text = source.get(value);
        text = text.toUpperCase();
    }

    public boolean isVisible() {
        return true;
    }

    public int getHeight() {
        return textHeight;
    }

    public int getWidth() {
        return textWidth;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    public void layout(app.ui.ItemListener listener) {
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        text = source.get(value);
        text = text.toUpperCase();

        textWidth = font.stringWidth(text);
        textHeight = font.getHeight();

        super.layout(listener);
    }
}
