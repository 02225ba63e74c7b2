/*
 * Keeps instructions both as an indexed list and as a doubly linked chain. The FreezableList hooks
 * onAdd, onSet, onRemove and onClear rewire each Instruction's prev and next so the links follow
 * list order. recomputeOffsets assigns offsets from sizes in list order, and findByOffset
 * binary-searches those offsets, so lookups depend on offsets being ascending in list order as
 * recomputeOffsets sets them.
 */
package analysis.frame;

import app.classpath.FreezableList;
import app.collect.Iterables;

import java.util.Collections;
import java.util.Comparator;

public final
class InstructionList extends FreezableList {

    private static short[] ENCODED = {7894, 7927, 7864, 7921, 7926, 7915, 7916, 7914, 7917, 7931, 7916, 7921, 7927,
            7926, 7864, 7934, 7927, 7917, 7926, 7932, 7864, 7929, 7916, 7864, 7927, 7934, 7934, 7915, 7933, 7916, 7864};

    /**
     * Moves the prev/next links of the replaced instruction to the new one.
     */
    @Override
    public
    void onSet(final int index, final Object value) {
        final Instruction node = (Instruction) value;
        // Reads the old node from items at index, so this hook must run before the slot is
        // overwritten; the old node's links are then cleared so it no longer points into the
        // chain.
        final Instruction instructionToReplace = (Instruction) this.items.get(index);

        node.prev = instructionToReplace.prev;
        node.next = instructionToReplace.next;

        if (node.prev != null) {
            node.prev.next = node;
        }

        if (node.next != null) {
            node.next.prev = node;
        }

        instructionToReplace.prev = null;
        instructionToReplace.next = null;
    }

    /**
     * Links the added instruction with its neighbours.
     */
    @Override
    public
    void onAdd(final int index, final Object value, final boolean swapped) {
        final Instruction node = (Instruction) value;
        // Treats value as already stored at index. The next neighbour is read at index + 1 only
        // when index is below size() - 1, and the previous one at index - 1 only when index > 0.
        // Example: inserting at 0 into a list that now has size 3 links to element 1 and leaves
        // prev null.
        final int size = this.size() - 1;

        final Instruction prev;
        final Instruction next;

        if (index < size) {
            next = (Instruction) this.get(index + 1);
        }
        else {
            next = null;
        }

        if (index > 0) {
            prev = (Instruction) this.get(index - 1);
        }
        else {
            prev = null;
        }

        if (prev != null) {
            prev.next = node;
        }

        if (next != null) {
            next.prev = node;
        }

        node.prev = prev;
        node.next = next;
    }

    /**
     * Unlinks the removed instruction from its neighbours.
     */
    @Override
    public
    void onRemove(final int index, final Object value) {
        final Instruction node = (Instruction) value;
        // Relies on the node's own links rather than list positions, so it works whether or not
        // the list still holds the node.
        final Instruction next = node.next;
        final Instruction prev = node.prev;

        if (prev != null) {
            prev.next = next;
        }

        if (next != null) {
            next.prev = prev;
        }

        node.prev = null;
        node.next = null;
    }

    @Override
    public
    void onClear() {
        // Only links are cleared, and each element is read by index, so this must run while the
        // elements are still in the list.
        int i = 0;
        final int size = this.size();

        while (i < size) {
            ((Instruction) this.get(i)).next = null;
            ((Instruction) this.get(i)).prev = null;
            i++;
        }
    }

    // Decodes the XOR-masked characters from start (inclusive) to end (exclusive).
    private static
    String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    public
    void recomputeOffsets() {
        // The first node gets offset 0 and each later node gets the previous offset plus the
        // previous size. A switch's getSize depends on its own offset, so the predecessor's offset
        // is set before its size is read. Example: sizes 3 and 1 give offsets 0, 3 and 4.
        if (this.isEmpty()) {
            return;
        }

        Instruction prev = (Instruction) this.get(0);
        Instruction next;
        int size = this.size();

        prev.offset = 0;
        int i = 1;

        while (i < size) {
            next = (Instruction) this.get(i);
            next.offset = prev.offset + prev.getSize();

            prev = next;
            i++;
        }
    }

    public
    Instruction getByOffset(int offset) {
        // Unlike findByOffset, a miss here throws IndexOutOfBoundsException with the offset
        // appended to its message.
        Instruction val = findByOffset(offset);
        if (val == null) {
            throw new IndexOutOfBoundsException(decode(0, 31, 7832) + offset + ".");
        }
        return val;
    }

    public
    Instruction findByOffset(int offset) {
        // Collections.binarySearch needs the list sorted by offset, and the PLACEHOLDER key
        // carries only the offset that the comparator reads.
        int i = Collections.binarySearch(this,
                                         new Instruction(offset, ElementTag.PLACEHOLDER),
                                         new Comparator() {
                                             @Override
                                             public
                                             int compare(final Object o1, final Object o2) {
                                                 final Instruction node1 = (Instruction) o1;
                                                 final Instruction node2 = (Instruction) o2;

                                                 return Integer.compare(node1.offset, node2.offset);
                                             }
                                         });

        // On a miss, one node past the end is also tried: if the last element's next link is set
        // and that node has the requested offset, it is returned.
        if (i < 0) {
            Instruction lastOrNull = (Instruction) Iterables.getLastOrNull(this);
            if (lastOrNull != null && lastOrNull.next != null) {
                final Instruction next = lastOrNull.next;
                if (next.offset == offset) {
                    return next;
                }
            }

            return null;
        }
        return (Instruction) this.get(i);
    }
}
