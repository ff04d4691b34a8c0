import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The settings record (GameData): every field comes back from the record store as saved. */
public class SettingsRulesTest {

    static void set(String name, String password, boolean music, boolean sfx, boolean hints, long time, int level, int language) {
        GameData.userName = name;
        GameData.userPassword = password;
        GameData.musicEnabled = music;
        GameData.soundEnabled = sfx;
        GameData.vibrationEnabled = hints;
        for (int i = 0; i < 6; i++)
            GameData.bestTimes[i] = time + i;
        GameData.level = (short) level;
        GameData.language = language;
    }

    /** Runs in the game's class loader (InGame). */
    public static class SavedTwice implements Runnable {
        public void run() {
            set("ann", "pw", true, false, true, 61000, 2, 3);
            GameData.saveSettings();
            set("bob", "secret", false, true, false, 83456, 5, 4);
            GameData.saveSettings();
            set("", "", true, false, true, 0, 0, 0);
            GameData.loadSettings();
            assertEquals("bob secret false true false 5 4", GameData.userName + " " + GameData.userPassword + " " + GameData.musicEnabled
                    + " " + GameData.soundEnabled + " " + GameData.vibrationEnabled + " " + GameData.level + " " + GameData.language);
            assertArrayEquals(new long[] {83456, 83457, 83458, 83459, 83460, 83461}, GameData.bestTimes);
        }
    }

    /** Saved on exit and again after the login form: the start reads the last save. */
    @Test
    public void lastSavedSettingsComeBack() throws Exception {
        InGame.run(SavedTwice.class);
    }
}
