/**
 * Keeps a byte value that wraps within 0 to limit-1: increment wraps forward through the modulo,
 * and decrement wraps from 0 back to limit-1.
 */
public final class CyclicCounter {
    public byte value;
    public byte limit;

    public CyclicCounter(byte limit) {
        this.limit = limit;
    }

    public final void increment() {
        this.value++;
        this.value %= this.limit;
    }

    public final void decrement() {
        this.value--;
        if (this.value < 0) {
            this.value = (byte) (this.limit - 1);
        }
    }
}
