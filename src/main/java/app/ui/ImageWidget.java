/*
 * Draws an image at a fixed position as a plain Container, with no listener. The constructor loads
 * the image once. A load failure prints the stack trace and leaves image null, so draw() only
 * calls super.draw(), and width and height keep their default of 0.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageWidget extends Container {
    private Graphics graphics;
    private Image image;
    private int x;
    private int y;
    private int width;
    private int height;

    public ImageWidget(Graphics graphics, String imageFilename, int x, int y) {
        this.graphics = graphics;
        try {
            image = engine.ResourceLoader.loadImage(imageFilename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.x = x;
        this.y = y;
        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public void draw() {
        if (image != null) {
            // An anchor of 0 puts the image's top-left corner at (x, y).
            graphics.drawImage(image, x, y, 0);
        }
        super.draw();
    }

    // Getters
    public int getHeight() { return height; }
    public int getWidth() { return width; }
    public int getX() { return x; }
    public int getY() { return y; }

    // Métodos públicos de Container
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
