/*
 * Base for resources that may be closed only once. release closes the object if it is still open
 * and otherwise does nothing, while doClose throws IllegalStateException when called a second
 * time. ensureOpen lets subclass operations reject calls made after closing. Subclasses put their
 * cleanup in onClose, and decode builds the exception messages from the static encoded table.
 */
package app.collect;

public abstract class AbstractCloseOnce implements Releasable {

    private static short[] encoded;
    public boolean closed;

    @Override
    public final void release() {
        if (this.closed) {
            return;
        }
        doClose();
    }

    public final void doClose() {
        if (!!this.closed) {
            throw new IllegalStateException(decode(0, 118, 11310));
        }
        // onClose runs before closed is set. If it throws, the object stays open, and a later
        // release calls onClose again.
        onClose();
        this.closed = true;
    }

    /**
     * Subclass operations call this first; it throws IllegalStateException once doClose has
     * finished.
     */
    public final void ensureOpen() {
        if (this.closed) {
            throw new IllegalStateException(decode(118, 151, 833));
        }
    }

    private static String decode(int start, int end, int xorKey) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ xorKey);
        }
        return new String(chars);
    }

    static {
        encoded = new short[]{11361, 11340, 11332, 11339, 11341, 11354, 11278, 11341, 11343, 11328, 11328, 11329, 11354, 11278, 11340, 11339, 11278, 11336, 11356, 11329, 11348, 11339, 11328, 11264, 11278, 11278, 11372, 11339, 11278, 11357, 11355, 11356, 11339, 11278, 11354, 11329, 11278, 11341, 11334, 11339, 11341, 11333, 11278, 11341, 11343, 11328, 11368, 11356, 11339, 11339, 11348, 11339, 11270, 11271, 11278, 11340, 11339, 11336, 11329, 11356, 11339, 11278, 11341, 11343, 11330, 11330, 11335, 11328, 11337, 11278, 11336, 11356, 11339, 11339, 11348, 11339, 11270, 11271, 11266, 11278, 11329, 11356, 11278, 11355, 11357, 11339, 11278, 11354, 11334, 11339, 11278, 11354, 11356, 11351, 11368, 11356, 11339, 11339, 11348, 11339, 11270, 11271, 11278, 11331, 11339, 11354, 11334, 11329, 11338, 11278, 11335, 11328, 11357, 11354, 11339, 11343, 11338, 11264, 775, 819, 814, 827, 804, 815, 865, 814, 803, 811, 804, 802, 821, 865, 802, 800, 815, 815, 814, 821, 865, 803, 804, 865, 812, 814, 805, 808, 807, 808, 804, 805, 879};
    }

    public void onClose() {
    }
}
