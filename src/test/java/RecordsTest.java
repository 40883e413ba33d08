/*
 * Wins stage 0 with a set clear time, quits, exits through the menu and has the host start a new
 * instance. The restarted game must still show the used free play, the saved times on the records
 * screen, and the unlocked house piece.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.launcher.Launcher;

public class RecordsTest {

    @Test
    public void recordsAndHouseShowWhatWasSavedBeforeARestart() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(false);
        GameBoard board = Emulator.startGame(canvas);
        // The player's pieces in columns 1 to 4 leave column 0, where the cursor starts, to
        // complete five.
        Emulator.placeBottomRow(board, 1, 1, 2, 3, 4);
        // Moves the stage start 3725000 ms back, which the records store as 3725 seconds.
        Emulator.set(canvas, "stageStartTime", System.currentTimeMillis() - 3725000);
        Emulator.press(canvas, Emulator.FIRE);
        // Screen 11 shows the win, and the next stage then opens on screen 10.
        Emulator.waitForScreen(canvas, 11);
        Emulator.waitForScreen(canvas, 10);
        Emulator.quitGame(canvas);

        // the menu's exit entry, then the host starts the game again as at its own start
        for (int i = 0; i < 5; i++) {
            Emulator.press(canvas, Emulator.DOWN);
        }
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        Launcher launcher = (Launcher) MIDletBridge.getCurrentMIDlet();
        MyMIDlet first = MyMIDlet.instance;
        ((CommonInterface) Emulator.get(launcher, "common")).initMIDlet(true);
        // The restart is done once a new instance has reached the music choice (screen 3).
        Emulator.waitFor(() -> MyMIDlet.instance != first && MyMIDlet.instance.gameScreen.screen == 3);
        GameCanvas restarted = MyMIDlet.instance.gameScreen;
        assertNotSame(canvas, restarted);
        assertEquals("the free play is used", 1, restarted.playCount);

        Emulator.press(restarted, Emulator.BACK);
        Emulator.waitForScreen(restarted, 4);
        // Two DOWN presses reach entry 2, the records screen (screen 6).
        Emulator.press(restarted, Emulator.DOWN);
        Emulator.press(restarted, Emulator.DOWN);
        Emulator.press(restarted, Emulator.FIRE);
        Emulator.waitForScreen(restarted, 6);
        long[] last = (long[]) Emulator.get(restarted, "recordTimes");
        long[] best = (long[]) Emulator.get(restarted, "bestTimes");
        assertEquals(3725, last[0]);
        assertEquals(3725, best[0]);
        // Stage 1 was never cleared, so its best time keeps the default 215999.
        assertEquals(215999, best[1]);
        Emulator.press(restarted, Emulator.BACK);
        Emulator.waitForScreen(restarted, 4);

        // one unlocked stage: the house has its first piece, at (13, 125), and not the second
        for (int i = 0; i < 3; i++) {
            // Three UP presses from entry 2 wrap round to entry 6, the house.
            Emulator.press(restarted, Emulator.UP);
        }
        Emulator.press(restarted, Emulator.FIRE);
        Emulator.waitForScreen(restarted, 9);
        Image[] house = (Image[]) Emulator.get(restarted, "houseImages");
        // Painting the canvas into an off-screen image lets the test read back its pixels.
        Image screen = Image.createImage(240, 320);
        restarted.paint(screen.getGraphics());
        // The screen pixel is compared with the top-left pixel of house image 1.
        assertEquals(pixel(house[1], 0, 0), pixel(screen, 20, 130));
        assertEquals(pixel(house[0], 0, 0), pixel(screen, 60, 290));
    }

    /**
     * Reads one packed ARGB pixel.
     */
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
