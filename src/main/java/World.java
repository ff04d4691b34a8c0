import clip.Character;

import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import engine.FigureNode;
import engine.ResourceLoader;
import engine.SceneNode;

/**
 * The player's car and the ghost car of a downloaded recording, shared by the race screens and
 * the menus' backdrop. reset() builds them again, so every screen starts with a car at rest.
 */
public final class World {

    public static SceneNode playerCar;
    public static Character cameraCar;
    public static SceneNode ghostCar;
    /** True in the online race, false where the stage is a backdrop or raced alone. */
    public static boolean active;
    /** Set by the race screens on every physics step from the drive keys. */
    public static boolean throttle;

    private static Figure model;

    static {
        reset();
    }

    public static void setActive(boolean on) {
        active = on;
    }

    public static void reset() {
        if (model == null) {
            model = new Figure(ResourceLoader.open("/content/3d/car.mbac"));
            model.setTexture(new Texture(ResourceLoader.open("/content/textures/car.bmp"), true));
        }
        playerCar = new FigureNode(model, 3000);
        ghostCar = new FigureNode(model, 3000);
        cameraCar = new Character(0, 0, 0, 0, 0, 0, playerCar, null);
        throttle = true;
    }

    public static void setThrottle(boolean on) {
        throttle = on;
    }

    /** The car's height in the world. */
    public static int getHeight() {
        return playerCar.getPosition(new Vector3D()).y;
    }
}
