import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Texture;
import engine.ResourceLoader;

/**
 * Cockpit overlay rendered in the cockpit view.
 * Draws a cockpit sprite and a steering wheel that rotates
 * based on player input.
 */
public final class Cockpit {

    /**
     * The pose arrays read GameData.screenWidth once, at class initialization, so later changes
     * to it do not move the overlay.
     */
    private static Texture wheelTexture, cockpitTexture;

    // index 2 holds the wheel angle
    private static int[] wheelPose = {
        GameData.screenWidth * 2 / 3, GameData.screenWidth * 2 / 3, 0, 0, 0, 128, 128, 0
    };

    private static int[] cockpitPose = {
        GameData.screenWidth, GameData.screenWidth >> 2, 0, 0, 0, 128, 64, 0
    };

    private static int[] noOffset = {0, 0, 0};
    private static int[] zero = {0};

    private static FigureLayout layout;
    private static AffineTrans transform;

    public static void load() {
        try {
            wheelTexture = new Texture(ResourceLoader.open("/content/interface/lenkrad.bmp"), true);
            cockpitTexture = new Texture(ResourceLoader.open("/content/interface/cockpit.bmp"), true);

            layout = new FigureLayout();
            transform = new AffineTrans();
            transform.setIdentity();
            layout.setAffineTrans(transform);
            layout.setParallelSize(GameData.screenWidth, GameData.screenHeight);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /** Rotate wheel to indicate a left turn. */
    public static void turnLeft() {
        // Called once per physics step, so several steps in one frame add several 150-unit turns
        // before render damps them.
        wheelPose[2] -= 150;
    }

    /** Rotate wheel to indicate a right turn. */
    public static void turnRight() {
        wheelPose[2] += 150;
    }

    /** Render cockpit and steering wheel. Wheel straightens out each frame. */
    public static void render() {
        // Integer damping toward straight: 300 becomes 210, then 147; any value from -1 to 1
        // truncates to 0.
        wheelPose[2] = (wheelPose[2] * 7) / 10;
        GameData.graphics3D.renderPrimitives(cockpitTexture, GameData.screenWidth >> 1, GameData.screenHeight - (GameData.screenWidth >> 3),
            layout, GameData.effect3D, 83894288, 1, noOffset, zero, cockpitPose, zero);
        GameData.graphics3D.renderPrimitives(wheelTexture, GameData.screenWidth * 2 / 6, GameData.screenHeight, layout,
            GameData.effect3D, 83894288, 1, noOffset, zero, wheelPose, zero);
    }

    public static void unload() {
        if(wheelTexture != null) {
            wheelTexture.dispose();
        }
        wheelTexture = null;
        if(cockpitTexture != null) {
            cockpitTexture.dispose();
        }
        cockpitTexture = null;
        layout = null;
        transform = null;
    }
}
