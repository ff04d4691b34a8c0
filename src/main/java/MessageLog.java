import javax.microedition.lcdui.Font;

/**
 * Shows a list of messages decaying in time.
 */
public class MessageLog {

	/** The messages. */
    private static String[] messages;
    
    /** The font. */
    private static Font font;
    
    /** Screen position x. */
    private static int x;
    
    /** Screen position y. */
    private static int y;
    
    /** Message count. */
    private static int count;
    
    /** Decay timer */
    private static int frameTimer;
    
    /** Frames until the oldest message is dropped */
    private static int DISPLAY_FRAMES = 5;
    
    /** Enable or disable MessageLog */
    private static boolean enabled = false;

    /** Initialization */
    public static void init( int maxmessages, int x, int y ) {
        // Until init runs, the log is disabled and every call does nothing.
        MessageLog.messages = new String[ maxmessages ];
        MessageLog.x = x;
        MessageLog.y = y;
        MessageLog.count = 0;
        MessageLog.frameTimer = 0;
        MessageLog.font = Font.getFont(
                Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL );
        enabled = true;
    }

    /** Render all messages displayed. */
    public static void draw( ) {
        if (enabled) {
            // The timer counts drawn frames. When it drops below 0, the oldest message is removed
            // and the timer is reset, so one message goes roughly every six frames.
            frameTimer--;
            if (frameTimer< 0&& count > 0) {
                // Each message is shifted one slot toward the front, overwriting the oldest.
                for (int i = 1; i < count; i++) {
                        messages[ i - 1] = messages[ i ];
                }
                count--;
                frameTimer = DISPLAY_FRAMES;
            }
            GameData.graphics.setColor( 0xffff00 );
            GameData.graphics.setFont( font );
            
            for (int i = 0; i < count; i++) {
                // The lines are drawn 10 pixels apart, starting at y.
                GameData.graphics.drawString( messages[ i ], x, y + 10 * i, 0 );
            }
        }
    }
    /** Add one message. */
    public static void addMessage( String s ) {
        if (enabled) {
            // Adding a message restarts the timer, so nothing is removed while messages keep
            // arriving.
            frameTimer = DISPLAY_FRAMES;
            count++;
            // When the array is full, the oldest message is dropped and count stays at capacity.
            // For example, with a capacity of 3, a fourth message shifts the others and goes into
            // slot 2.
            if (count > messages.length) {
                for (int i = 1; i < messages.length; i++) {
                    messages[ i - 1] = messages[ i ];
                }
                count = messages.length;
            }
            messages[ count - 1] = s;
        }
    }

    /**
     * Replace the last message (constantly)
     * to generate time overhead counters.
     */
    public static void setLastMessage( String s ) {
        if (enabled) {
            frameTimer = DISPLAY_FRAMES;
            // If the log is empty, this writes slot 0 but count stays 0, so the message is not
            // drawn until addMessage is called.
            messages[ Math.max(count - 1,0) ] = s;
        }
    }
}
