/*
 * Wraps a Table that callers may read through getState only once its resolved flag is true. Before
 * that, getState throws IllegalStateException with a message rebuilt from the static short table.
 */
package app.layout;

import app.serial.Operand;
import app.serial.Table;

public abstract class BaseHolder implements Operand {

    
    /**
     * Each entry from start up to but not including end is XORed with key and narrowed to a char.
     * getState decodes the whole 54-entry table this way.
     */
    private static String decodeChar(int start, int end, int key) {
        int bufsize=end-start;
        char[] space = new char[bufsize];
        for (int i=0;i<bufsize;i++) {
            space[i] = (char)((char)encodedChars[i+start] ^ key);
        }
        return new String(space);
    }
    public final Table state;

    public BaseHolder(Table state) {
        this.state = state;
    }

    public Table getState() {
        Table current = state;
        if (current.resolved != true) { throw new IllegalStateException(decodeChar(0,54,725)); }
        return current;
    }
        private static short[] encodedChars =new short[]{660, 673, 673, 688, 696, 677,
                673, 757, 673, 698, 757, 672, 678, 688, 757, 694, 698, 699, 678, 673, 692,
                699, 673, 757, 677, 698, 698, 697, 757, 695, 688, 691, 698, 679, 688, 757,
                700, 673, 754, 678, 757, 691, 672, 697, 697, 684, 757, 697, 698, 692, 689,
                688, 689, 763};}
