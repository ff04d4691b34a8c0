/*
 * Shows an image at a fixed position as an ItemWidget tied to a soft key and an ActionListener.
 * The image is loaded once in the constructor. If loading throws, image stays null, draw() skips
 * it and the size reads 0 by 0, while super.draw() still runs.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image item for a soft key, with a listener. Unlike ImageWidget, a failed load is silent.
 */
public class ImageItem extends ItemWidget {

    private Graphics graphics;
    private Image image;
    private int x;
    private int y;
    private int width;
    private int height;

    public ImageItem(Graphics graphics, String imageFilename, int x, int y, short softKey, ActionListener listener) {
        super(listener, softKey);
        this.graphics = graphics;

        try {
            image = engine.ResourceLoader.loadImage(imageFilename);
        } catch (Exception e) {
            // A failed load is swallowed here, so construction never fails because of the file.
            image = null;
        }

        this.x = x;
        this.y = y;

        if (image != null) {
            width = image.getWidth();
            height = image.getHeight();
        } else {
            // Without an image the item reports zero size, so code that sums child heights gives
            // it no room.
            width = height = 0;
        }
    }

    // Métodos públicos de Container
    public void draw() {
        if (image != null) {
            // An anchor of 0 is treated as TOP|LEFT, so (x, y) is the image's top-left corner.
            graphics.drawImage(image, x, y, 0);
        }
        super.draw();
    }


    // Getters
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
