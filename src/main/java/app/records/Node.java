package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;
import app.serial.Table;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The Module attribute: the module's name and flags, what it requires, exports, opens, uses and
 * provides (all as constant pool indexes into table).
 */
public class Node extends BaseNode {
    /** Flags of the module itself. */
    public enum ModuleFlag {
        OPEN, SYNTHETIC, MANDATED;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Flags of a requires, exports or opens entry. */
    public enum EntryFlag {
        TRANSITIVE(0x20), STATIC(0x40), SYNTHETIC(0x1000), MANDATED(0x8000);

        public final int mask;

        EntryFlag(int mask) {
            this.mask = mask;
        }

        public static Set<EntryFlag> fromMask(int flags) {
            Set<EntryFlag> set = EnumSet.noneOf(EntryFlag.class);
            for (EntryFlag flag : values()) {
                if ((flags & flag.mask) != 0) set.add(flag);
            }
            return set;
        }

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final class Requires {
        public final int moduleIndex;
        public final int flags;
        public final int versionIndex;

        Requires(int moduleIndex, int flags, int versionIndex) {
            this.moduleIndex = moduleIndex;
            this.flags = flags;
            this.versionIndex = versionIndex;
        }
    }

    /** An exports or opens entry: the package and the modules it is limited to (none: all). */
    public static final class Export {
        public final int packageIndex;
        public final int flags;
        public final int[] targets;

        Export(int packageIndex, int flags, int[] targets) {
            this.packageIndex = packageIndex;
            this.flags = flags;
            this.targets = targets;
        }
    }

    public static final class Provides {
        public final int serviceIndex;
        public final int[] implementations;

        Provides(int serviceIndex, int[] implementations) {
            this.serviceIndex = serviceIndex;
            this.implementations = implementations;
        }
    }

    public final Table table;
    public final int length;
    public final int nameIndex;
    public final int flags;
    public final int versionIndex;
    public final List<Requires> requires = new ArrayList<>();
    public final List<Export> exports = new ArrayList<>();
    public final List<Export> opens = new ArrayList<>();
    public final int[] uses;
    public final List<Provides> provides = new ArrayList<>();

    public Node(ByteReader reader, Table table) {
        this.table = table;
        this.length = reader.readInt(2L);
        this.nameIndex = reader.readUnsignedShort(6L);
        this.flags = reader.readUnsignedShort(8L);
        this.versionIndex = reader.readUnsignedShort(10L);
        long at = 12L;
        int count = reader.readUnsignedShort(at);
        at += 2L;
        for (int i = 0; i < count; i++, at += 6L) {
            requires.add(new Requires(reader.readUnsignedShort(at), reader.readUnsignedShort(at + 2L), reader.readUnsignedShort(at + 4L)));
        }
        at = readExports(reader, at, exports);
        at = readExports(reader, at, opens);
        this.uses = new int[reader.readUnsignedShort(at)];
        at += 2L;
        for (int i = 0; i < uses.length; i++, at += 2L) uses[i] = reader.readUnsignedShort(at);
        count = reader.readUnsignedShort(at);
        at += 2L;
        for (int i = 0; i < count; i++) {
            int service = reader.readUnsignedShort(at);
            int[] with = new int[reader.readUnsignedShort(at + 2L)];
            at += 4L;
            for (int j = 0; j < with.length; j++, at += 2L) with[j] = reader.readUnsignedShort(at);
            provides.add(new Provides(service, with));
        }
    }

    private static long readExports(ByteReader reader, long at, List<Export> into) {
        int count = reader.readUnsignedShort(at);
        at += 2L;
        for (int i = 0; i < count; i++) {
            int packageIndex = reader.readUnsignedShort(at);
            int entryFlags = reader.readUnsignedShort(at + 2L);
            int[] targets = new int[reader.readUnsignedShort(at + 4L)];
            at += 6L;
            for (int j = 0; j < targets.length; j++, at += 2L) targets[j] = reader.readUnsignedShort(at);
            into.add(new Export(packageIndex, entryFlags, targets));
        }
        return at;
    }

    @Override
    public String getName() {
        return "Module";
    }

    @Override
    public long getLength() {
        return this.length + 6L;
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        return writer;
    }
}
