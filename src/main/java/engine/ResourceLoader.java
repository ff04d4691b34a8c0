package engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Loads resources by absolute path ("/content/...") and scales design coordinates. */
public final class ResourceLoader {

    /** The screen width the layout coordinates were designed for. */
    private static final int DESIGN_WIDTH = 176;

    private static int screenWidth = DESIGN_WIDTH;

    private ResourceLoader() {
    }

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
    }

    /** A design x (for a 176 pixel wide screen) in this screen's pixels. */
    public static int scaled(int x) {
        return x * screenWidth / DESIGN_WIDTH;
    }

    /** Throws when the image is missing or unreadable. */
    public static Image loadImage(String path) throws IOException {
        return Image.createImage(path);
    }

    /** The image, or null when it is missing or unreadable. */
    public static Image loadOptionalImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** All bytes of a resource; a missing or unreadable one throws an unchecked exception. */
    public static byte[] open(String path) {
        InputStream in = ResourceLoader.class.getResourceAsStream(path);
        if (in == null)
            throw new IllegalArgumentException("missing resource " + path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("unreadable resource " + path);
        }
    }
}
