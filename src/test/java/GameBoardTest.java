/*
 * Tests the board logic directly, without the emulator, on a board of 7 columns by 9 rows. The
 * grid is indexed [row][column], with row 8 at the bottom. The tests cover `checkWin` in every
 * direction, `findAiMove`'s order of preference, and the penalty pair `shiftDown` and
 * `removeTopPieces` with their effect on heights and the empty-cell count.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameBoardTest {

    /**
     * Writes only grid cells, so column heights and the empty-cell count keep the values a new
     * board has.
     */
    private static GameBoard board(int kind, int[][] cells) {
        GameBoard board = new GameBoard((byte) 7, (byte) 9);
        for (int[] cell : cells) {
            board.grid[cell[0]][cell[1]] = (byte) kind;
        }
        return board;
    }

    /**
     * Asks whether the piece at (row, column) completes a line of at least five of its kind
     * through that cell.
     */
    private static boolean wins(int kind, int[][] cells, int row, int column) {
        return board(kind, cells).checkWin((byte) row, (byte) column, (byte) kind);
    }

    @Test
    public void checkWinFindsFiveInEachDirectionAndNotThree() {
        assertTrue("across", wins(1, new int[][] {{8, 0}, {8, 1}, {8, 2}, {8, 3}, {8, 4}}, 8, 2));
        assertTrue("down", wins(2, new int[][] {{4, 3}, {5, 3}, {6, 3}, {7, 3}, {8, 3}}, 4, 3));
        assertTrue("diagonal", wins(1, new int[][] {{4, 0}, {5, 1}, {6, 2}, {7, 3}, {8, 4}}, 8, 4));
        assertTrue("anti-diagonal", wins(1, new int[][] {{8, 0}, {7, 1}, {6, 2}, {5, 3}, {4, 4}}, 4, 4));
        assertFalse("three", wins(1, new int[][] {{8, 0}, {8, 1}, {8, 2}}, 8, 2));

        GameBoard board = board(1, new int[][] {{8, 2}, {8, 3}, {8, 4}, {8, 5}, {8, 6}});
        assertFalse("the other kind", board.checkWin((byte) 8, (byte) 4, (byte) 2));
        assertTrue(board.checkWin((byte) 8, (byte) 4, (byte) 1));
        assertEquals("the line and its start twice", 6, board.winCount);
        // Every recorded win cell must lie in the bottom row, from column 2 rightward, where the
        // five pieces are.
        for (int i = 0; i < board.winCount; i++) {
            assertEquals(8, board.winCells[i][0]);
            assertTrue(board.winCells[i][1] >= 2);
        }
    }

    @Test
    public void aLineOfSixOrNineWins() {
        // 1 1 1 _ 1 1, the player drops into the gap
        assertTrue(wins(1, new int[][] {{8, 0}, {8, 1}, {8, 2}, {8, 3}, {8, 4}, {8, 5}}, 8, 3));
        // All nine rows of column 6 hold kind 2, a vertical line of nine, checked from the middle
        // row.
        int[][] column = new int[9][];
        for (int row = 0; row < 9; row++) {
            column[row] = new int[] {row, 6};
        }
        assertTrue(wins(2, column, 4, 6));
    }

    @Test
    public void findAiMoveMakesItsOwnFourBeforeBlockingAThree() {
        GameBoard board = new GameBoard((byte) 7, (byte) 9);
        // The computer (kind 2) has three pieces in the bottom row, in columns 0 to 2. The player
        // (kind 1) has two stacked pieces in column 6, and its height of 7 makes the next drop
        // there land in row 6.
        Emulator.placeBottomRow(board, 2, 0, 1, 2);
        Emulator.placeBottomRow(board, 1, 6);
        board.grid[7][6] = 1;
        board.columnHeights[6] = 7;
        assertEquals(3, board.findAiMove());

        // A height of 9 marks an empty column, so this clears the computer's three and leaves only
        // the player's stack to answer.
        for (int column = 0; column < 3; column++) {
            board.grid[8][column] = 0;
            board.columnHeights[column] = 9;
        }
        assertEquals("with no line of its own it blocks", 6, board.findAiMove());
    }

    @Test
    public void findAiMoveTakesAGapThatMakesFiveOrMore() {
        // 2 2 _ 2 2 in the bottom row: the gap makes five
        GameBoard board = new GameBoard((byte) 7, (byte) 9);
        Emulator.placeBottomRow(board, 2, 0, 1, 3, 4);
        assertEquals(2, board.findAiMove());

        board = new GameBoard((byte) 7, (byte) 9);
        // This is the same gap pattern with the player's pieces, so the computer blocks column 2.
        Emulator.placeBottomRow(board, 1, 0, 1, 3, 4);
        assertEquals("and blocks the player's", 2, board.findAiMove());
    }

    /**
     * The timeout fails the test if the search doesn't end when only one column has room.
     */
    @Test(timeout = 5000)
    public void findAiMoveTakesTheLastColumnWhenOnlyItHasRoom() {
        GameBoard board = new GameBoard((byte) 7, (byte) 9);
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 7; column++) {
                board.grid[row][column] = (byte) (row == 0 && column == 6 ? 0 : 5);
            }
        }
        // Columns 0 to 5 are marked full, and column 6, with height 1, keeps only row 0 free.
        for (int column = 0; column < 6; column++) {
            board.columnHeights[column] = 0;
        }
        board.columnHeights[6] = 1;
        assertEquals(6, board.findAiMove());
    }

    @Test
    public void penaltyShiftsTheBoardDownThenDropsAFillerOnEveryColumnWithRoom() {
        // Column 0 holds kind 1 at row 8 and kind 2 at row 7, and column 1 holds kind 1 at row 8.
        // Column 6 is full of fillers. That leaves 63 - 12 = 51 empty cells.
        GameBoard board = new GameBoard((byte) 7, (byte) 9);
        Emulator.placeBottomRow(board, 1, 0, 1);
        board.grid[7][0] = 2;
        board.columnHeights[0] = 7;
        board.emptyCells--;
        for (int row = 0; row < 9; row++) {
            board.grid[row][6] = 5;
        }
        board.columnHeights[6] = 0;
        board.emptyCells -= 9;

        // The bottom row goes: the 2 in column 0 drops to row 8, column 1 empties, and column 6
        // frees row 0. This frees three cells, 51 + 3 = 54.
        board.shiftDown();
        assertEquals(2, board.grid[8][0]);
        assertEquals(0, board.grid[8][1]);
        assertEquals(0, board.grid[0][6]);
        assertEquals(8, board.columnHeights[0]);
        assertEquals(9, board.columnHeights[1]);
        assertEquals(1, board.columnHeights[6]);
        assertEquals(63 - 12 + 3, board.emptyCells);

        // Each of the 7 columns has room, so each gets a filler on top of its stack, and 54 - 7 =
        // 47.
        board.removeTopPieces();
        assertEquals(5, board.grid[7][0]);
        assertEquals(5, board.grid[8][1]);
        assertEquals(5, board.grid[0][6]);
        assertEquals(7, board.columnHeights[0]);
        assertEquals(0, board.columnHeights[6]);
        assertEquals(63 - 12 + 3 - 7, board.emptyCells);
        // Column 6 is full again, so only 6 fillers fall, and 47 - 6 = 41.
        board.removeTopPieces();
        assertEquals("a full column gets none", 5, board.grid[1][6]);
        assertEquals(63 - 12 + 3 - 7 - 6, board.emptyCells);
    }
}
