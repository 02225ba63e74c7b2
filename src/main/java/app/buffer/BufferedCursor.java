/*
 * Lookahead cursor over items obtained from produce(). fill pulls in just enough new items to
 * cover count positions past limit, and pop moves limit forward. hold marks a position and rewind
 * returns to it, rolling committed back. While no hold is open, storage is cleared once fully
 * consumed, and the last item is kept for at(-1). size is not supported.
 */
package app.buffer;

import app.types.DataBuffer;

import java.util.List;

public abstract class BufferedCursor<T> extends DataBuffer {
    private static short[] encodedKeys = {4804, 4806, 4809, 4736, 4819, 4743, 4811, 4808, 4808, 4812, 4743, 4810, 4808, 4821, 4802, 4743, 4819, 4815, 4806, 4809, 4743, 4808, 4809, 4802, 4743, 4819, 4808, 4812, 4802, 4809, 4743, 4805, 4802, 4801, 4808, 4821, 4802, 4743, 4819, 4815, 4802, 4743, 4805, 4802, 4800, 4814, 4809, 4809, 4814, 4809, 4800, 4743, 4808, 4801, 4743, 4819, 4815, 4814, 4820, 4743, 4820, 4819, 4821, 4802, 4806, 4810, 4736, 4820, 4743, 4805, 4818, 4801, 4801, 4802, 4821, 7192, 7194, 7189, 7260, 7183, 7259, 7191, 7188, 7188, 7184, 7259, 7179, 7194, 7176, 7183, 7259, 7183, 7187, 7198, 7259, 7198, 7189, 7199, 7259, 7188, 7197, 7259, 7183, 7187, 7186, 7176, 7259, 7176, 7183, 7177, 7198, 7194, 7190, 7260, 7176, 7259, 7193, 7182, 7197, 7197, 7198, 7177, 7259, 7182, 7176, 7186, 7189, 7196, 7259, 7223, 7225, 7251, 7186, 7189, 7183, 7250, -162, -167, -161, -184, -180, -192, -162, -243, -180, -161, -184, -243, -190, -181, -243, -168, -189, -186, -189, -190, -166, -189, -243, -162, -188, -169, -184};
    /**
     * Last item popped before storage was cleared; at returns it for a position one before the
     * start of storage.
     */
    public T cached;
    public int committed = 0;
    /**
     * Most recently produced item that accepts approved.
     */
    public T lookahead = null;
    /**
     * Number of open hold calls; pop clears storage only when this is zero.
     */
    public int holds = 0;

    public BufferedCursor() {
        super(2, null);
    }

    /**
     * Called by fill once per missing position.
     */
    public abstract T produce();

    public abstract boolean accepts(T t);

    @Override // app.types.DataBuffer
    public int size() {
        throw new UnsupportedOperationException(decode(136, 163, -211));
    }

    @Override // app.types.DataBuffer
    public T pop() {
        T t = (T) get2(0);
        this.limit++;
        // With no holds left to rewind to, consumed items are dropped and limit restarts at 0.
        if (this.limit == ((List) this.storage).size() && this.holds == 0) {
            this.cached = t;
            this.limit = 0;
            ((List) this.storage).clear();
        }
        return t;
    }

    public int committedCount() {
        return this.committed;
    }

    public void fill(int count) {
        // Items still needed: for limit 2, count 3 and 3 stored, (2 + 3 - 1) - 3 + 1 = 2 are
        // produced, giving 5 = limit + count.
        int size = (((this.limit + count) - 1) - ((List) this.storage).size()) + 1;
        if (size > 0) {
            for (int i = 1; i <= size; i++) {
                T produce = produce();
                if (accepts(produce)) {
                    this.lookahead = produce;
                }
                ((List) this.storage).add(produce);
            }
        }
    }

    public void rewind(int count) {
        this.holds--;
        // Removes from committed the items consumed since the mark: a hold at limit 1, then three
        // advance calls reaching limit 4, followed by rewind(1), lowers committed by 3.
        this.committed -= this.limit - count;
        this.limit = count;
    }

    public int hold() {
        // Returns the current limit as the mark to pass to rewind.
        this.holds++;
        return this.limit;
    }

    public void advance() {
        // Makes sure an item exists before pop reads it.
        fill(1);
        pop();
        this.committed++;
    }

    public T at(int i) {
        if (i == 0) {
            return null;
        }
        if (i < 0) {
            // Index relative to limit: with limit 3, at(-1) reads index 2, the last item consumed.
            int size = this.limit - (-i);
            // Only reached when limit is 0, just after a clear, so the item comes from cached.
            if (size == -1) {
                return this.cached;
            }
            if (size >= 0) {
                return (T) ((List) this.storage).get(size);
            }
            if (size >= -1) {
                throw new UnsupportedOperationException(decode(75, 136, 7291));
            }
            // Positions further back than that cannot be served and throw.
            throw new UnsupportedOperationException(decode(0, 75, 4775));
        }
        fill(i);
        // Positive i counts from one, so at(1) reads get2(0), the same item pop would return next.
        return (T) ((this.limit + i) - 1 > ((List) this.storage).size() ? this.lookahead : get2(i - 1));
    }

    // XOR-decodes the given range of encodedKeys
    private static String decode(int i, int i2, int i3) {
        // Builds i2 - i characters, each an entry of encodedKeys from index i onward XORed with
        // i3.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encodedKeys[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
