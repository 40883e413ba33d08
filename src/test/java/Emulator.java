import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MyMIDlet in MicroEmulator, headless, in the test's own JVM (one per test class),
 * and drives its canvas with keys as the host would.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;

    private Emulator() {
    }

    /** Starts the emulator and returns the live canvas, on the music choice screen. */
    static GameCanvas start() throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "--resizableDevice", "240", "320", "MyMIDlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        waitFor(() -> MyMIDlet.instance != null && MyMIDlet.instance.gameScreen.screen == 3);
        return MyMIDlet.instance.gameScreen;
    }

    /** Starts the emulator, answers the music choice and returns the canvas on the menu. */
    static GameCanvas startToMenu(boolean music) throws Exception {
        GameCanvas canvas = start();
        press(canvas, music ? OK : BACK);
        waitForScreen(canvas, 4);
        return canvas;
    }

    /** From the menu, the first (free) play of a game. */
    static GameBoard startGame(GameCanvas canvas) throws Exception {
        press(canvas, FIRE);
        waitForScreen(canvas, 10);
        return (GameBoard) get(canvas, "board");
    }

    /** From the game, pause and the pause menu's last entry, quit. */
    static void quitGame(GameCanvas canvas) throws Exception {
        press(canvas, OK);
        waitForScreen(canvas, 14);
        for (int i = 0; i < 3; i++) {
            press(canvas, DOWN);
        }
        press(canvas, FIRE);
        waitForScreen(canvas, 4);
    }

    /**
     * Presses a key just after a tick of the 80 ms game loop, so the key clear at the end of the
     * next tick cannot drop it, and releases it after at least two ticks. Keys go through the
     * host's event queue, as a user's do, so they reach the canvas after the paints queued before.
     */
    static void press(GameCanvas canvas, int key) throws Exception {
        DisplayAccess host = host();
        waitForTick(canvas);
        host.keyPressed(key);
        Thread.sleep(200);
        host.keyReleased(key);
    }

    static DisplayAccess host() {
        return MIDletBridge.getMIDletAccess(MyMIDlet.instance).getDisplayAccess();
    }

    /** Waits for the screen, then for the end of the tick that opened it, which clears the keys. */
    static void waitForScreen(GameCanvas canvas, int screen) throws Exception {
        waitFor(() -> canvas.screen == screen);
        waitForTick(canvas);
    }

    static void waitForTick(GameCanvas canvas) throws Exception {
        long tick = (Long) get(canvas, "lastFrameTime");
        waitFor(() -> (Long) get(canvas, "lastFrameTime") != tick);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until neither the player's nor the computer's piece is falling. */
    static void waitForLanding(GameCanvas canvas) throws Exception {
        Callable<Boolean> still = () -> ((Number) get(canvas, "frame")).intValue() == 0
                && ((Number) get(canvas, "pendingColumn")).intValue() == -1;
        // the player's landing and the computer's move happen in one paint: look twice
        waitFor(() -> still.call() && sleep() && still.call());
    }

    private static boolean sleep() throws InterruptedException {
        Thread.sleep(100);
        return true;
    }

    /** Puts pieces of one kind into the bottom row, as if they had landed there. */
    static void placeBottomRow(GameBoard board, int kind, int... columns) {
        for (int column : columns) {
            board.grid[8][column] = (byte) kind;
            board.columnHeights[column] = 8;
            board.emptyCells--;
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
