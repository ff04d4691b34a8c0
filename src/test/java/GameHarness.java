import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs CCMIDlet in MicroEmulator's headless host, in the emulator's own MIDlet class loader as
 * the phone window does, and presses its keys. The game's classes live in that loader, so their
 * state is read by reflection. Each test class runs in its own JVM (surefire reuseForks false).
 */
final class GameHarness {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_1 = '1';

    private static MIDlet midlet;

    /** Starts the game once per JVM and waits for the title menu. */
    static synchronized void start() throws Exception {
        if (midlet == null) {
            Headless.main(new String[] {"--logCallLocation", "false", "--rms", "memory", "CCMIDlet"});
            midlet = MIDletBridge.getCurrentMIDlet();
            waitForScreen(1, 10000);
        }
    }

    static MIDlet midlet() {
        return midlet;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static void press(int key) throws InterruptedException {
        down(key);
        Thread.sleep(120);
        up(key);
        // The menus handle one key every 200 ms.
        Thread.sleep(250);
    }

    static void down(int key) {
        display().keyPressed(key);
    }

    static void up(int key) {
        display().keyReleased(key);
    }

    /** A class of the game, as its MIDlet class loader holds it. */
    static Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A static field of a game class, or with a "Class.field.field" path, a field of that. */
    static Object get(String path) throws Exception {
        String[] names = path.split("\\.");
        Object value = field(type(names[0]), names[1]).get(null);
        for (int i = 2; i < names.length; i++)
            value = field(value.getClass(), names[i]).get(value);
        return value;
    }

    /** A field of an object, or a static field when target is a Class. */
    static Object get(Object target, String name) throws Exception {
        if (target instanceof Class)
            return field((Class<?>) target, name).get(null);
        return field(target.getClass(), name).get(target);
    }

    static void set(String path, Object value) throws Exception {
        String[] names = path.split("\\.");
        field(type(names[0]), names[1]).set(null, value);
    }

    static Object call(Object target, String name) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == 0) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The screen the navigator shows now. */
    static Object screen() throws Exception {
        return call(get("GameData.navigator"), "getScreen");
    }

    /** The screen in slot n of GameData.screens. */
    static Object slot(int n) throws Exception {
        return ((Object[]) get("GameData.screens"))[n];
    }

    static void waitForScreen(int n, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (screen() != slot(n) || !((Boolean) call(slot(n), "isReady")).booleanValue()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("screen " + n + " not shown; now " + screen());
            Thread.sleep(50);
        }
        Thread.sleep(300);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, long timeout, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }
}
