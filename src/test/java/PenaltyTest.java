/*
 * Lets the stage-1 turn clock run out in a live game. It checks that the bottom row is removed,
 * every column gets a filler, and the game stays on screen 10. It also checks that a move made
 * just in time resets the turn clock, so no penalty follows.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PenaltyTest {

    @Test
    public void whenTheStageTimeRunsOutTheBottomRowDropsAndFillersFall() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(false);
        GameBoard board = Emulator.startGame(canvas);
        canvas.stage = 1;
        // The player's pieces sit at the bottom of columns 0 to 2, and the computer's piece sits
        // on top of column 1.
        Emulator.placeBottomRow(board, 1, 0, 1, 2);
        board.grid[7][1] = 2;
        board.columnHeights[1] = 7;
        board.emptyCells--;

        // Assets.levels[1] is 40 seconds
        Emulator.set(canvas, "turnStartTime", System.currentTimeMillis() - 40000);
        // The flag is raised while the penalty runs and cleared when it is done, so waiting for
        // both sides ensures the board has changed.
        Emulator.waitFor(() -> ((Byte) Emulator.get(canvas, "penaltyFlag")) == 1);
        Emulator.waitFor(() -> ((Byte) Emulator.get(canvas, "penaltyFlag")) == 0);

        // Only the computer's piece survives the shift and falls to row 8. Column 1's filler
        // therefore lands in row 7, and the other columns' fillers land in row 8.
        assertEquals("shifted down", 2, board.grid[8][1]);
        for (int column = 0; column < 7; column++) {
            int top = column == 1 ? 7 : 8;
            assertEquals("filler on column " + column, 5, board.grid[top][column]);
            assertEquals(top, board.columnHeights[column]);
        }
        // One piece and 7 fillers remain: 63 - 1 - 7.
        assertEquals(63 - 1 - 7, board.emptyCells);
        assertEquals(10, canvas.screen);

        // a move just before the time runs out starts the turn clock again
        Emulator.set(canvas, "turnStartTime", System.currentTimeMillis() - 39000);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForLanding(canvas);
        // The wait passes the 40-second mark, which a clock left unreset would have reached.
        Thread.sleep(1000);
        assertEquals("no penalty", 0, ((Byte) Emulator.get(canvas, "penaltyFlag")).intValue());
    }
}
