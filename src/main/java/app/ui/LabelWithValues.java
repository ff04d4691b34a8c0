package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Label com valores de texto.
 */
public class LabelWithValues extends app.ui.SelectableWidget {

    public String title;

    private Graphics g;
    private int x;
    private int y;

    private int titleWidth;
    private int textHeight;

    private boolean visible;

    /** Modos de exibição **/
    private boolean focusable;

    public String description;
    public String middleText;
    public String rightText;

    private static Font font;


    public LabelWithValues(String title, Graphics g, app.ui.ActionListener listener) {
        super(listener);
        this.title = title;
        this.g = g;

        this.visible = true;
        this.focusable = true;
        this.description = ""; //-- String vazia

        this.middleText = "";
        this.rightText = "";
    }

    /**
     * Desenha a label com os respectivos valores na tela. Descartamos a possibilidade
     * de um item nao visivel ser chamado pra ser desenhado..
     *
     * O objeto SpreadLayout está encarregado de ver quais foram os itens que nao
     * ficaram visiveis na tela.
     */
    public void draw() {
        //-- ainda nao tem interação na descrição.

            g.setColor(0);
        // Shadow pass one pixel down and right, under the coloured text drawn below.
        g.drawString(this.title, x + 1, y + 1, 0);
        // The middle column starts a fixed "9999" width after x, so rows line up whatever their
        // title.
        g.drawString(this.middleText, x + font.stringWidth("9999") + 3, y + 1, 0); // x+3 pra ficar sempre na mesma posição.
        // The right text starts one "9:55.55" width before the clip edge, so values of that width
        // end flush right.
        g.drawString(this.rightText, x + g.getClipWidth() - font.stringWidth("9:55.55") + 1, y + 1, 0);

        // Selection takes priority over focus, and focus over the default grey.
        if (selected) {
            g.setColor(0xED1A23);
        } else if (action.isEnabled()) {
            g.setColor(0xFFFFFF);
        }
        else {
            g.setColor(0xACACAC);
        }

        g.drawString(this.title, x, y, 0);
        g.drawString(this.middleText, x + font.stringWidth("9999") + 2, y, 0); // x+2 pra ficar sempre na mesma posição.
        g.drawString(this.rightText, x + g.getClipWidth() - font.stringWidth("9:55.55"), y, 0);

        super.draw();
    }

    // públicos de LabelWithValues.
    public int getHeight() { return textHeight; }
    public int getWidth() { return titleWidth; }

    public int getX() { return x; }
    public int getY() { return y; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }

    public void setTitle(String newTitle, String desc) {
        this.title = newTitle;

        // Measured with a local small proportional font, not the static one.
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.titleWidth = font.stringWidth(this.title);
        this.textHeight = font.getHeight();

        this.description = desc;

        this.visible = true;
    }

    public static void setFont(Font font) {
        LabelWithValues.font = font;
    }

    /**
     * Define os textos do meio e da direita, cortando o do meio com "..."
     * quando ele não cabe no espaço livre.
     */
    public void setValues(String middleText, String rightText) {
        this.middleText = middleText;
        this.rightText = rightText;

        int tl = font.stringWidth(this.middleText);
        // Uses the current x, so position the row before setting values. Free space lies between
        // the middle column start and the right column.
        int free = g.getClipWidth() - font.stringWidth("9:55.55") - (x + font.stringWidth("9999") + 2);

        // Cuts one character per pass, and "..." is added once the shortened text plus "..." fits.
        // A text that already fits is left whole, and one cut to nothing stays empty.
        while (tl > free && this.middleText.length() > 0) {
            this.middleText = this.middleText.substring(0, this.middleText.length() - 1);
            tl = font.stringWidth(this.middleText + "...");
            if (tl <= free)
                this.middleText += "...";
        }
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Métodos herdados por SelectableWidget
     */
    public boolean isSelectable() {
        // Hidden or non-focusable rows cannot be selected.
        if (this.visible && this.focusable)
            return true;
        else
            return false;
    }

    public void setFocusable(boolean bool) {
        this.focusable = bool;
    }

    public void layout( app.ui.ItemListener listener ) {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Measures with the static font.
        this.titleWidth = font.stringWidth(this.title);
        this.textHeight = font.getHeight();
        super.layout(listener);
    }
}
