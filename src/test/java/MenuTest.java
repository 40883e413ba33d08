/*
 * Drives the main menu through key presses and touches. One canvas is started once for the class
 * and shared by both tests, so each test must end back on the menu (screen 4).
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void startToMenu() throws Exception {
        canvas = Emulator.startToMenu(false);
    }

    @Test
    public void cursorWrapsAndEachEntryOpensAndComesBack() throws Exception {
        // Reads the canvas's live counter, so later presses change the value seen here.
        CyclicCounter cursor = (CyclicCounter) Emulator.get(canvas, "menuCursor");
        moveTo(canvas, 0);
        Emulator.press(canvas, Emulator.UP);
        assertEquals("up from start wraps to house", 6, cursor.value);
        Emulator.press(canvas, Emulator.DOWN);
        assertEquals(0, cursor.value);

        // Menu entries 2, 4 and 6 open screens 6, 8 and 9 with FIRE, and BACK from each returns to
        // the menu.
        openAndGoBack(canvas, 2, 6);
        openAndGoBack(canvas, 4, 8);
        openAndGoBack(canvas, 6, 9);

        // Entry 3 opens help (screen 7) with OK.
        moveTo(canvas, 3);
        Emulator.press(canvas, Emulator.OK);
        Emulator.waitForScreen(canvas, 7);
        Emulator.press(canvas, Emulator.DOWN);
        // DOWN turns the help page forward and stops at page 1, and UP goes back to page 0.
        assertEquals(1, ((Byte) Emulator.get(canvas, "helpPage")).intValue());
        Emulator.press(canvas, Emulator.DOWN);
        assertEquals("two pages only", 1, ((Byte) Emulator.get(canvas, "helpPage")).intValue());
        Emulator.press(canvas, Emulator.UP);
        assertEquals(0, ((Byte) Emulator.get(canvas, "helpPage")).intValue());
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 4);
    }

    @Test
    public void touchInABottomCornerActsAsASoftKey() throws Exception {
        moveTo(canvas, 4);
        // On the 240 by 320 screen, a press near the bottom-left corner acts like the key that
        // opens entry 4's screen 8. A press near the bottom-right corner acts like BACK.
        Emulator.host().pointerPressed(10, 300);
        Emulator.waitForScreen(canvas, 8);
        Emulator.host().pointerReleased(10, 300);
        Emulator.host().pointerPressed(230, 300);
        Emulator.waitForScreen(canvas, 4);
        Emulator.host().pointerReleased(230, 300);
    }

    private static void openAndGoBack(GameCanvas canvas, int entry, int screen) throws Exception {
        moveTo(canvas, entry);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, screen);
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 4);
    }

    /**
     * Moves only with DOWN and relies on the cursor wrapping to reach entries above the current
     * one.
     */
    private static void moveTo(GameCanvas canvas, int entry) throws Exception {
        CyclicCounter cursor = (CyclicCounter) Emulator.get(canvas, "menuCursor");
        while (cursor.value != entry) {
            Emulator.press(canvas, Emulator.DOWN);
        }
    }
}
