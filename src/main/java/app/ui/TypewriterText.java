package app.ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Box that opens out and then types its text one character at a time. The text wraps like
 * TextPanel, and the height comes from the line count.
 */
public class TypewriterText extends app.ui.Container {

    private TextSource source;
    private int index;

    private Graphics graphics;

    private int x;
    private int y;
    private int width;
    private int height;

    private String[] lines;

    private int lineHeight;
    private int remainingHeight; ///> Vai controlar o quanto da altura restante para ter o efeito.
    private int charIndex; ///> Quantos caracteres da linha atual já aparecem.
    private int lineIndex; ///> Linha que está sendo escrita.

    public TypewriterText(Graphics graphics, TextSource source, int index, int x, int y, int width, int height) {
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
                num_lines++;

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

        // The extra slot holds the text after the last break. An empty text gives one empty line.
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

        lines[num_lines] = text.substring(start, text.length());

        // The height passed to the constructor is replaced. For example, 3 lines of 14 px give 3 *
        // 14 + 20 = 62.
        height = lines.length * lineHeight + 20;

        // The box is drawn with height - remainingHeight, and remainingHeight halves every frame:
        // 62, 31, 15, 7, 3, 1, 0. So it grows fast and then settles.
        remainingHeight = height;
        charIndex = 0;
        lineIndex = 0;

        super.layout(listener);
    }

    public void draw() {
        graphics.setColor(0x850008);
        graphics.fillRect(x, y, width, height - remainingHeight);

        graphics.setColor(0xD5B5B4);
        graphics.drawRect(x, y, width, height - remainingHeight);


        // Text appears only once the box is full.
        if (remainingHeight == 0)
        {
            for(int i = 0; i < lineIndex+1; i++) {
                // Only the current line is cut at charIndex. Earlier lines are drawn whole.
                if (i == lineIndex) {
                    //-- sombra
                    graphics.setColor(0);
                    // The shadow here is offset by 2 px instead of 1.
                    graphics.drawSubstring(lines[i],0,charIndex, x + 12, y + 12 + i * lineHeight, 0);

                    graphics.setColor(0xffffff);
                    graphics.drawSubstring(lines[i],0,charIndex, x + 10, y + 10 + i * lineHeight, 0);
                } else {
                    //-- sombra
                    graphics.setColor(0);
                    graphics.drawString(lines[i], x + 12, y + 12 + i * lineHeight, 0);

                    graphics.setColor(0xffffff);
                    graphics.drawString(lines[i], x + 10, y + 10 + i * lineHeight, 0);
                }
            }

            // One character per frame. When a line ends, typing moves to the next line, and it
            // stops at the end of the last line.
            if( charIndex < lines[lineIndex].length() ) {
                charIndex++;
            }
            else  {
                if( lineIndex < lines.length - 1 ) {
                    charIndex = 0;
                    lineIndex++;
                }
            }

        }

        // Stays at 0 once reached, so the box stays full.
        remainingHeight >>= 1;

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
}
