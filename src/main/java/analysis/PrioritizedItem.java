/*
 * Holds an integer priority, an owning Script and a use counter, and items order by ascending
 * priority through compareTo. findActive scans a list and returns the last item whose owner is
 * active, or null when none is or the list is empty. label and toString build text from the
 * priority and owner, joined with fragments produced by decode.
 */
package analysis;

import java.util.List;

public class PrioritizedItem implements Comparable {
    private static short[] encodedKeys = {8228, 8234, 8233, 8229, 8237, 28891, 22258};
    public final int priority;
    public Script owner;
    public int useCount = 0;

    public PrioritizedItem(int i, Script id) {
        this.priority = i;
        this.owner = id;
    }

    @Override // java.lang.Comparable
    public int compareTo(Object obj) {
        // Ascending order: priority 3 sorts before 7 because 3 - 7 is negative.
        return this.priority - ((PrioritizedItem) obj).priority;
    }

    public static PrioritizedItem findActive(List<PrioritizedItem> list) {
        PrioritizedItem prioritizedItem = null;
        for (PrioritizedItem prioritizedItem2 : list) {
            // Later active items overwrite earlier ones, so the last active one wins; every owner
            // must be non-null.
            if (prioritizedItem2.owner.active) {
                prioritizedItem = prioritizedItem2;
            }
        }
        return prioritizedItem;
    }

    public void markUsed() {
        this.useCount++;
    }

    public boolean isUsed() {
        // True once markUsed has run at least once.
        return this.useCount > 0;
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

    public String label() {
        return androidx.activity.result.a_2.a(decode(0, 5, 8262)).append(this.priority).toString();
    }

    @Override // java.lang.Object
    public String toString() {
        return androidx.activity.result.a_2.a("").append(this.priority).append(decode(5, 6, 28800)).append(this.owner)
                .append(decode(6, 7, 22191)).toString();
    }
}
