/*
 * Shows text from a TextSource, chosen by index, as a boxed, scrollable block. layout() wraps the
 * text into lines, works out how many fit, resets scrolling and calls listener.onLayout(this).
 * draw() fills the box, prints the visible window of lines with a shadow, and adds the arrow image
 * when not every line fits. scrollDown() and scrollUp() move that window one line at a time within
 * bounds.
 */
package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPanel extends app.ui.Container {

    private TextSource source;
    private int index;

    private Graphics graphics;
    /**
     * Shared by all panels; while it is null, no arrow is drawn.
     */
    public static Image scrollArrow;

    private int x;
    private int y;
    private int width;
    private int height;

    private String[] lines;

    private int visibleLines;
    private int scrollOffset = 0;
    private int lineHeight;

    public TextPanel(Graphics graphics, TextSource source, int index, int x, int y, int width, int height) {
        this.graphics = graphics;
        this.source = source;  //-- source de textos
        this.index = index;  //-- index do texto que queremos pegar.

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Este metodo quebra o texto recebido na String por linhas e coloca elas
     * no array de string lines
     */
    public void layout(app.ui.ItemListener listener) {
        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);

        this.lineHeight = font.getHeight();

        String text = this.source.get(this.index);

        int start = 0; //===> Posição da string que vai ser colocada na String Array.
        int pre = 0; //===> Posição do último espaço ou quebra visto.
        int pos = 0; //===> Posição final, [start, pos)
        int num_lines = 0;

        // This first pass only counts line breaks so the array can be sized. The second pass
        // repeats the same steps and fills it, so the two loops must stay identical or the count
        // and the writes will not match.
        while (pos < text.length()) {
            if ((text.charAt(pos) == '\n' || text.charAt(pos) == '\r'))
            {
                num_lines++;
                start = pos+1;
                pre = pos+1;
            }

            // Se a largura for gigante, faz uma quebra.
            else if (font.substringWidth(text, start, pos - start) > (width - 20))
            {
                // A break is made once the text from start to pos is wider than the box minus 20
                // pixels.
                num_lines++;

                // If a space was seen since start, the line ends at that space and the next line
                // starts after it. Otherwise the word is cut and the next line starts one
                // character before pos.
                if (start < pre) {
                    start = pre + 1;
                } else {
                    start = pos - 1;
                    pre = pos - 1;  //-- previnir de uma String gigante
                }
            }

            if (text.charAt(pos) == ' ') {
                pre = pos;
            }

            pos++;
        }

        // One more slot than the breaks counted, for the text after the last break.
        this.lines = new String[num_lines +1];

        start = 0;
        pre = 0;
        pos = 0;

        num_lines = 0;
        while (pos < text.length())
        {
            if ((text.charAt(pos) == '\n' || text.charAt(pos) == '\r'))
            {
                lines[num_lines++] = text.substring(start, pos);
                start = pos + 1;
                pre = pos + 1;
            }

            // Se a largura for gigante, faz uma quebra.
            else if (font.substringWidth(text, start, pos - start) > (width - 20))
            {
                if (start < pre) {
                    // The line ends just before the space at pre, and start moves past that space.
                    lines[num_lines++] = text.substring(start, pre);
                    start = pre + 1;
                } else
                {
                    lines[num_lines++] = text.substring(start, pos - 1);
                    start = pos - 1;
                    pre = pos - 1;  //-- previnir de uma String gigante.
                }
            }

            if (text.charAt(pos) == ' ') {
                pre = pos;
            }

            pos++;
        }

        // The text after the final break fills the last slot, even when it is empty.
        lines[num_lines] = text.substring(start, text.length());

        // Lines that fit in the height minus 20 pixels: a height of 120 with lineHeight 14 gives
        // 100 / 14 = 7.
        visibleLines = (height - 20) / lineHeight;
        scrollOffset = 0;

        // The listener is told before super.layout(), and it must not be null.
        listener.onLayout(this);

        super.layout(listener);
    }

    public void draw() {
        graphics.setColor(0x961C19);
        graphics.fillRect(x, y, width, height);

        graphics.setColor(0xFFFFFF);
        graphics.drawRect(x, y, width, height);

        //-- somente a sombra.
        graphics.setColor(0);
        int ly = 0;
        // Shadow pass, one pixel down and right of the white pass. Both loops stop after
        // visibleLines lines or at the end of the array.
        for(int i = this.scrollOffset; i < visibleLines + scrollOffset && i < lines.length; i++) {
            graphics.drawString(lines[i], x + 11, y + 11 + (ly++) * lineHeight, 0);
        }

        graphics.setColor(0xffffff);

        ly = 0;
        for(int i = this.scrollOffset; i < visibleLines + scrollOffset && i < lines.length; i++) {
            graphics.drawString(lines[i], x + 10, y + 10 + (ly++) * lineHeight, 0);
        }
        // The arrow appears only when the lines overflow, drawn 15 pixels in from the bottom-right
        // corner.
        if (scrollArrow != null && lines.length > visibleLines)
            graphics.drawImage(scrollArrow, width + x - 15, height + y - 15, 0);
        super.draw();
    }

    public int getHeight() { return height; }
    public int getWidth() { return width; }

    public int getX() { return x; }
    public int getY() { return y; }

    public boolean isVisible() {
        return true;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void scrollDown() {
        // The largest offset is lines.length - visibleLines, so the last window ends on the last
        // line: with 10 lines and 7 visible, the offset stops at 3.
        if (scrollOffset < lines.length - visibleLines) {
            scrollOffset++;
        }
    }
    public void scrollUp() {
        if (scrollOffset > 0) {
            scrollOffset--;
        }
    }

}
