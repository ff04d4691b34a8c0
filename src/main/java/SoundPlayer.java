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
        try {
            InputStream in = getClass().getResourceAsStream( name );
            music = Manager.createPlayer( in, "audio/midi" );
            // A loop count of -1 makes the player repeat until it is stopped.
            music.setLoopCount(-1);
            music.start();
            // The stream is closed only after start() has returned without throwing.
            in.close();
            in = null;
        } catch (Exception ex) {}
    }
    
    /**
     * Stop all player audio activity
     */
    public void stopAll( ) {
        try {
            // Only players in the STARTED state are stopped and closed; any other player is left
            // as it is.
            if (music.getState() == Player.STARTED) {
                music.stop();
                music.deallocate();
                music.close();
            }
            if (sound.getState() == Player.STARTED) {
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
        try {
            sound = Manager.createPlayer(
                getClass().getResourceAsStream( name ), "audio/x-wav" );
            // A loop count of 1 plays the clip a single time.
            sound.setLoopCount( 1 );
            sound.start();
        } catch (Exception ex) {}
    }
}
