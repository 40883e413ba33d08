/*
 * Checks that a counter built with 3 wraps at both ends: a decrement below 0 gives 2, and an
 * increment past 2 gives 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CyclicCounterTest {

    @Test
    public void wrapsBothWays() {
        CyclicCounter counter = new CyclicCounter((byte) 3);
        counter.decrement();
        assertEquals(2, counter.value);
        counter.increment();
        assertEquals(0, counter.value);
        counter.increment();
        assertEquals(1, counter.value);
    }
}
