/*
 * Moves the cursor in a live game and drops a piece. It checks that the player's piece lands at
 * the bottom of its column and that exactly one computer piece lands on top of its own column,
 * leaving two cells filled.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {

    @Test
    public void playerPieceAndComputerAnswerFallAndLand() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(false);
        GameBoard board = Emulator.startGame(canvas);
        // Reads the live column cursor, which starts at column 0.
        CyclicCounter cursor = (CyclicCounter) Emulator.get(canvas, "cursor");
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(1, cursor.value);
        Emulator.press(canvas, Emulator.LEFT);
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals("left from the first column wraps", 6, cursor.value);

        // The drop goes into column 6 and lands in row 8 of the empty board.
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForLanding(canvas);
        assertEquals(1, board.grid[8][6]);
        // Each computer piece must be the top of its column, so its row must equal the column's
        // height.
        int computerPieces = 0;
        for (int column = 0; column < 7; column++) {
            for (int row = 0; row < 9; row++) {
                if (board.grid[row][column] == 2) {
                    computerPieces++;
                    assertEquals("landed on top of its column", row, board.columnHeights[column]);
                }
            }
        }
        assertEquals(1, computerPieces);
        // Two cells are filled: the player's piece and the computer's answer.
        assertEquals(63 - 2, board.emptyCells);
        assertEquals(10, canvas.screen);
    }
}
