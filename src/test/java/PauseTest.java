/*
 * Starts a stage-2 game, makes one move, then pauses with OK and by hiding the canvas. It checks
 * that resuming keeps the same board and moves the stage and turn clocks forward by at least the
 * paused time. It also checks that time spent in help or the music choice opened from pause counts
 * as pause, and that quitting resets the stage to 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseKeepsBoardAndClocksAndQuitReturnsToStageZero() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(false);
        GameBoard board = Emulator.startGame(canvas);
        canvas.stage = 2;
        // A first move lands before the pause, so the board being kept holds pieces.
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForLanding(canvas);

        Emulator.press(canvas, Emulator.OK);
        Emulator.waitForScreen(canvas, 14);
        // These clock values are read while paused, so the later difference measures how far
        // resuming moved each clock.
        long started = (Long) Emulator.get(canvas, "stageStartTime");
        long clock = (Long) Emulator.get(canvas, "turnStartTime");
        Thread.sleep(1000);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 10);
        assertSame(board, Emulator.get(canvas, "board"));
        assertTrue("the pause is not counted", (Long) Emulator.get(canvas, "stageStartTime") - started >= 1000);
        assertTrue((Long) Emulator.get(canvas, "turnStartTime") - clock >= 1000);

        // hiding the game pauses it too
        started = (Long) Emulator.get(canvas, "stageStartTime");
        // The system time is taken before the canvas is hidden; it opens the pause time measured
        // below.
        long paused = System.currentTimeMillis();
        // Showing another screen hides the canvas, which switches the game to the pause screen
        // (14).
        MyMIDlet.instance.display.setCurrent(new Form("away"));
        Emulator.waitForScreen(canvas, 14);
        MyMIDlet.instance.display.setCurrent(canvas);

        // help and music come back to pause
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 7);
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 14);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 3);
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 14);
        // The system time here closes the measured pause before BACK resumes the game.
        long back = System.currentTimeMillis();
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 10);
        assertSame("back resumes too", board, Emulator.get(canvas, "board"));
        assertTrue("the time in help and music is pause too",
                (Long) Emulator.get(canvas, "stageStartTime") - started >= back - paused);

        Emulator.quitGame(canvas);
        assertEquals(0, canvas.stage);
    }
}
