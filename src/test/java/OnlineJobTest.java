/*
 * Drives the online screen in slot 3 with key presses and form commands, and reads its session's
 * fields to follow the connection and any outstanding requests. register leads from the title menu
 * through the register form to the server list on page 1, and leave backs out to the title menu
 * logged out. All three tests share one running game, so each one begins with register and ends
 * with leave. settle waits for the in-process service's replies, and race drives the race screen
 * in slot 4 to its finish through RaceJobTest.driveToFinish.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 10-13: the online menu (MenuScreen2) with its login form, the rankings of the in-process
 * service and the online race, driven with the keys. Each test registers its own account.
 */
public class OnlineJobTest {

    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.start();
    }

    private static Object menu2() throws Exception {
        return GameHarness.slot(3);
    }

    private static Object of(String name) throws Exception {
        // Reads a field of the object held in the online screen's session field.
        return GameHarness.get(GameHarness.get(menu2(), "session"), name);
    }

    private static int page() throws Exception {
        assertSame("in the online menu", menu2(), GameHarness.screen());
        return (Integer) GameHarness.call(GameHarness.get(menu2(), "menu"), "getSelected");
    }

    private static boolean connected() throws Exception {
        // Bit 0 of the session's flags is taken as the connected state.
        return ((Long) of("flags") & 1) != 0;
    }

    /** Lets the screen send its request, then waits for the replies (they take 500 ms). */
    private static void settle() throws Exception {
        // Waiting first gives the screen time to raise pendingRequests, so the wait below can't
        // pass before the request has been sent. The last pause lets the screen show the reply.
        Thread.sleep(100);
        GameHarness.waitFor("the replies", 5000, () -> (Integer) of("pendingRequests") == 0);
        Thread.sleep(300);
    }

    /** Waits for the login form, types name and password and presses OK, or cancel for a null name. */
    private static Form submit(String name, String password) throws Exception {
        Form form = (Form) GameHarness.get(menu2(), "dialog");
        // The form counts as ready only once it is the current displayable and has items. Pressing
        // earlier would act on an empty form.
        GameHarness.waitFor("the form", 3000, () -> GameHarness.display().getCurrent() == form && form.size() > 0);
        if (name != null) {
            ((TextField) GameHarness.get(form, "nameField")).setString(name);
            ((TextField) GameHarness.get(form, "passwordField")).setString(password);
        }
        // Calls commandAction on the display directly with the form, as a press of that command
        // would. A null name leaves the fields untouched and picks the cancel command.
        GameHarness.display().commandAction((Command) GameHarness.get(form, name == null ? "cancelCommand" : "okCommand"), form);
        return form;
    }

    /** From the title menu: "online", then "register" (below "login"): logged in, server list. */
    private static void register(String name) throws Exception {
        assertSame(GameHarness.slot(1), GameHarness.screen());
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen(3, 5000);
        assertEquals(0, page());
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        submit(name, "pw");
        settle();
        assertTrue(connected());
        assertEquals(1, page());
        assertEquals(name, GameHarness.get("GameData.userName"));
    }

    /** Left soft back to the title menu, logged out. */
    private static void leave() throws Exception {
        // Deeper online pages need more than one back press, so this stops at four presses or as
        // soon as slot 3 is no longer shown.
        for (int i = 0; i < 4 && GameHarness.screen() == menu2(); i++)
            GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(1, 5000);
        assertFalse(connected());
    }

    /** Starts the race and drives it to the finish and its message (UP accelerates here). */
    private static Object race() throws Exception {
        GameHarness.waitForScreen(4, 5000);
        Object screen = GameHarness.screen();
        GameHarness.press(GameHarness.FIRE);
        RaceJobTest.driveToFinish(screen, "player", GameHarness.UP, GameHarness.DOWN);
        // The screen's winner field stays -1 until the race result is known.
        GameHarness.waitFor("the result", 2000, () -> (Integer) GameHarness.get(screen, "winner") != -1);
        return screen;
    }

    /** The last ranking slot: the top entry, or "Lonely Battle" on an empty ranking. */
    private static Object row(String field) throws Exception {
        // Entry 6 of levelButtons is the ranking row the assertions read.
        return GameHarness.get(((Object[]) GameHarness.get(menu2(), "levelButtons"))[6], field);
    }

    @Test
    public void job10RegisterThenWrongPasswordThenCancel() throws Exception {
        register("reg10");
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, page());
        GameHarness.press(GameHarness.UP); // "login"
        GameHarness.press(GameHarness.FIRE);
        Form form = submit(new String("reg10"), "wrong"); // typed anew
        GameHarness.waitFor("the form again", 5000, () -> GameHarness.display().getCurrent() == form && form.size() > 0);
        Object texts = GameHarness.get("GameData.texts");
        // Looks up text 36 of GameData.texts through its get(int) method. After the wrong
        // password, the form's first StringItem must end with this text.
        String text = (String) texts.getClass().getMethod("get", int.class).invoke(texts, 36);
        assertTrue(((StringItem) form.get(0)).getText().endsWith(text));
        submit(null, null);
        Thread.sleep(500);
        assertEquals(0, page());
        // After cancel the form's shown counter is back at 0.
        assertEquals(0, GameHarness.get(form, "shown"));
        leave();
    }

    @Test
    public void job11And12RankingLonelyRaceUploadGhostRace() throws Exception {
        register("race12");
        GameHarness.press(GameHarness.FIRE); // the first server, track 1
        settle();
        assertEquals(2, page());
        // A fresh track starts with an empty results list, so the row shows the "Lonely Battle"
        // title.
        assertEquals(0, ((String[]) of("results")).length);
        assertTrue(((String) row("title")).contains("Lonely Battle"));

        GameHarness.press(GameHarness.FIRE);
        Object screen = race();
        assertEquals(1, GameHarness.get(screen, "winner"));
        long time = (Long) GameHarness.get(screen, "raceTime");
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen(3, 5000);
        assertEquals(32, GameHarness.get(menu2(), "state")); // the upload prompt
        GameHarness.press(GameHarness.SOFT_RIGHT);
        settle();
        assertEquals(2, page());
        assertEquals("1", row("title"));
        assertEquals("race12", row("middleText"));
        // Builds the shown time from raceTime in milliseconds. For example, 83456 gives 83456 /
        // 60000 = 1, 83456 / 1000 % 60 = 23 and 83456 % 1000 / 10 = 45, so "1:23.45".
        assertEquals(String.format("%d:%02d.%02d", time / 60000, time / 1000 % 60, time % 1000 / 10), row("rightText"));
        // Entry 3 of the session history must mention this account after the upload. The server
        // page's scrollText must then contain that same entry.
        String news = ((String[]) of("history"))[3];
        assertTrue(news.contains("race12"));
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(1, page());
        assertTrue(((String) GameHarness.get(menu2(), "scrollText")).contains(news));

        GameHarness.press(GameHarness.FIRE);
        settle();
        assertEquals("race12", row("middleText"));
        GameHarness.press(GameHarness.FIRE); // downloads that entry's recording
        GameHarness.waitForScreen(4, 5000);
        assertNotNull(GameHarness.get(GameHarness.screen(), "trackData"));
        screen = race();
        Object ghost = GameHarness.get(screen, "checkpoints");
        // The ghost's checkpoint tracker shows it drove when it is done or its next gate has moved
        // off gate 1. The message gives the recording's size to help when this fails.
        assertTrue("the ghost drove; recording of " + ((byte[]) GameHarness.get(screen, "trackData")).length + " bytes", (Boolean) GameHarness.call(ghost, "isDone") || (Integer) GameHarness.get(ghost, "next") != 1);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(3, 5000);
        settle();
        leave();
    }

    @Test
    public void job13CancelPendingThenLeave() throws Exception {
        register("cancel13");
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.press(GameHarness.UP); // "login"
        GameHarness.press(GameHarness.FIRE);
        submit(new String("cancel13"), "pw");
        // Exactly one outstanding request means the second login is still waiting, so the
        // SOFT_LEFT below cancels it in flight.
        GameHarness.waitFor("the pending login", 3000, () -> (Integer) of("pendingRequests") == 1);
        GameHarness.press(GameHarness.SOFT_LEFT);
        settle();
        assertEquals(0, GameHarness.get(menu2(), "state"));
        assertFalse(connected());
        assertEquals(0, page());
        leave();
        // Leaving must leave no request outstanding from the cancelled login.
        assertEquals(0, (int) (Integer) of("pendingRequests"));
    }
}
