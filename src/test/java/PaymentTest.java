/*
 * Exercises the paid-play gate from the menu. After the free play, starting again opens the
 * payment screens, and a refused request leaves the pay record unpaid. A second OK while a request
 * is being sent adds no request. A pay record written straight to the record store lets the next
 * game start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PaymentTest {
    /**
     * Shared across the class: both tests run on one emulator and one in-memory record store.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startToMenu() throws Exception {
        canvas = Emulator.startToMenu(false);
    }

    @Test
    public void afterTheFreePlayTheGatewayRefusesAndOnlyAPaidRecordStartsTheGame() throws Exception {
        Emulator.startGame(canvas);
        Emulator.quitGame(canvas);
        // The free game counts as one play.
        assertEquals(1, canvas.playCount);

        Emulator.press(canvas, Emulator.FIRE);
        // Screen 21 is the payment screen, and its renderer starts in state 1.
        Emulator.waitForScreen(canvas, 21);
        assertEquals(1, state());
        Emulator.press(canvas, Emulator.OK);
        Emulator.waitFor(() -> state() == 27);
        // A pay record of -1 means the refused request left nothing paid.
        assertEquals("nothing paid", -1, SmsPayment.readPayRecord());
        Emulator.press(canvas, Emulator.OK);
        assertEquals("the help text", 28, state());
        Emulator.press(canvas, Emulator.BACK);
        assertEquals(1, state());

        // OK pressed again while the request is still being sent sends nothing more
        String printed = printedBy(() -> {
            // `handleKey` is called on this thread rather than through the host's event queue, so
            // the second OK comes while the first request may still be sending.
            canvas.renderer.handleKey(Emulator.OK);
            canvas.renderer.handleKey(Emulator.OK);
            // the fail-reason screen, or its help text if the request ended before the second OK
            Emulator.waitFor(() -> state() != 0);
            Thread.sleep(500);
            return null;
        });
        // `split` gives one more piece than there are occurrences, so this counts the requests
        // printed.
        assertEquals("one request", 1, printed.split("SMS to ").length - 1);
        Emulator.press(canvas, Emulator.BACK);
        assertEquals(1, state());
        Emulator.press(canvas, Emulator.BACK);
        Emulator.waitForScreen(canvas, 4);

        // With this record stored, FIRE on the menu goes straight to the game (screen 10), and the
        // play count rises to 2.
        writePayRecord(102);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.waitForScreen(canvas, 10);
        assertEquals(2, canvas.playCount);
    }

    @Test
    public void requestCodeSendsThePaymentTextAndKeepsThePayRecordWhenRefused() throws Exception {
        int before = SmsPayment.readPayRecord();
        String printed = printedBy(() -> {
            // The send fails in the emulator, and `requestCode` reports that as 2.
            assertEquals("send failed", 2, new SmsPayment().requestCode((byte) 14));
            return null;
        });
        assertTrue(printed.contains("SMS to sms://10669160: ZFMNOFILEPM14"));
        // A refused request leaves the stored pay value as it was.
        assertEquals(before, SmsPayment.readPayRecord());
    }

    /**
     * Captures everything printed while the action runs. The finally block puts the real
     * `System.out` back even when the action throws.
     */
    private static String printedBy(Callable<Void> action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.call();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    private static int state() throws Exception {
        return (Byte) Emulator.get(canvas.renderer, "screenState");
    }

    /**
     * Stores the value as a 4-byte int in the "payRecode" store, creating the store if it is
     * missing.
     */
    private static void writePayRecord(int value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(value);
        RecordStore store = RecordStore.openRecordStore("payRecode", true);
        store.addRecord(bytes.toByteArray(), 0, 4);
        store.closeRecordStore();
    }
}
