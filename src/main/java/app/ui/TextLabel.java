/*
 * Draws one line of upper-case text as a selectable widget: a black copy one pixel down and right,
 * then a colored copy on top. The text is either fixed by the constructor or, when an index is
 * given, read from the TextSource on each layout(). layout() also measures the width and height,
 * so the getters return 0 until it runs.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Label com valores de texto.
 */
public class TextLabel extends app.ui.SelectableWidget {

    private TextSource source;
    private int index;

    private Graphics graphics;
    private String text;

    private int x;
    private int y;
    private int textWidth;
    private int textHeight;


    public TextLabel(TextSource source, int index, Graphics graphics, app.ui.ActionListener listener) {
        super(listener);
        this.source = source;
        this.index = index;

        this.graphics = graphics;
    }

    public TextLabel(String text, Graphics graphics, app.ui.ActionListener listener ) {
        super(listener);
        // -1 marks fixed text, which keeps layout() from reading the source, since this
        // constructor leaves source null.
        this.index = -1;

        this.graphics = graphics;

        this.text = text;
    }


    public void draw() {
        graphics.setColor(0);
        graphics.drawString(text, x + 1, y + 1, 0);

        // Red when selected, white when the action is enabled, grey otherwise.
        if (selected)
            graphics.setColor(0xED1A23);
        else if (action.isEnabled())
            graphics.setColor(0xFFFFFF);
        else
            graphics.setColor(0xACACAC);
        graphics.drawString(text, x, y, 0);

        super.draw();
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
        if( this.index != -1 ) {
            this.text = this.source.get(this.index);
        }

        // The uppercased value replaces the stored text, so fixed text stays uppercase across
        // layouts, and text from the source is read again each time.
        this.text = this.text.toUpperCase();

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        textWidth = font.stringWidth(text);
        textHeight = font.getHeight();

        super.layout(listener);
    }

}
