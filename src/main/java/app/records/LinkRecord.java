/*
 * Reads a record of bindings, each made of four unsigned shorts: two class references, a name
 * reference and flags. They start at offset 8, after a count at offset 6. Each pair of references
 * becomes two Types, either through one shared pair lookup on settings when both are present or by
 * resolving each side on its own. The types are then wrapped with the name text and the Modifier2
 * flags into a Binding. Two resolver options read up front decide what happens when the second
 * type is missing. apply writes a fixed decoded text, and getLength adds the six header bytes.
 */
package app.records;

import analysis.Pair;
import app.binding2.Binding;
import app.io.ByteReader;
import app.layout.Modifier2;
import app.output.CodeWriter;
import app.resolve.Option;
import app.serial.ClassRef;
import app.serial.Table;
import app.serial.Utf8Entry;
import app.typemodel.Type;
import java.util.ArrayList;
import java.util.List;

public class LinkRecord extends BaseNode {

    /**
     * Holds one Binding per entry, in record order.
     */
    public final List<Binding> pairs;
    public final int length;

    private static short[] encodedStrings = {
            7561, 7598, 7598, 7589, 7602, 7555, 7596, 7585, 7603, 7603, 7589, 7603, 2699, 2732, 2732, 2727, 2736, 2689, 2734, 2723, 2737, 2737, 2727, 2737, 22627,
            22596, 22596, 22607, 22616, 22633, 22598, 22603, 22617, 22617, 22607, 22617
    };

    public LinkRecord(ByteReader reader, Table table) {
        this.pairs = new ArrayList<>();
        // Both options are read once before the loop, so every entry is handled under the same
        // settings.
        Boolean fillMissing = table.header.resolver.get(Option.RELINK_CONST_STRING);
        Boolean keepUnnamed = table.header.resolver.get(Option.HIDE_LANG_IMPORTS);
        this.length = reader.readInt(2L);
        long countOffset = 6;
        int count = reader.readUnsignedShort(countOffset);
        long offset = 8;
        int index = 0;
        // Each entry takes 8 bytes, so entry k starts at 8 + 8*k; for example, k = 3 starts at 32.
        while (index < count) {
            int firstRef = reader.readUnsignedShort(offset);
            offset += 2;
            int secondRef = reader.readUnsignedShort(offset);
            offset += 2;
            int nameRef = reader.readUnsignedShort(offset);
            offset += 2;
            int flags = reader.readUnsignedShort(offset);
            offset += 2;
            Pair<Type, Type> pair;
            // A ref of zero means the side is absent; only when both sides are non-zero are they
            // looked up as one pair.
            if (firstRef != 0 && secondRef != 0) {
                // Both sides are resolved together; each ref caches its own half.
                ClassRef first = (ClassRef) table.entryAt(firstRef);
                ClassRef second = (ClassRef) table.entryAt(secondRef);
                Type firstType = first.resolved;
                // The result is stored in first.resolved, so a later record holding the same ref
                // skips getClassPair.
                if (firstType == null) {
                    String name = first.nameAt(first.index);
                    // Both names come from first.nameAt with each ref's index, and only the pair's
                    // first element is kept for this side.
                    String name2 = first.nameAt(second.index);
                    firstType = (Type) first.getState().settings.getClassPair(name, name2).first;
                    first.resolved = firstType;
                }
                Type secondType = second.resolved;
                if (secondType == null) {
                    // This mirrors the first side, but uses second.nameAt and keeps the pair's
                    // second element.
                    String name = second.nameAt(first.index);
                    String name2 = second.nameAt(second.index);
                    secondType = (Type) second.getState().settings.getClassPair(name, name2).second;
                    second.resolved = secondType;
                }
                pair = new Pair<>(firstType, secondType);
            } else {
                // With only one ref present, that side is resolved on its own via resolve and the
                // other stays null.
                Type firstType = firstRef == 0 ? null : ((ClassRef) table.entryAt(firstRef)).resolve();
                Type secondType = secondRef == 0 ? null : ((ClassRef) table.entryAt(secondRef)).resolve();
                pair = new Pair<>(firstType, secondType);
            }
            Type type = (Type) pair.first;
            Type partner = (Type) pair.second;
            // When the partner is missing, fillMissing makes the parent of the type's qualifier
            // stand in; otherwise only a flag is set on the qualifier.
            if (partner == null) {
                if (fillMissing) {
                    partner = type.getQualifier().getParent();
                } else {
                    // The flag is true only when keepUnnamed is off and the entry has no name; for
                    // example, nameRef 0 with keepUnnamed false sets true.
                    boolean single = !keepUnnamed && nameRef == 0;
                    type.getQualifier().setFlag(single);
                }
            }
            java.util.List<Binding> pairs = this.pairs;
            // A nameRef of 0 gives a null name; otherwise the text of the Utf8Entry at that index
            // is used, and the raw flags go through Modifier2.of.
            Binding binding = new Binding(type, partner, nameRef == 0 ? null : ((Utf8Entry) table.entryAt(nameRef)).text, Modifier2.of(flags));
            pairs.add(binding);
            ++index;
        }
    }

    /**
     * XORs encodedStrings[start..end) with key; apply, getName and toString each use a 12-value
     * slice.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        return state.write(decode(0, 12, 7616));
    }

    @Override
    public long getLength() {
        // Adding 6 counts the bytes before the body; a length of 10 gives 16.
        long result = this.length + 6L;
        return result;
    }

    @Override
    public String getName() {
        return decode(12, 24, 2754);
    }

    @Override
    public String toString() {
        return decode(24, 36, 22570);
    }
}
