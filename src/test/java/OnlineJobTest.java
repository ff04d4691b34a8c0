import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 10-13: the online menu, its login form, rankings and the online race, driven by keys. */
public class OnlineJobTest {

    static final boolean TAP = Boolean.getBoolean("tap");

    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.start();
    }

    private static Object menu2() throws Exception {
        return GameHarness.mesh(3);
    }

    private static Object of(String name) throws Exception {
        return GameHarness.get(GameHarness.get(menu2(), "session"), name);
    }

    private static int page() throws Exception {
        return (Integer) GameHarness.call(GameHarness.get(menu2(), "menu"), "getSelected");
    }

    private static boolean connected() throws Exception {
        return ((Long) of("flags") & 1) != 0;
    }

    private static void settle() throws Exception {
        GameHarness.waitFor("the replies", 5000, () -> (Integer) of("pendingRequests") == 0);
        Thread.sleep(300);
    }

    private static void fire() throws Exception {
        if (TAP) {
            GameHarness.down(GameHarness.FIRE);
            GameHarness.up(GameHarness.FIRE);
            Thread.sleep(370);
        } else
            GameHarness.press(GameHarness.FIRE);
    }

    /** Title menu: down to "online", fire. */
    private static void openOnline() throws Exception {
        assertSame(GameHarness.mesh(1), GameHarness.screen());
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForScreen(3, 5000);
        assertEquals(0, page());
    }

    /** Waits for the login form, fills it and presses OK, or cancel when name is null. */
    private static Form submit(String name, String password) throws Exception {
        Form form = (Form) GameHarness.get(menu2(), "dialog");
        GameHarness.waitFor("the form", 3000, () -> GameHarness.display().getCurrent() == form && form.size() > 0);
        if (name != null) {
            ((TextField) GameHarness.get(form, "nameField")).setString(name);
            ((TextField) GameHarness.get(form, "passwordField")).setString(password);
        }
        GameHarness.display().commandAction((Command) GameHarness.get(form, name == null ? "cancelCommand" : "okCommand"), form);
        return form;
    }

    /** Opens the online menu and registers a new account: logged in, on the server list. */
    private static void register(String name) throws Exception {
        openOnline();
        GameHarness.press(GameHarness.DOWN); // "register", below "login"
        fire();
        submit(name, "pw");
        GameHarness.waitFor("log in", 5000, OnlineJobTest::connected);
        settle();
        assertEquals(1, page());
        assertEquals(name, GameHarness.get("GameData.userName"));
    }

    /** Left soft back to the title menu, logged out. */
    private static void leave() throws Exception {
        for (int i = 0; i < 4 && GameHarness.screen() == menu2(); i++)
            GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(1, 5000);
        assertFalse(connected());
    }

    @Test
    public void job10RegisterThenWrongPasswordThenCancel() throws Exception {
        register("reg10");
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(0, page());
        GameHarness.press(GameHarness.UP); // "login"
        fire();
        Form form = submit(new String("reg10"), "wrong"); // typed anew
        GameHarness.waitFor("the form again", 5000, () -> GameHarness.display().getCurrent() == form && form.size() > 0);
        Object texts = GameHarness.get("GameData.texts");
        String why = (String) texts.getClass().getMethod("get", int.class).invoke(texts, 36);
        assertTrue(((StringItem) form.get(0)).getText().endsWith(why));
        submit(null, null);
        GameHarness.waitFor("page 0", 3000, () -> GameHarness.display().getCurrent() != form);
        Thread.sleep(500);
        assertEquals(0, page());
        assertSame(menu2(), GameHarness.screen());
        leave();
    }

    /** Starts the race and holds UP, steering toward the next gate, until the finish. */
    private static Object race() throws Exception {
        GameHarness.waitForScreen(4, 5000);
        Object screen = GameHarness.screen();
        GameHarness.press(GameHarness.FIRE);
        Object tracker = GameHarness.get(screen, "player");
        int[] gates = (int[]) GameHarness.get("StageLoader.checkPoints");
        int steering = GameHarness.LEFT;
        GameHarness.down(GameHarness.UP);
        long t0 = System.currentTimeMillis();
        while (!(Boolean) GameHarness.call(tracker, "isComplete")) {
            assertTrue("no finish", System.currentTimeMillis() - t0 < 60000);
            Object car = GameHarness.call(GameHarness.get("World.playerCar"), "getTransform");
            int gate = (Integer) GameHarness.get(tracker, "nextGate");
            long dx = gates[2 * gate] - (Integer) GameHarness.get(car, "m03");
            long dz = gates[2 * gate + 1] - (Integer) GameHarness.get(car, "m23");
            // LEFT turns toward the car's +x axis, (m22, -m02) on the ground.
            int want = dx * (Integer) GameHarness.get(car, "m22") > dz * (Integer) GameHarness.get(car, "m02") ? GameHarness.LEFT : GameHarness.RIGHT;
            GameHarness.up(steering);
            GameHarness.down(steering = want);
            Thread.sleep(3);
        }
        System.out.println("DBG race " + (System.currentTimeMillis() - t0) + " ms, raceTime " + GameHarness.get(screen, "raceTime"));
        GameHarness.up(steering);
        GameHarness.up(GameHarness.UP);
        return screen;
    }

    private static Object row() throws Exception {
        return ((Object[]) GameHarness.get(menu2(), "levelButtons"))[6];
    }

    @Test
    public void job11And12RankingLonelyRaceUploadGhostRace() throws Exception {
        register("race12");
        GameHarness.press(GameHarness.FIRE); // the first server, track 1
        settle();
        assertEquals(2, page());
        assertEquals(0, ((String[]) of("results")).length);
        assertTrue((Boolean) GameHarness.call(row(), "isSelectable"));
        assertTrue(((String) GameHarness.get(row(), "title")).contains("Lonely Battle"));

        GameHarness.press(GameHarness.FIRE);
        Object screen = race();
        assertEquals(1, GameHarness.get(screen, "winner"));
        GameHarness.press(GameHarness.SOFT_RIGHT);
        GameHarness.waitForScreen(3, 5000);
        assertEquals(32, GameHarness.get(menu2(), "state"));
        GameHarness.press(GameHarness.SOFT_RIGHT); // upload
        settle();
        assertEquals(2, page());
        assertEquals("1", GameHarness.get(row(), "title"));
        assertEquals("race12", GameHarness.get(row(), "middleText"));
        String[] news = (String[]) of("history");
        System.out.println("DBG news " + news[3] + " scroll " + GameHarness.get(menu2(), "scrollText"));
        assertTrue(news[3].contains("race12"));
        GameHarness.press(GameHarness.SOFT_LEFT);
        assertEquals(1, page());
        assertTrue(((String) GameHarness.get(menu2(), "scrollText")).contains(news[3]));

        GameHarness.press(GameHarness.FIRE);
        settle();
        assertEquals("race12", GameHarness.get(row(), "middleText"));
        GameHarness.press(GameHarness.FIRE); // download that entry's recording
        GameHarness.waitForScreen(4, 5000);
        assertNotNull(GameHarness.get(GameHarness.screen(), "trackData"));
        screen = race();
        int winner = (Integer) GameHarness.get(screen, "winner");
        System.out.println("DBG ghost winner " + winner);
        assertTrue(winner == 0 || winner == 1);
        GameHarness.press(GameHarness.SOFT_LEFT);
        GameHarness.waitForScreen(3, 5000);
        settle();
        leave();
    }
}
