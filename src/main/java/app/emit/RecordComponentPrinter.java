/*
 * Writes a declaration built from a Node attribute that is found by a decoded name. The Node's
 * flag bits are turned into ModuleFlag names, then a keyword and the Node's name are written; the
 * name is resolved through the constant Table. Indented sections follow for requires, exports,
 * opens and provides. Each section skips entries flagged MANDATED and ends with a separator only
 * if something was printed. Every name is resolved by index through the same Table, either with
 * entryAt plus a cast or with classAt plus resolve. A cast fails with ClassCastException when the
 * entry at that index is of another kind.
 */
package app.emit;

import app.records.Emitter;

import analysis.Checks;
import app.layout.ClassInfo;
import app.output.CodeWriter;
import app.records.Node;
import app.serial.ClassRef;
import app.serial.LabelRef;
import app.serial.PackageRef;
import app.serial.Table;
import renaming.Config;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RecordComponentPrinter extends AbstractEmitter {

    private static short[] encodedStrings = { 1139, 1105, 1114, 1099, 1106, 1115, 305, 1892, 1894, 1901, 1916,
            1893, 1900, 1833, 2788, 2751, 1748, 1731, 1751, 1747, 1743, 1748, 1731, 1749, 1670, 149, 136, 128, 159,
            130, 132, 131, 810, 821, 800, 811, 822, 6056, 6058, 6071, 6062, 6065, 6076, 6077, 6059, 6136, 8169, 8126,
            8096, 8125, 8097, 8169, 1490, 3226, 2207, 2251, 2256, 2207 };

    @Override
    public CodeWriter emit(ClassInfo classInfo, Emitter.Phase mode, CodeWriter out) {
        // The attributes must hold a Node under this name; a null result would fail at node.table,
        // and another type would fail the cast.
        Node node = (Node) classInfo.attributes.findByName(
                decodeString(0, 6, 1086));

        Table table = node.table;

        int flags = node.flags;
        // A TreeSet orders the flags by the enum's natural order, not by the order of the bit
        // tests. For flags 0x8020, OPEN and MANDATED are joined; for 0x9020, all three are.
        TreeSet<Node.ModuleFlag> temp = new TreeSet<>();

        if ((flags & 0x20) != 0) {
            temp.add(Node.ModuleFlag.OPEN);
        }

        if ((flags & 0x1000) != 0) {
            temp.add(Node.ModuleFlag.SYNTHETIC);
        }

        if ((flags & 0x8000) != 0) {
            temp.add(Node.ModuleFlag.MANDATED);
        }

        // This one-character delimiter joins the module flags and also the flags of each requires
        // entry.
        String indent = decodeString(6, 7, 273);

        out.write(Checks.join(temp, indent));

        out.write(decodeString(7, 14, 1801))
                .write(((LabelRef) table.entryAt(
                        node.nameIndex)).resolveEntry().text)
                .write(decodeString(14, 16, 2756)).newLine();

        out.indent(1);

        List<Node.Requires> requiresList = node.requires;

        if (!requiresList.isEmpty()) {
            // printed records whether any requires entry survived the MANDATED filter, so a list
            // of only mandated entries adds no separator.
            boolean printed = false;
            for (Node.Requires entry : requiresList) {
                // fromMask turns the entry's bit mask into a set; that set is used both for the
                // MANDATED test and for the printed flags.
                Set<Node.EntryFlag> entryFlags = Node.EntryFlag.fromMask(entry.flags);

                if (entryFlags.contains(Node.EntryFlag.MANDATED)) {
                    continue;
                }

                LabelRef label = (LabelRef) table.entryAt(entry.moduleIndex);

                out.write(Checks.join(entryFlags, indent));
                out.write(decodeString(16, 25, 1702)).
                        write(label.resolveEntry().text).writeSpace();

                printed = true;
            }

            if (printed) {
                out.writeSeparator();
            }
        }

        // Exports and opens are both lists of Node.Export and differ only in the decoded keyword
        // passed in.
        writeItems(table, out, node.exports, decodeString(25, 32, 240));
        writeItems(table, out, node.opens, decodeString(32, 37, 837));

        List<Node.Provides> providesList = node.provides;

        if (!providesList.isEmpty()) {
            for (Node.Provides entry : providesList) {
                // serviceIndex is resolved through classAt, not entryAt, and then resolved to a
                // node for writing.
                ClassRef service = table.classAt(entry.serviceIndex);

                out.write(decodeString(37, 46, 6104)).writeNode(service.resolve());

                int[] implementations = entry.implementations;

                // With no implementations, only the keyword and the service are written before the
                // trailing space.
                if (implementations.length != 0) {
                    out.write(decodeString(46, 52, 8137));

                    boolean first = true;

                    for (int index : implementations) {
                        Checks.writeSeparator(first, out);
                        out.writeNode(table.classAt(index).resolve());
                        first = false;
                    }
                }

                out.writeSpace();
            }

            // One separator follows the whole provides section, and only when the list is
            // non-empty.
            out.writeSeparator();
        }

        out.indent(-1);
        // Written after indent(-1), so the closing token is at the outer level.
        out.write(decodeString(52, 53, 1455)).writeSeparator();
        return out;
    }


    @Override
    public void onResult(androidx.activity.result.d_2 result) {
    }

    /**
     * Writes one section: nothing for an empty list. Each non-mandated entry gets its flags joined
     * at indentation, then the type keyword, a space and the package name, and, when targets
     * exist, a decoded token and the target names. A trailing separator is added only if some
     * entry was printed.
     */
    public void writeItems(Table table, CodeWriter out, List<Node.Export> entries, String type) {
        if (entries.isEmpty()) {
            return;
        }

        boolean printed = false;

        for (Node.Export entry : entries) {
            Set<Node.EntryFlag> entryFlags = Node.EntryFlag.fromMask(entry.flags);
            if (entryFlags.contains(Node.EntryFlag.MANDATED)) {
                continue;
            }

            // packageIndex must refer to a PackageRef entry in the table.
            PackageRef name = (PackageRef) table.entryAt(entry.packageIndex);

            out.writeIndented(Checks.join(entryFlags, decodeString(53, 54, 3258)));

            out.writeToken(type).writeChar(' ').write(name.resolveEntry().text);

            int[] targets = entry.targets;

            if (targets.length != 0) {
                out.write(decodeString(54, 58, 2239));

                boolean first = true;

                for (int index : targets) {
                    Checks.writeSeparator(first, out);
                    // Each target index must refer to a LabelRef; first lets Checks.writeSeparator
                    // treat the first target apart from the rest.
                    out.write(((LabelRef) table.entryAt(index)).resolveEntry().text);
                    first = false;
                }
            }

            out.writeSpace();

            printed = true;
        }

        if (printed) {
            out.writeSeparator();
        }
    }

    public RecordComponentPrinter(Config config) {
        super(config);
    }

    /**
     * XORs each entry in [start, end) with key; the result has end - start characters.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];

        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }

        return new String(chars);
    }
}
