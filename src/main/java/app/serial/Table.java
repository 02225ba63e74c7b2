/*
 * Parses the constant pool of a class file into a list of Operand entries and keeps them for
 * lookup by one-based reference. Starting at the reader's first tag byte, the constructor reads
 * one tag for each slot and maps it to an Operand.Tag. newOperand then builds the matching entry,
 * which reads its fields at offsets from the cursor. The cursor then moves past the entry by its
 * length. Long and double entries are followed by a null placeholder for their second slot. The
 * other pool classes call entryAt and its typed wrappers to follow indices between entries. Two
 * tables are equal when their source class names match.
 */
package app.serial;

import app.config.LoadException;
import app.format.Formatter;
import app.io.ByteReader;
import app.io.ByteCursor;
import app.layout.ClassInfo;
import app.output.Loggers;
import renaming.Config;
import app.resolve.Resolver;
import text.Descriptors;
import codec2.ResolverState;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class Table {
    private static short[] encoded = {4086, 4052, 4041, 4037, 4035, 4053, 4053, 4047, 4040, 4033, 3974, 1847, 1908, 1912, 1913, 1892, 1891, 1895, 1912, 1912, 1915, 1847, 1906, 1913, 1891, 1893, 1918, 1906, 1892, 1849, 8946, 8917, 8909, 8922, 8919, 8914, 8927, 8859, 8920, 8916, 8917, 8904, 8911, 8922, 8917, 8911, 8859, 8907, 8916, 8916, 8919, 8859, 8926, 8917, 8911, 8905, 8898, 8859, 8911, 8898, 8907, 8926, 8859, 8833, 8859, 7641, 7678, 7654, 7665, 7676, 7673, 7668, 7600, 7667, 7679, 7678, 7651, 7652, 7665, 7678, 7652, 7600, 7648, 7679, 7679, 7676, 7600, 7669, 7678, 7652, 7650, 7657, 7600, 7594, 7600, 968, 978, 968, 2395, 2423, 2422, 2411, 2412, 2425, 2422, 2412, 2360, 2408, 2423, 2423, 2420, 2360, 2416, 2425, 2411, 2360, 1135, 1066, 1057, 1083, 1085, 1062, 1066, 1084, 1135, 1122, 1135, 1070, 1083, 1083, 1066, 1058, 1087, 1083, 1066, 1067, 1135, 1083, 1056, 1135, 1070, 1068, 1068, 1066, 1084, 1084, 1135, 1066, 1057, 1083, 1085, 1078, 1135, 1132, 1261, 1240, 1240, 1225, 1217, 1244, 1240, 1164, 1240, 1219, 1164, 1226, 1225, 1240, 1231, 1220, 1164, 1225, 1216, 1225, 1217, 1225, 1218, 1240, 1164, 1180, 1164, 1226, 1246, 1219, 1217, 1164, 1231, 1219, 1218, 1247, 1240, 1229, 1218, 1240, 1164, 1244, 1219, 1219, 1216, 16487, 19270};
    public static final Logger LOG = Loggers.getLogger(Table.class);
    /**
     * A static counter shared by all tables; each new Table takes its current value as index, so
     * tables are numbered in the order they are built.
     */
    public static int count = 0;
    /**
     * Set by getName() the first time it is needed.
     */
    public String cachedName;
    public final List<Operand> entries;
    /**
     * The reader position just after the last pool entry.
     */
    public final long endOffset;
    /**
     * True if the pool holds at least one dynamic-constant entry.
     */
    public final boolean hasFlag;
    public final Config header;
    /** The same state, as the class and member readers name it. */
    public final Config config;
    public final int index = count++;
    public boolean resolved;
    public final Resolver context;
    public final ResolverState settings;
    public final ClassInfo source;

    private static String decode(int begin, int end, int key) {
        char[] buffer = new char[end - begin];
        int i = 0;
        while (i < end - begin) {
            buffer[i] = (char) (encoded[begin + i] ^ key);
            i++;
        }
        return new String(buffer);
    }

    public Table(ClassInfo classInfo, Config config, ByteReader b, int maxEntries) {
        this.source = classInfo;
        this.context = config.resolver;
        // The count read from the class file is one more than the number of slots, because slot 0
        // is not used; for example, 10 means slots 1..9 are read.
        int maxEntries2 = maxEntries - 1;
        List<Operand> entries = new ArrayList<>(maxEntries2);
        // The reader must start at the first tag byte, since reading begins at offset 0.
        ByteCursor reader = b.cursorAt(0L);
        LOG.info(decode(0, 11, 4006) + maxEntries2 + decode(11, 30, 1815));
        boolean hasFlag = false;
        int i = 0;
        while (i < maxEntries2) {
            byte tagByte = reader.readByte(0L);
            Operand.Tag kind;
            switch (tagByte) {
                case 1:
                    kind = Operand.Tag.UTF8;
                    break;
                case 3:
                    kind = Operand.Tag.INTEGER;
                    break;
                case 4:
                    kind = Operand.Tag.FLOAT;
                    break;
                case 5:
                    kind = Operand.Tag.LONG;
                    break;
                case 6:
                    kind = Operand.Tag.DOUBLE;
                    break;
                case 7:
                    kind = Operand.Tag.CLASS;
                    break;
                case 8:
                    kind = Operand.Tag.STRING;
                    break;
                case 9:
                    kind = Operand.Tag.FIELD_REF;
                    break;
                case 10:
                    kind = Operand.Tag.METHOD_REF;
                    break;
                case 11:
                    kind = Operand.Tag.INTERFACE_METHOD_REF;
                    break;
                case 12:
                    kind = Operand.Tag.NAME_AND_TYPE;
                    break;
                case 15:
                    kind = Operand.Tag.METHOD_HANDLE;
                    break;
                case 16:
                    kind = Operand.Tag.METHOD_TYPE;
                    break;
                case 17:
                    kind = Operand.Tag.DYNAMIC;
                    break;
                case 18:
                    kind = Operand.Tag.INVOKE_DYNAMIC;
                    break;
                case 19:
                    kind = Operand.Tag.MODULE;
                    break;
                case 20:
                    kind = Operand.Tag.PACKAGE;
                    break;
                default:
                    // Tags 2, 13, 14 and any tag above 20 or below 1 are rejected with a
                    // LoadException.
                    throw new LoadException(Descriptors.concat(decode(30, 65, 8891), tagByte));
            }
            Operand entry = newOperand(this, reader, kind);
            if (kind == Operand.Tag.DYNAMIC) {
                hasFlag = true;
            }
            Logger logger = LOG;
            // i + 1 is the one-based slot number that references use.
            logger.info("" + (i + 1) + decode(95, 98, 1000) + entry);
            entries.add(entry);
            // Long and double entries take up two slots.
            if (kind == Operand.Tag.LONG || kind == Operand.Tag.DOUBLE) {
                // The extra increment uses up the second slot. For example, a long in slot 3
                // leaves slot 4 null, and the next entry goes to slot 5.
                i++;
                entries.add(null);
            }
            // The entries read at offsets from the cursor without moving it, so this skip is what
            // moves it to the next tag.
            reader.skip(entry.length());
            i++;
        }
        long position = reader.getPosition();
        this.entries = entries;
        this.endOffset = position;
        this.hasFlag = hasFlag;
        this.header = config;
        this.config = config;
        this.settings = config.state;
        this.resolved = true;
    }

    public ClassRef classAt(int ref) {
        // Throws ClassCastException if the entry at ref is not a ClassRef.
        return (ClassRef) entryAt(ref);
    }

    public final String getName() {
        if (this.cachedName == null) {
            // Computed once from the source class and reused for equals and hashCode.
            this.cachedName = this.source.getTypeName();
        }
        return this.cachedName;
    }

    public Operand entryAt(int ref) {
        // Reference 0 never names an entry, so it is rejected with a LoadException.
        if (ref == 0) {
            throw new LoadException(decode(154, 199, 1196));
        } else if (ref <= this.entries.size()) {
            // References are one-based; ref 1 gives the first entry, and a ref that points at the
            // second slot of a long or double gives null.
            return this.entries.get(ref - 1);
        } else {
            // The message shows the list size and the zero-based index that was asked for.
            throw new IndexOutOfBoundsException(androidx.activity.result.a_2.a(decode(98, 116, 2328)).append(this.entries.size()).append(decode(116, 154, 1103)).append(ref - 1).toString());
        }
    }

    /**
     * Field references become MethodRef and both kinds of method reference become MemberRef; the
     * boolean passed marks the interface kind.
     */
    private Operand newOperand(Table context, ByteReader reader, Operand.Tag kind) {
        switch (kind) {
            case UTF8:
                return new Utf8Entry(context, reader, this.context);
            case INTEGER:
                return new IntConst(context, reader);
            case FLOAT:
                return new FloatConst(context, reader);
            case LONG:
                return new LongConst(context, reader);
            case DOUBLE:
                return new DoubleConst(context, reader);
            case CLASS:
                return new ClassRef(context, reader);
            case STRING:
                return new LiteralRef(context, reader);
            case FIELD_REF:
                // Field-reference entries are built as MethodRef objects, which EnumRef.getValue
                // relies on when it casts.
                return new MethodRef(context, reader);
            case METHOD_REF:
                return new MemberRef(context, reader, false);
            case INTERFACE_METHOD_REF:
                return new MemberRef(context, reader, true);
            case NAME_AND_TYPE:
                return new MethodRef2(context, reader);
            case METHOD_HANDLE:
                return new EnumRef(context, reader);
            case METHOD_TYPE:
                return new SymbolRef(context, reader);
            case DYNAMIC:
                return new IntPair(context, reader);
            case INVOKE_DYNAMIC:
                return new IndexPair(context, reader);
            case MODULE:
                return new LabelRef(context, reader);
            case PACKAGE:
                return new PackageRef(context, reader);
            default:
                throw new LoadException(decode(65, 95, 7568) + kind);
        }
    }

    public MethodRef2 refAt(int ref) {
        return (MethodRef2) entryAt(ref);
    }

    public Utf8Entry constAt(int ref) {
        return (Utf8Entry) entryAt(ref);
    }

    @Override
    public boolean equals(Object other) {
        // Called first so that cachedName is filled before it is read directly below.
        getName();
        if (this == other) {
            return true;
        }
        if (other == null || Table.class != other.getClass()) {
            return false;
        }
        Table that = (Table) other;
        // Only the source class names are compared; the entries themselves are not.
        if (this.cachedName.equals(that.getName())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same name as equals, so equal tables have equal hash codes.
        return getName().hashCode();
    }

    @Override
    public String toString() {
        String name = getName();
        // Prints the class name, a separator and this table's creation index, then a closing
        // character.
        return Formatter.finish(new StringBuilder().append(name).append(decode(199, 200, 16444)), this.index, decode(200, 201, 19227));
    }
}
