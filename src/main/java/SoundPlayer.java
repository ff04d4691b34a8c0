import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Minimal music / sound player based on the MMAPI.
 */
public class SoundPlayer {
    Player	music;
    Player	sound;
    
    /**
     * Constructor.
     */
    public SoundPlayer( ) {
    }
    
    /**
     * Start playing a MIDI file in an endless loop.
     * @param name Name of MIDI file (type "audio/midi")
     */
    public void playMusic( String name ) {
        InputStream in = null;
        try {
            // The track playing so far stops and is released before the new one starts.
            if (music != null)
                music.close();
            in = getClass().getResourceAsStream( name );
            music = Manager.createPlayer( in, "audio/midi" );
            // A loop count of -1 makes the player repeat until it is stopped.
            music.setLoopCount(-1);
            music.start();
            // The stream is closed here after start() has returned, or below when a step throws.
            in.close();
            in = null;
        } catch (Exception ex) {
            close(in);
        }
    }
    
    /**
     * Stop all player audio activity
     */
    public void stopAll( ) {
        try {
            // The music is stopped and closed only in the STARTED state; a sound is closed also
            // once its clip has ended.
            if (music != null && music.getState() == Player.STARTED) {
                music.stop();
                music.deallocate();
                music.close();
            }
            if (sound != null && sound.getState() != Player.CLOSED) {
                sound.stop();
                sound.deallocate();
                sound.close();
            }    
        } catch (Exception ex) {}
    }
    
    /**
     * Play a sound once.
     * @param name Name of WAV file (type "audio/x-wav")
     */
    public void playSound( String name ) {
        InputStream in = null;
        try {
            // The previous sound is released before the next one is created.
            if (sound != null)
                sound.close();
            in = getClass().getResourceAsStream( name );
            sound = Manager.createPlayer( in, "audio/x-wav" );
            // A loop count of 1 plays the clip a single time.
            sound.setLoopCount( 1 );
            sound.start();
            in.close();
            in = null;
        } catch (Exception ex) {
            close(in);
        }
    }

    /** Closes a stream left open when a step threw. */
    private static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (Exception e) {}
    }
}
