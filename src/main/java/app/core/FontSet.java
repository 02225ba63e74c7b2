package app.core;

import app.ast.Action;
import app.ast.EndOp;
import app.ast.Event;
import app.ast.FlagOp;
import app.ast.Instr;
import codegen.RegexEmitter;
import app.node2.BaseNode;
import app.text.layout.OpcodeEmitter;

import java.util.Arrays;
import java.util.List;

public class FontSet extends BaseNode implements Visitor {

    /**
     * Must stay above the presets. Static fields initialise in textual order, and each preset's
     * constructor reads this table through decodeChars.
     */
    private static short[] table =
            new short[] {
                797, 806, 802, 812, 807, 826
            };

    // Static constants — predefined presets
    public static final FontSet EMPTY        = new FontSet(Instr.COMMA);
    public static final FontSet BOLD         = new FontSet(Instr.END);
    public static final FontSet ITALIC       = new FontSet(FlagOp.EMPTY);
    public static final FontSet BOLD_ITALIC  = new FontSet(EndOp.EMPTY);
    public static final FontSet SANS         = new FontSet(EndOp.EMPTY, Instr.END);
    public static final FontSet SERIF        = new FontSet(RegexEmitter.QUANTIFIER, Instr.END);

    public List<Action> items;

    public FontSet(List<Action> items) {
        // Items are counted before super runs, so start, end and max all equal the number of
        // events the collector reached. Value starts at 0.
        this(items, countEvents(items));
    }

    private FontSet(List<Action> items, int count) {
        super(count, count, count, 0, decodeChars(0, 6, 841));
        this.items = items;
    }

    private static int countEvents(List<Action> items) {
        Collector collector = new Collector();
        for (final Action a : items) {
            a.accept(collector);
        }
        return collector.count;
    }

    public FontSet(Action ...items) {
        this(Arrays.asList(items));
    }

    // Counts the events found among the items
    public static class Collector extends androidx.activity.result.d_2 {
        public int count = 0;

        public Collector() { super(8); }

        @Override
        public void visitIntNode(Event event) {
            count++;
        }
    }

    @Override
    public void visit(Emittable p) {
	    OpcodeEmitter stack = ((OpcodeEmitter)p);
	    java.util.Objects.requireNonNull(stack);
	    // Each action is replayed into the emitter's sink in list order.
	    for (final Action a : items) {
		    a.accept(stack.sink);
	    }
    }


    /**
     * Returns end - start chars, each a table entry XORed with key and cut to 16 bits. A range
     * past the table throws.
     */
    private static String decodeChars(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (table[start + i] ^ key);
        }
        return new String(result);
    }
}
