/*
 * Wins stage 0 with a 65-second clear, checks the win tune, the saved times and the unlock count,
 * and checks that stage 1 opens with an empty board. It then wins stage 5, the sixth, and expects
 * the stage reset to 0, the menu, and 2 unlocked stages saved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {

    @Test
    public void fiveInALineSavesTheTimesAndStartsTheNextStage() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(true);
        GameBoard board = Emulator.startGame(canvas);
        // The player's pieces in columns 0 to 3 leave column 4, which four RIGHT presses reach
        // from column 0.
        Emulator.placeBottomRow(board, 1, 0, 1, 2, 3);
        for (int i = 0; i < 4; i++) {
            Emulator.press(canvas, Emulator.RIGHT);
        }
        Emulator.set(canvas, "stageStartTime", System.currentTimeMillis() - 65000);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 11);
        MediaPlayerHelper sound = (MediaPlayerHelper) Emulator.get(canvas, "soundPlayer");
        assertEquals("/sound/win.mid", MediaPlayerHelper.getMediaName(sound));

        int[] saved = new SaveStore(canvas).loadValues();
        // Slot 0 keeps stage 0's last clear time and slot 6 its best, both in seconds. Slot 1, for
        // a stage not yet played, keeps the default.
        assertEquals("clear time", 65, saved[0]);
        assertEquals("best time", 65, saved[6]);
        assertEquals("untouched stage", 215999, saved[1]);
        assertEquals("unlocked stages", 1, saved[12]);

        Emulator.waitForScreen(canvas, 10);
        assertEquals(1, canvas.stage);
        assertEquals("a fresh board", 63, ((GameBoard) Emulator.get(canvas, "board")).emptyCells);

        // after the sixth stage everything resets and the menu opens
        canvas.stage = 5;
        board = (GameBoard) Emulator.get(canvas, "board");
        // The player's pieces in columns 1 to 4 let the next drop complete five.
        Emulator.placeBottomRow(board, 1, 1, 2, 3, 4);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 11);
        Emulator.waitForScreen(canvas, 4);
        assertEquals(0, canvas.stage);
        assertEquals(2, new SaveStore(canvas).loadValues()[12]);
    }
}
