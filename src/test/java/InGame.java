/**
 * Runs a test's probe (a public static nested Runnable) inside the game's MIDlet class loader, so
 * it can call the game's classes as the game sees them, while the game thread waits between
 * frames (MainCanvas.render holds the canvas's lock).
 */
final class InGame {

    static void run(Class<? extends Runnable> probe) throws Exception {
        GameHarness.start();
        Object canvas = GameHarness.get(GameHarness.midlet(), "canvas");
        synchronized (canvas) {
            ((Runnable) GameHarness.type(probe.getName()).getConstructor().newInstance()).run();
        }
    }
}
