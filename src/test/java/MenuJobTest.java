/*
 * Drives the running game with GameHarness key presses and reads its fields by reflection to check
 * the title menu, the level list, options with the language list, music playback and the help
 * pages. The @Before step starts the game once per JVM, then returns the title menu to page 0 with
 * the focus on the top entry, so every test begins from the same place whatever the previous one
 * left behind. Page and focus are read after each press, because press waits long enough for the
 * menu to take the key. The music check runs inside the game's class loader through InGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** Jobs 1, 2, 3, 6 and 7: the start, the title menu, the level list, options and help. */
public class MenuJobTest {

    private Object menu;

    @Before
    public void titleMenu() throws Exception {
        long started = System.currentTimeMillis();
        GameHarness.start();
        menu = GameHarness.get(GameHarness.slot(1), "menu");
        // When start took over a second, the game has just booted and already sits on page 0 with
        // the top entry focused, so no keys are needed. Only later tests need the keys below.
        if (System.currentTimeMillis() - started > 1000)
            return;
        // Tests after the first: back to page 0 with the focus on the top entry.
        for (int i = 0; i < 2 && page() != 0; i++)
            GameHarness.press(GameHarness.SOFT_LEFT);
        // Each UP press moves the focus one entry higher, so this loop ends on entry 0.
        while (focus() > 0)
            GameHarness.press(GameHarness.UP);
    }

    /**
     * The menu's selected page index: 0 is the title page, 1 the level list, 2 options, 3 help, 4
     * to 7 the help topics and 9 the language list, as the assertions below expect.
     */
    private int page() throws Exception {
        return ((Integer) GameHarness.call(menu, "getSelected")).intValue();
    }

    private Object currentPage() throws Exception {
        return GameHarness.get(menu, "page");
    }

    private int focus() throws Exception {
        return ((Integer) GameHarness.get(currentPage(), "focus")).intValue();
    }

    /**
     * Reads the first string of a language file from the test's class path with readUTF, to
     * compare with entry 0 of the game's LocaleStrings.strings.
     */
    private static String firstText(String file) throws Exception {
        return new DataInputStream(MenuJobTest.class.getResourceAsStream(file)).readUTF();
    }

    @Test
    public void startShowsTheSplashThenTheTitleMenuInRussian() throws Exception {
        Object preloader = GameHarness.slot(2);
        // isReady is false once the splash screen has handed over to the title menu.
        assertFalse("the splash was shown and handed over", (Boolean) GameHarness.call(preloader, "isReady"));
        // Holds only when at least 3000 ms have passed since the splash recorded its startTime.
        assertTrue(System.currentTimeMillis() - (Long) GameHarness.get(preloader, "startTime") >= 3000);
        assertSame(GameHarness.slot(1), GameHarness.screen());
        assertEquals(firstText("/lang/ru.lang"), ((String[]) GameHarness.get("LocaleStrings.strings"))[0]);
    }

    @Test
    public void titleMenuMovesFiresAndGoesBack() throws Exception {
        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, focus());
        GameHarness.press(GameHarness.UP);
        assertEquals(0, focus());
        GameHarness.press(GameHarness.FIRE);
        assertEquals("play opens the level list", 1, page());
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, page());
    }

    @Test
    public void levelListSkipsLockedLevelsAndStartsAnUnlockedOne() throws Exception {
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        assertEquals("level 2 is locked", 0, focus());
        GameHarness.press(GameHarness.FIRE);
        // FIRE on level entry 0 shows the screen in slot 0, and GameData.selectedLevel records
        // which level was chosen.
        GameHarness.waitForScreen(0, 5000);
        assertEquals(0, GameHarness.get("GameData.selectedLevel"));
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(1, 5000);
        // The menu is read again after the title screen comes back, so the checks that follow use
        // the menu it now holds.
        menu = GameHarness.get(GameHarness.slot(1), "menu");
    }

    @Test
    public void optionsSwitchSoundVibrationAndLanguage() throws Exception {
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(2, page());
        boolean sound = (Boolean) GameHarness.get("GameData.soundEnabled");
        GameHarness.press(GameHarness.FIRE);
        assertEquals(!sound, GameHarness.get("GameData.soundEnabled"));
        GameHarness.press(GameHarness.DOWN);
        boolean vibration = (Boolean) GameHarness.get("GameData.vibrationEnabled");
        GameHarness.press(GameHarness.FIRE);
        assertEquals(!vibration, GameHarness.get("GameData.vibrationEnabled"));
        // The vibration switch also updates the static flag in clip.Character, so both places must
        // change together.
        assertEquals(!vibration, GameHarness.get(GameHarness.type("clip.Character"), "vibrationEnabled"));

        String[] files = {"ru", "gb", "fr", "it", "es", "de"};
        for (int language = 1; language <= 6; language++) {
            GameHarness.press(GameHarness.DOWN);
            GameHarness.press(GameHarness.FIRE);
            assertEquals("the language list", 9, page());
            while (focus() > 0)
                GameHarness.press(GameHarness.UP);
            // language % 6 maps passes 1 to 6 onto entries 1, 2, 3, 4, 5, 0. On the sixth pass no
            // DOWN is pressed, entry 0 is chosen, and the game ends back on the ru file it started
            // with.
            for (int i = 0; i < language % 6; i++)
                GameHarness.press(GameHarness.DOWN);
            GameHarness.press(GameHarness.FIRE);
            assertEquals("back on the options", 2, page());
            assertEquals(language % 6, GameHarness.get("GameData.language"));
            assertEquals(firstText("/lang/" + files[language % 6] + ".lang"), ((String[]) GameHarness.get("LocaleStrings.strings"))[0]);
        }
    }

    /**
     * Runs in the game's class loader through InGame, so SoundPlayer and its music field are the
     * game's own classes.
     */
    public static class NextTrack implements Runnable {
        public void run() {
            SoundPlayer sound = new SoundPlayer();
            sound.playMusic("/content/sound/speed_spirit.mid");
            Player first = sound.music;
            sound.playMusic("/content/sound/speed_spirit.mid");
            // Starting a second track must close the first Player, not leave it playing beside the
            // new one.
            assertEquals("the old track stops and is released", Player.CLOSED, first.getState());
            assertEquals(Player.STARTED, sound.music.getState());
            sound.stopAll();
            assertEquals(Player.CLOSED, sound.music.getState());
        }
    }

    /** Music started again plays one track, and sound off stops it. */
    @Test
    public void musicStartedAgainPlaysOneTrack() throws Exception {
        InGame.run(NextTrack.class);
    }

    @Test
    public void helpTopicsScroll() throws Exception {
        for (int i = 0; i < 3; i++)
            GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        assertEquals(3, page());
        // Help topics 0 to 3 open pages 4 to 7. Inside a topic, DOWN and UP move the panel's
        // scrollOffset by one. SOFT_LEFT returns to page 3, and the final DOWN moves the focus to
        // the next topic.
        for (int topic = 0; topic < 4; topic++) {
            GameHarness.press(GameHarness.FIRE);
            assertEquals(4 + topic, page());
            Object panel = GameHarness.get(currentPage(), "panel");
            GameHarness.press(GameHarness.DOWN);
            assertEquals(1, GameHarness.get(panel, "scrollOffset"));
            GameHarness.press(GameHarness.UP);
            assertEquals(0, GameHarness.get(panel, "scrollOffset"));
            GameHarness.press(GameHarness.SOFT_LEFT);
            assertEquals(3, page());
            GameHarness.press(GameHarness.DOWN);
        }
    }
}
