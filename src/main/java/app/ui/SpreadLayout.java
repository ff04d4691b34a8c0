/*
 * Places its children in one column spread over its height, then animates them frame by frame.
 * layout() must run before draw(). It lays out each child, spaces them evenly down the column and
 * starts a compact slide. expand() starts a downward expand instead. draw() runs once per frame
 * and advances the current state. It calls the listener's onCompact or onExpand when an animation
 * ends, and after that it only draws the visible children.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public class SpreadLayout extends app.ui.Container {
    private int width;
    private int height;
    private int x;
    private int y;
    private Graphics graphics;

    /**
     * draw() reads this each frame: IDLE only draws, while COMPACT and EXPAND move the children
     * until step runs out.
     */
    private short state;
    private static final short STATE_COMPACT = 0;
    private static final short STATE_IDLE = 1;
    private static final short STATE_EXPAND = 2;

    private static final int FRAME_COUNT = 8;
    /**
     * Pixel offset per child, halved each frame from 320 when compacting and doubled each frame
     * from 1 when expanding.
     */
    private int step;

    private int childCount;

    private app.ui.ItemListener listener;

    public SpreadLayout(int width, int height, int x, int y, Graphics graphics) {
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
        this.graphics = graphics;

        this.listener = null;
    }


    public void draw() {
        app.ui.Container c;
        int i;

        switch (this.state) {
            case STATE_COMPACT:
                // Halving 320 gives 160, 80, 40, 20, 10, 5, 2, 1, 0, so compacting lasts nine
                // frames. The i-th visible child sits step*i right of x, and on the last frame all
                // of them share x.
                step >>= 1;
                for (c = this.first, i = 0; c != null; c = c.next) {
                    if (c.isVisible()) {
                        c.setX(x + step * i++);
                        c.draw();
                    }
                }

                if (step == 0) {
                    this.state = STATE_IDLE;
                    // The listener is stored by layout(), so this needs layout() to have run.
                    this.listener.onCompact();
                }

            break;
 
            case STATE_IDLE:
                for (c = this.first; c != null; c = c.next) {
                    if (c.isVisible()) {
                        c.draw();
                    }
                }

            break;

            case STATE_EXPAND:
                for (c = this.first, i = 1; c != null; c = c.next) {
                    if (c.isVisible()) {
                        // The offset adds to the current y, so moves build up: the first visible
                        // child moves 1, then 2, then 4 pixels and so on, and the i-th visible
                        // child moves i times as far.
                        c.setY(c.getY() + step * i++);
                        c.draw();
                    }
                }

                step <<= 1;  //-- Vou andando pra frente o valor da posição.

                // For a height of 300, step goes 1, 2, ..., 256, then 512 after the ninth frame,
                // which ends the expand.
                if (step > this.height) {
                     //-- Entao temos que sair desse negocio. Terminamos.
                    this.state = STATE_IDLE; //-- Voltando ao estado parado.
                    this.listener.onExpand();
                }

            break;
        }
    }

    // públicos de SpreadLayout
    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }


    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }


    public void setY(int y) {
        this.y = y;
    }


    /**
     * Para conseguir o efeito de expansão horizonal dos objetos devemos
     * Dividir a altura pelo número de filhos, e posicionar nessa posição
     * step = 320 é feito para que desce rápido, todos na mesma coluna.
     * Com o objetivo de limitar bem os objetos.
     */
    public void layout(app.ui.ItemListener listener) {
        app.ui.Container c;

        this.listener = listener;

        for (c = this.first; c != null; c = c.next) {
            // Children are laid out first so their getHeight() values are up to date before the
            // spacing below.
            c.layout(listener);
        }

        int totalHeight;
        for (c = this.first, totalHeight = 0, this.childCount = 0; c != null; c = c.next, ++this.childCount) {
            totalHeight += c.getHeight();
        }

        // Spare height is split into equal gaps. A height of 200 with three children 20 high gives
        // (200 - 60) / 3 = 46, so the children sit at offsets 0, 66 and 132. With no children
        // childCount is 0 and this division throws ArithmeticException.
        int step = (this.height - totalHeight) / this.childCount;
        int base;

        for (c = this.first, base = 0; c != null; c = c.next) {
            c.setY(this.y + base);
            c.setX(this.x);
            base += c.getHeight() + step;
        }

        // Each child keeps the y set above while its x slides in during compacting.
        this.step = 320;
        this.state = STATE_COMPACT;
    }

    /**
     * Expand a SpreadLayout
     * Nessa parte devemos expandir eles na vertical.
     */
    public void expand(app.ui.ItemListener listener) {
        app.ui.Container c;

        for (c = this.first; c != null; c = c.next) {
            // Each child gets expand() first. This layout then moves the children down from their
            // current y.
            c.expand(listener);
        }

        this.step = 1;
        this.state = STATE_EXPAND;
    }

    public boolean isVisible() {
        return true;
    }

}
