/*
 * Plays a stage-2 game in the emulator in which the computer completes five. The test expects the
 * lost screen (13) with the fail tune, then the menu with the stage reset to 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LossTest {

    @Test
    public void fiveOfTheComputersShowTheLostScreenThenTheMenuAtStageZero() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(true);
        GameBoard board = Emulator.startGame(canvas);
        canvas.stage = 2;
        // The computer has four pieces in the bottom row, in columns 0 to 3. The player's piece in
        // column 5 leaves column 4 open, so the computer's answer there makes five.
        Emulator.placeBottomRow(board, 2, 0, 1, 2, 3);
        Emulator.placeBottomRow(board, 1, 5);
        // LEFT from column 0 wraps to column 6, which keeps the player's drop away from column 4.
        Emulator.press(canvas, Emulator.LEFT);
        Emulator.press(canvas, Emulator.FIRE);
        // the computer answers in column 4, the end of its line
        Emulator.waitForScreen(canvas, 13);
        assertEquals(2, board.grid[8][4]);
        MediaPlayerHelper sound = (MediaPlayerHelper) Emulator.get(canvas, "soundPlayer");
        assertEquals("/sound/fail.mid", MediaPlayerHelper.getMediaName(sound));
        Emulator.waitForScreen(canvas, 4);
        assertEquals(0, canvas.stage);
    }
}
