/*
 * Checks the save store against the in-memory record store of a fresh emulator. The first load
 * yields 12 times of 215999 and a count of 0. After a save, that store and a new one both load the
 * saved values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveStoreTest {

    @Test
    public void defaultRecordOnceThenWhatWasSaved() throws Exception {
        GameCanvas canvas = Emulator.start();
        SaveStore store = new SaveStore(canvas);
        int[] defaults = store.loadValues();
        // The first 12 slots hold times and default to 215999, and slot 12 defaults to 0.
        for (int i = 0; i < 12; i++) {
            assertEquals(215999, defaults[i]);
        }
        assertEquals(0, defaults[12]);

        // Values are saved as longs and loaded back as ints.
        long[] values = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 3};
        store.saveValues(values);
        int[] expected = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 3};
        assertArrayEquals(expected, store.loadValues());
        assertArrayEquals("a new store keeps the saved record", expected, new SaveStore(canvas).loadValues());
    }
}
