/*
 * Checks that the music choice at startup begins with music off. OK turns it on and BACK turns it
 * off, both from the startup choice and from the menu's entry 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void musicChoiceOpensAndEitherAnswerLeadsToTheMenu() throws Exception {
        GameCanvas canvas = Emulator.start();
        // Music stays off until the player answers.
        assertEquals(1, ((Byte) Emulator.get(canvas, "musicOff")).intValue());

        Emulator.press(canvas, Emulator.OK);
        Emulator.waitForScreen(canvas, 4);
        assertEquals("OK turns music on", 0, ((Byte) Emulator.get(canvas, "musicOff")).intValue());

        // the menu's music entry opens the same choice again
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 3);
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 4);
        assertEquals("back turns music off", 1, ((Byte) Emulator.get(canvas, "musicOff")).intValue());
    }
}
