package app.tagwriter;

import app.descriptor2.Member;
import app.descriptor2.Method2;
import app.descriptor2.Table;
import app.feed.Item;
import app.feed.Loadable;
import app.format.ValueWriter;
import app.format.WriterFactory;
import app.io.BaseWriter;
import app.model8.Node;
import app.text.table.StringTable;
import app.ui2.ScrollMenu;

import java.util.HashSet;
import java.util.Objects;

/**
 * Collects the names of the class's own items that are referenced from its
 * matching methods.
 */
public class ClassScanner {
    public final StringTable context;
    public final Member classInfo;
    public final WriterFactory namer;
    public final HashSet<String> seenNames;

    /**
     * Constructor.
     */
    public ClassScanner(final StringTable context, final Member classInfo) {
        this.context = context;
        this.classInfo = classInfo;
        // Used for both scanning and wrapWriter's null check.
        namer = new WriterFactory(null);
        final HashSet<String> seenNames = new HashSet<>();
        for (final Method2 m : classInfo.getMethods()) {
            // Only methods with this exact summary text are scanned; those with no body are
            // skipped.
            if (m.getSummaryText().equals(decodeString(0, 8, 8499))) {
                final Table table = m.getBody();
                if (table != null) {
                    for (final Node n : table.getEntries()) {
                        switch (n.source().ordinal()) {
                        // Only node sources with ordinals 97 to 103 are read as items.
                        case 97:
                        case 98:
                        case 99:
                        case 100:
                        case 101:
                        case 102:
                        case 103: {
                            final Item item = ((ScrollMenu)n).getItem();
                            try {
                                item.refresh();
                                // Items count only when their key equals this class's label.
                                if (item.getKey().equals(classInfo.label())) {
                                    seenNames.add(namer.nameOf(item));
                                }
                            }
                            catch (final Loadable.LoadException e) {}
                            break;
                        }
                        }
                    }
                }
            }
        }
        // Published only after the whole scan has finished.
        this.seenNames = seenNames;
    }

    /**
     * Creates a value writer that writes through a {@link TerminatingWriter}
     * around the parent's output.
     */
    public ValueWriter wrapWriter(final ValueWriter parent) {
        // The parent's output must be a BaseWriter, or the cast throws ClassCastException.
        final TerminatingWriter writer = new TerminatingWriter(((BaseWriter)parent.out));
        Objects.requireNonNull(namer);
        return new ValueWriter(writer, null);
    }

    /**
     * Encoded fragments
     */
    private static short[] encoded = {8463, 8528, 8543, 8538, 8541, 8538, 8519, 8461};

    /**
     * Decodes a string from a key
     */
    private static String decodeString(int start, int end, int key) {
        final char[] chars = new char[end - start]; 
        for (int i=0; i < end - start; i++) {
            chars[i] = (char)(encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
