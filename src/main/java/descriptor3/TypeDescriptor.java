/*
 * Models a value type as a sort code, an array dimension count and a class name, plus a derived
 * category, a slot size and a nullable flag. The int constructors take the name from nameFor and
 * derive category and size through sortOf and sizeOf. The string constructor parses descriptors
 * such as "[[I" or "Lfoo/Bar;". isAssignableFrom encodes which sorts widen into which,
 * isCompatibleWith adds plain equality, and merge and intersect use both to combine two types.
 * equals and hashCode ignore category, size and nullable.
 */
package descriptor3;

import text.Descriptors;
import app.sets.Utils;

import java.util.Objects;

public class TypeDescriptor {

    private static short[] ENCODED_TABLE = {1734, 1741, 1754, 1741, 1667, 1728, 1741, 1730, 1739, 1667, 1791, 1752, 1758, 1733, 1730, 1739, 10896, 10907, 10892, 10907, 10965, 10902, 10907, 10900, 10909, 10965, 10937, 10902, 10907, 10889, 10889, 12271, 12260, 12275, 12260, 12202, 12265, 12260, 12267, 12258, 12202, 12234, 12263, 12271, 12256, 12262, 12273, 10771, 10776, 10767, 10776, 10838, 10773, 10776, 10775, 10782, 10838, 10800, 10775, 10765, 10780, 10782, 10780, 10763, 2882, 2889, 2910, 2889, 2823, 2884, 2889, 2886, 2895, 2823, 2923, 2880, 2889, 2906, 2889, 2891, 2908, 2893, 2906, 3523, 3528, 3551, 3528, 3462, 3525, 3528, 3527, 3534, 3462, 3563, 3536, 3549, 3532, 3496, 3491, 3508, 3491, 3565, 3502, 3491, 3500, 3493, 3565, 3473, 3498, 3501, 3504, 3510, 9161, 9198, 9206, 9185, 9196, 9193, 9188, 9120, 9204, 9209, 9200, 9189, 3150, 4777, 10180, 9191, 8871, 2694, 337, 9851, 6902, 5621, 1697, 9743, 5405, 4433, 1691, 9630, 9657, 9633, 9654, 9659, 9662, 9651, 9719, 9635, 9646, 9639, 9650, 9719, 9649, 9654, 9658, 9662, 9659, 9646, 9709, 9719, 1906, 1877, 1869, 1882, 1879, 1874, 1887, 1819, 1871, 1858, 1867, 1886, 1793, 1819};
    public static final TypeDescriptor[] EMPTY_ARRAY = new TypeDescriptor[0];
    /**
     * isAssignableFrom lets sort 17 into every type whose sort is not 17, and it checks this
     * before any array rule.
     */
    public static final TypeDescriptor UNINITIALIZED = new TypeDescriptor(17, 0);
    public static final TypeDescriptor INT = new TypeDescriptor(4, 0);
    public static final TypeDescriptor FLOAT = new TypeDescriptor(3, 0);
    public static final TypeDescriptor LONG = new TypeDescriptor(5, 0);
    public static final TypeDescriptor DOUBLE = new TypeDescriptor(2, 0);
    public static final TypeDescriptor BYTE = new TypeDescriptor(0, 0);
    public static final TypeDescriptor CHAR = new TypeDescriptor(1, 0);
    public static final TypeDescriptor SHORT = new TypeDescriptor(6, 0);
    public static final TypeDescriptor BOOLEAN = new TypeDescriptor(7, 0);
    public static final TypeDescriptor RESERVED_15 = new TypeDescriptor(15, 0);
    public static final TypeDescriptor RESERVED_16 = new TypeDescriptor(16, 0);
    /**
     * Sort 13 has a null name; array targets and sort-8 targets accept it.
     */
    public static final TypeDescriptor NULL = new TypeDescriptor(13, 0, null);
    /**
     * These sort-8 constants have table-derived class names. OBJECT_TYPE_2 is the one that every
     * array and every other sort-8 type can be assigned to.
     */
    public static final TypeDescriptor OBJECT_TYPE_0 = new TypeDescriptor(8, 0, decode(0, 16, 1708));
    public static final TypeDescriptor OBJECT_TYPE_1 = new TypeDescriptor(8, 0, decode(16, 31, 11002));
    public static final TypeDescriptor OBJECT_TYPE_2 = new TypeDescriptor(8, 0, decode(31, 47, 12165));
    public static final TypeDescriptor OBJECT_TYPE_3 = new TypeDescriptor(8, 0, decode(47, 64, 10873));
    public static final TypeDescriptor OBJECT_TYPE_4 = new TypeDescriptor(8, 0, decode(64, 83, 2856));
    public static final TypeDescriptor OBJECT_TYPE_5 = new TypeDescriptor(8, 0, decode(83, 97, 3497));
    public static final TypeDescriptor OBJECT_TYPE_6 = new TypeDescriptor(8, 0, decode(97, 112, 3522));
    public static final TypeDescriptor VOID = new TypeDescriptor(10, 0);
    public final int sort;
    public final int dimensions;
    public final String className;
    /**
     * This is the value from sortOf: 6 for arrays and for sorts 8 and 13, 2 for sorts 0, 1, 4, 6,
     * 15 and 16, and 0 for sorts it does not list.
     */
    public final int category;
    /**
     * Slot count from sizeOf: 1 for any array, 2 for sorts 2 and 5, 0 for sorts 10 and 12, and 1
     * otherwise.
     */
    public final int size;
    /**
     * Only the six-argument constructor and withNullable can make this true; every other
     * constructor leaves it false.
     */
    public final boolean nullable;

    public TypeDescriptor(int i, int i2) {
        this(i, i2, nameFor(i));
    }

    public TypeDescriptor(int sort, int dims, String className) {
        this(sort, dims, className, sortOf(sort, dims), sizeOf(sort, dims), false);
    }

    public TypeDescriptor(int sort, int dims, String className, int category, int size, boolean nullable) {
        this.sort = sort;
        this.dimensions = dims;
        this.className = className;
        this.category = category;
        this.size = size;
        this.nullable = nullable;
    }

    /**
     * Leading '[' characters are counted as dimensions, then the remainder decides the sort and
     * the class name.
     */
    public TypeDescriptor(String desc, boolean returnDesc) {
        int sort;
        String className;
        int dimensions = 0;
        int i = 0;
        while (true) {
            sort = 8;
            // Running off the end, as with an empty string or one made only of '[', yields sort 0
            // with a null name.
            if (i >= desc.length()) {
                className = null;
                sort = 0;
                break;
            }
            char charAt = desc.charAt(i);
            if (charAt != 'L') {
                if (charAt == '[') {
                    dimensions++;
                    i++;
                    continue;
                }
            } else if (desc.charAt(desc.length() - 1) == ';') {
                className = desc.substring(i + 1, desc.length() - 1);
                break;
            }
            // Remaining text longer than one character keeps sort 8 with that text as the name.
            // For example, "[[I" gives dimensions 2, name "I" and sort 4 from toSort.
            className = desc.substring(i);
            // a single character is a primitive code, except a leading one when returnDesc is set
            if ((!returnDesc || i != 0) && className.length() <= 1) {
                sort = toSort(className.charAt(0));
            }
            break;
        }
        this.sort = sort;
        this.dimensions = dimensions;
        this.className = className;
        this.category = sortOf(sort, dimensions);
        this.size = sizeOf(sort, dimensions);
        this.nullable = false;
    }

    public TypeDescriptor copy() {
        return withNullable(false);
    }

    /**
     * The flag is ORed in, so this can set nullable but never clear it; copy() therefore keeps a
     * flag that is already true.
     */
    public TypeDescriptor withNullable(boolean nullable) {
        return new TypeDescriptor(this.sort, this.dimensions, this.className, this.category, this.size, this.nullable || nullable);
    }

    /**
     * When a accepts b, merge returns b, and when b accepts a, it returns a. Two sort-7 inputs
     * return b if a is nullable and a otherwise. If neither accepts the other, a shared category 2
     * or 6 picks a fixed constant, and anything else gives null.
     */
    public static TypeDescriptor merge(TypeDescriptor a, TypeDescriptor b) {
        if (a.sort == 7 && b.sort == 7) {
            return a.nullable ? b : a;
        }
        if (a.isCompatibleWith(b)) {
            return b;
        }
        if (b.isCompatibleWith(a)) {
            return a;
        }
        int i = a.category;
        if (i == b.category) {
            if (i == 2) {
                // For example, CHAR (sort 1) and SHORT (sort 6) accept neither each other: sort 1
                // accepts only 16, 15 and 7, and sort 6 accepts only 0, 16, 15 and 7. Both have
                // category 2, so the result is RESERVED_16.
                return (a.sort == 1 && b.sort == 6) || (a.sort == 6 && b.sort == 1) ? RESERVED_16 : RESERVED_15;
            } else if (i == 6) {
                return NULL;
            }
        }
        return null;
    }

    /**
     * This mirrors merge but returns the accepting side. intersect(INT, BYTE) gives INT, while
     * merge gives BYTE. Two sort-7 inputs return a if a is nullable and b otherwise.
     */
    public static TypeDescriptor intersect(TypeDescriptor a, TypeDescriptor b) {
        if (a.sort == 7 && b.sort == 7) {
            return !a.nullable ? b : a;
        }
        if (a.isCompatibleWith(b)) {
            return a;
        }
        if (b.isCompatibleWith(a)) {
            return b;
        }
        int i = a.category;
        if (i == b.category) {
            if (i == 2) {
                return (a.sort == 16 && b.sort == 0) || (a.sort == 0 && b.sort == 16) ? SHORT : INT;
            } else if (i == 6) {
                return OBJECT_TYPE_2;
            }
        }
        return null;
    }

    /**
     * This goes through the three-argument constructor, so category and size are recomputed and
     * nullable resets to false. A non-array is returned as is.
     */
    public TypeDescriptor elementType() {
        int i = this.dimensions;
        return i > 0 ? new TypeDescriptor(this.sort, i - 1, this.className) : this;
    }

    /**
     * Category, size and nullable are copied unchanged, unlike elementType, which recomputes them.
     */
    public TypeDescriptor withDimensions(int dims) {
        return new TypeDescriptor(this.sort, dims, this.className, this.category, this.size, this.nullable);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TypeDescriptor)) {
            return false;
        }
        TypeDescriptor other = (TypeDescriptor) o;
        return this.sort == other.sort && this.dimensions == other.dimensions && Utils.equalObjects(this.className, other.className);
    }

    @Override
    public int hashCode() {
        return (this.sort * 31 + this.dimensions) * 31 + Objects.hashCode(this.className);
    }

    // whether a value of the other type may be widened to this one
    public boolean isAssignableFrom(TypeDescriptor other) {
        // Equal types are not accepted here unless a rule below lists their sort; isCompatibleWith
        // adds plain equality.
        if (other.sort == 17 && this.sort != 17) {
            return true;
        }
        // An array source fits only OBJECT_TYPE_2, and an array target accepts only sort 13.
        if (other.dimensions > 0) {
            return equals(OBJECT_TYPE_2);
        }
        int i = this.dimensions;
        if (i > 0) {
            return other.sort == 13;
        }
        int i2 = this.sort;
        if (i2 != 0) {
            if (i2 != 1) {
                // Sort 4 accepts sorts 6, 1, 0, 16, 15 and 7, so INT accepts BYTE.
                if (i2 == 4) {
                    return false | (other.sort == 6) | (other.sort == 1) | (other.sort == 0) | (other.sort == 16) | (other.sort == 15) | (other.sort == 7);
                } else if (i2 != 6) {
                    if (i2 == 8) {
                        if (other.sort == 13) {
                            return true;
                        }
                        // OBJECT_TYPE_2 accepts any other sort-8 type; every other sort-8 type
                        // accepts only sort 13.
                        if (equals(OBJECT_TYPE_2)) {
                            return other.sort == 8 && !other.equals(OBJECT_TYPE_2);
                        }
                        return false;
                    } else if (i2 != 15) {
                        if (i2 != 16) {
                            return false;
                        }
                        return false | (other.sort == 15) | (other.sort == 7);
                    }
                    // This is reached only for sort 15, which accepts sort 7.
                    return false | (other.sort == 7);
                } else {
                    // Sort 6 accepts sorts 0, 16, 15 and 7.
                    return false | (other.sort == 0) | (other.sort == 16) | (other.sort == 15) | (other.sort == 7);
                }
            }
            // Sort 1 accepts sorts 16, 15 and 7.
            return false | (other.sort == 16) | (other.sort == 15) | (other.sort == 7);
        }
        // Sort 0 accepts sorts 15 and 7.
        return false | (other.sort == 15) | (other.sort == 7);
    }

    public boolean isCompatibleWith(TypeDescriptor other) {
        return equals(other) || isAssignableFrom(other);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.dimensions; i++) {
            sb.append('[');
        }
        int i2 = this.sort;
        if (i2 == 8) {
            sb.append('L');
            sb.append(this.className);
            sb.append(';');
        } else {
            // Non-object types print only their stored name; for NULL the name is null, so
            // StringBuilder appends the text "null".
            sb.append(this.className);
        }
        return sb.toString();
    }

    public static int sortOf(int sort, int dims) {
        if (dims > 0) {
            return 6;
        }
        switch (sort) {
            case 0:
            case 1:
            case 4:
            case 6:
                return 2;
            case 2:
                return 5;
            case 3:
                return 3;
            case 5:
                return 4;
            case 7:
                return 1;
            case 8:
            case 13:
                return 6;
            case 15:
            case 16:
                return 2;
            default:
                return 0;
        }
    }

    public static int sizeOf(int sort, int dims) {
        if (dims > 0) {
            return 1;
        }
        if (sort == 2 || sort == 5) {
            return 2;
        }
        return (sort == 10 || sort == 12) ? 0 : 1;
    }

    /**
     * Maps a category number from 0 to 6, as sortOf returns, to a constant whose own category
     * equals that number. For example, 4 gives LONG (sort 5, category 4) and 2 gives RESERVED_15.
     * Any other value throws with the number in the message.
     */
    public static TypeDescriptor fromSort(int sort) {
        switch (sort) {
            case 0:
                return UNINITIALIZED;
            case 1:
                return BOOLEAN;
            case 2:
                return RESERVED_15;
            case 3:
                return FLOAT;
            case 4:
                return LONG;
            case 5:
                return DOUBLE;
            case 6:
                return NULL;
            default:
                throw new IllegalArgumentException(Descriptors.concat(decode(139, 160, 9687), sort));
        }
    }

    /**
     * Each sort listed here gets a one-character table-derived name. Sorts 8 and 13 get null,
     * because their name is supplied separately. Sort 11 and any value outside 0 to 17 throw.
     */
    private static String nameFor(int sort) {
        switch (sort) {
            case 0:
                return decode(138, 139, 1753);
            case 1:
                return decode(137, 138, 4370);
            case 2:
                return decode(136, 137, 5465);
            case 3:
                return decode(135, 136, 9801);
            case 4:
                return decode(134, 135, 1768);
            case 5:
                return decode(133, 134, 5567);
            case 6:
                return decode(132, 133, 6821);
            case 7:
                return decode(131, 132, 9761);
            case 8:
            case 13:
                return null;
            case 9:
                return decode(130, 131, 272);
            case 10:
                return decode(129, 130, 2768);
            default:
                throw new RuntimeException(decode(112, 124, 9088));
            case 12:
                return decode(128, 129, 8928);
            case 14:
                return decode(127, 128, 9129);
            case 15:
                return decode(126, 127, 10140);
            case 16:
                return decode(125, 126, 4848);
            case 17:
                return decode(124, 125, 3099);
        }
    }

    /**
     * Maps a descriptor letter to its sort code; for example, 'I' gives 4, the sort of INT. Any
     * other character throws with that character appended to the message.
     */
    public static int toSort(char c) {
        int i;
        switch (c) {
            case 'A':
                i = 9;
                return i;
            case 'B':
                i = 0;
                return i;
            case 'C':
                i = 1;
                return i;
            case 'D':
                i = 2;
                return i;
            case 'F':
                i = 3;
                return i;
            case 'G':
                i = 12;
                return i;
            case 'I':
                i = 4;
                return i;
            case 'J':
                i = 5;
                return i;
            case 'N':
                i = 14;
                return i;
            case 'S':
                i = 6;
                return i;
            case 'U':
                i = 17;
                return i;
            case 'V':
                i = 10;
                return i;
            case 'X':
                i = 15;
                return i;
            case 'Y':
                i = 16;
                return i;
            case 'Z':
                i = 7;
                return i;
            default:
                throw new IllegalArgumentException(decode(160, 174, 1851) + c);
        }
    }

    // XOR-decodes the slice [start, end) of the table with the given key
    private static String decode(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (ENCODED_TABLE[start + i] ^ key);
        }
        return new String(buffer);
    }
}
