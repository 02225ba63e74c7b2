/*
 * Keeps imports keyed by internal name in a LinkedHashMap, so the same name is held once. visit
 * writes the imports sorted by qualified name. Each is written as the import keyword, a space, a
 * Label for the type and an END token, with one line break between entries.
 */
package app.core;

import app.ast.FlagTag;
import app.ast.Instr;
import app.ast.Label;
import app.node2.BaseNode;
import app.text.layout.OpcodeEmitter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The import statements of a compilation unit: one entry per imported type, counted by use. The
 * layout gives it one line per import.
 */
public class EntryCollector extends BaseNode implements Visitor {
    private static final FlagTag IMPORT = new FlagTag("import", 0);

    public final Map<String, Entry> entries = new LinkedHashMap<>();

    public EntryCollector(int tag) {
        super(0, -1, -1, tag, null);
    }

    public void add(String internalName, String qualifiedName) {
        // Putting an existing internal name again replaces its entry and resets count to 1; the
        // entry keeps its first place in insertion order.
        this.entries.put(internalName, new Entry(internalName, qualifiedName));
    }

    /** Writes one import statement per line, ordered by qualified name. */
    @Override
    public void visit(Emittable writer) {
        OpcodeEmitter emitter = (OpcodeEmitter) writer;
        List<Entry> sorted = new ArrayList<>(this.entries.values());
        // String.compareTo orders by character code, so "java.util.List" sorts before
        // "java.util.Map", and uppercase letters sort before lowercase.
        sorted.sort((a, b) -> a.qualifiedName.compareTo(b.qualifiedName));
        boolean first = true;
        for (Entry entry : sorted) {
            // Breaks go only between entries, so the last import gets no trailing break, and an
            // empty map writes nothing.
            if (!first) {
                emitter.newLines(1);
            }
            first = false;
            emitter.output.add(IMPORT);
            emitter.output.add(Instr.SPACE);
            emitter.output.add(new Label(1, entry.internalName, entry.qualifiedName, null, null));
            emitter.output.add(Instr.END);
        }
    }

    /** One imported type and how often the unit refers to it. */
    public static class Entry {
        public final String internalName;
        public final String qualifiedName;
        /**
         * Starts at 1; nothing in this class raises it.
         */
        public int count = 1;

        public Entry(String internalName, String qualifiedName) {
            this.internalName = internalName;
            this.qualifiedName = qualifiedName;
        }
    }
}
