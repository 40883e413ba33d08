import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class ExitTest {

    @Test
    public void backOnTheMenuDestroysTheMidlet() throws Exception {
        GameCanvas canvas = Emulator.startToMenu(false);
        Emulator.press(canvas, Emulator.BACK);
        // the host shows its launcher in place of the destroyed MIDlet
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
