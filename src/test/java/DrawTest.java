/*
 * Fills every cell of the board except one and lets the player's drop take that last cell. The
 * test then expects screen 12 and then the menu, screen 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrawTest {

    @Test
    public void fillingTheBoardShowsTheDrawScreenThenTheMenu() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(false);
        GameBoard board = Emulator.startGame(canvas);
        // every cell taken by fillers but the top of the first column
        for (int column = 0; column < 7; column++) {
            for (int row = 0; row < 9; row++) {
                // Filler pieces of kind 5 fill every cell except row 0 of column 0, the top of the
                // board.
                board.grid[row][column] = (byte) (row == 0 && column == 0 ? 0 : 5);
            }
            // A height holds the row of the column's top piece, so 0 marks a full column. Column 0
            // gets height 1, so the next drop into it lands in row 0.
            board.columnHeights[column] = (byte) (column == 0 ? 1 : 0);
        }
        board.emptyCells = 1;
        // The cursor starts on column 0, so this drop fills the last free cell.
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 12);
        Emulator.waitForScreen(canvas, 4);
    }
}
