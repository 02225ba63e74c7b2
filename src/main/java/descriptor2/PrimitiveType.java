/*
 * Describes a primitive type by a keyword and an access bit set, and derives its one-character
 * descriptor from those bits in the constructor. The constants with registered descriptors are
 * placed in primitivesByChar, so forChar maps a descriptor character back to its instance; each
 * registered constant's descriptor is the character of its own slot. Equality and hashing use
 * access alone. withDimensions turns a primitive into a ClassType array over its descriptor
 * character, which ClassType.withDimensions reverses through forChar.
 */
package descriptor2;

import java.util.Map;

public class PrimitiveType implements Type {
    private static short[] encodedChars = {1017, 1012, 1012, 1015, 1022, 1018, 1013, 4168, 4179, 4190, 4175, 3953, 3962, 3955,
            3936, 531, 536, 514, 533, 539, 530, 6523, 6513, 6514, 6524, 6505, 3014, 3009, 3035, 7122, 7121, 7120, 7129,
            2827, 2832, 2839, 2826, 2828, 2368, 2393, 2399, 2386, 7066, 7062, 7054, 7061, 7058, 7080, 7060, 7071, 7062,
            7045, 92, 80, 72, 83, 84, 110, 66, 89, 94, 67, 69, 2459, 2455, 2447, 2452, 2451, 2473, 2452, 2447, 2434,
            2451, 952, 948, 940, 951, 944, 906, 951, 954, 954, 953, 944, 948, 955, 3762, 3774, 3750, 3773, 3770, 3712,
            3761, 3770, 3768, 3774, 3755, 3766, 3753, 3770, 3712, 3773, 3750, 3755, 3770, 4005, 4009, 4017, 4010, 4013,
            3991, 4006, 4013, 4015, 4009, 4028, 4001, 4030, 4013, 3991, 4027, 4000, 4007, 4026, 4028, 3217, 3229, 3205,
            3230, 3225, 3235, 3221, 3218, 3208, 3749, 3753, 3761, 3754, 3757, 3735, 3750, 3757, 3759, 3753, 3772, 3745,
            3774, 3757, 3735, 3754, 3751, 3751, 3748, 3757, 3753, 3750, 19842, 19872, 19899, 19903, 19899, 19878, 19899,
            19876, 19895, 19846, 19883, 19874, 19895, 19881, 19874, 19872, 19899, 19903, 19899, 19878, 19899, 19876,
            19895, 19951, 21533};
    /**
     * Descriptors follow from access alone: 1 gives Z, 16 B, 2 C, 8 D, 4 F, 64 I, 128 J, 32 S and
     * 256 V.
     */
    public static final PrimitiveType BOOLEAN = new PrimitiveType(decodeString(0, 7, 923), 1, 1, 1);
    public static final PrimitiveType BYTE = new PrimitiveType(decodeString(7, 11, 4138), 16, 16, 112);
    public static final PrimitiveType CHAR = new PrimitiveType(decodeString(11, 15, 3858), 2, 2, 66);
    public static final PrimitiveType DOUBLE = new PrimitiveType(decodeString(15, 21, 631), 8, 8, 8);
    public static final PrimitiveType FLOAT = new PrimitiveType(decodeString(21, 26, 6429), 4, 4, 4);
    public static final PrimitiveType INT_FLAGGED = new PrimitiveType(decodeString(26, 29, 2991), 64, 114, 64);
    public static final PrimitiveType LONG = new PrimitiveType(decodeString(29, 33, 7102), 128, 128, 128);
    public static final PrimitiveType SHORT = new PrimitiveType(decodeString(33, 38, 2936), 32, 48, 96);
    public static final PrimitiveType VOID = new PrimitiveType(decodeString(38, 42, 2358), 256, 256, 256);
    public static final PrimitiveType primitiveU = new PrimitiveType(decodeString(42, 52, 7159), 66, 66, 66);
    public static final PrimitiveType primitiveV = new PrimitiveType(decodeString(52, 63, 49), 98, 98, 98);
    public static final PrimitiveType primitiveW = new PrimitiveType(decodeString(63, 73, 2550), 114, 114, 114);
    public static final PrimitiveType primitiveX = new PrimitiveType(decodeString(73, 86, 981), 115, 115, 115);
    public static final PrimitiveType primitiveY = new PrimitiveType(decodeString(86, 105, 3807), 112, 112, 112);
    public static final PrimitiveType primitiveZ = new PrimitiveType(decodeString(105, 125, 4040), 96, 96, 96);
    public static final PrimitiveType primitiveA = new PrimitiveType(decodeString(125, 134, 3324), 64, 64, 64);
    public static final PrimitiveType primitiveB = new PrimitiveType(decodeString(134, 156, 3784), 113, 113, 113);
    // indexed by descriptor character minus 'B'
    public static final PrimitiveType[] primitivesByChar = new PrimitiveType[25];
    public final String keyword;
    public final int wrapperFlags;
    public final int stackSize;
    /**
     * Drives the descriptor, getSort, equals and hashCode.
     */
    public final int access;
    public final String descriptor;

    static {
        // Slot is the descriptor character minus 66: 'S' (83) goes to 17 and 'Z' (90) to 24.
        PrimitiveType.primitivesByChar[0] = PrimitiveType.BYTE;
        PrimitiveType.primitivesByChar[1] = PrimitiveType.CHAR;
        PrimitiveType.primitivesByChar[2] = PrimitiveType.DOUBLE;
        PrimitiveType.primitivesByChar[4] = PrimitiveType.FLOAT;
        PrimitiveType.primitivesByChar[7] = PrimitiveType.INT_FLAGGED;
        PrimitiveType.primitivesByChar[8] = PrimitiveType.LONG;
        PrimitiveType.primitivesByChar[17] = PrimitiveType.SHORT;
        PrimitiveType.primitivesByChar[20] = PrimitiveType.VOID;
        PrimitiveType.primitivesByChar[24] = PrimitiveType.BOOLEAN;
    }

    /**
     * The second argument is access, and it alone picks the descriptor. Bits are tested in the
     * order 8, 4, 128, 1, 16, 2, 32, 256, with "I" as the fallback. Example: 98 has bits 64, 32 and 2,
     * and the first tested bit that is set is 2, so the descriptor is "C".
     */
    public PrimitiveType(String keyword, int access, int wrapperFlags, int stackSize) {
        super();
        this.keyword = keyword;
        this.access = access;
        this.wrapperFlags = wrapperFlags;
        this.stackSize = stackSize;
        String code = (access & 8) != 0 ? "D" : (access & 4) != 0 ? "F" : (access & 128) != 0 ? "J" : (access & 1) != 0 ? "Z" : (access & 16) != 0 ? "B" : (access & 2) != 0 ? "C" : (access & 32) != 0 ? "S" : (access & 256) != 0 ? "V" : "I";
        this.descriptor = code;
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedChars[start + index] ^ key);
        }
        return new String(chars);
    }

    public static PrimitiveType forChar(char descriptorChar) {
        // A character below 'B' gives a negative index and one above 'Z' an index past 24, both
        // throwing ArrayIndexOutOfBoundsException; letters without a primitive return null.
        return PrimitiveType.primitivesByChar[descriptorChar - 66];
    }

    @Override
    public void acceptVisitor(Visitor visitor) {
        visitor.visitPrimitive(this);
    }

    /**
     * Returns the first set bit in the order 1, 64, 2, 32, 16, or access unchanged when none is
     * set. Example: primitiveV has access 98 = 64+32+2; bit 1 is clear and 64 is set, so it
     * returns 64. DOUBLE, with access 8, returns 8.
     */
    public int getSort() {
        if((this.access & 1) != 0) {
            return 1;
        }
        else if((this.access & 64) != 0) {
            return 64;
        }
        else if((this.access & 2) != 0) {
            return 2;
        }
        else if((this.access & 32) != 0) {
            return 32;
        }

        if((this.access & 16) != 0) {
            return 16;
        }

        return this.access;
    }

    @Override
    public boolean isOptional() {
        return true;
    }

    @Override
    public String getKind() {
        return this.keyword;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal = true;
        if(this == other) {
            return equal;
        }

        // Only the exact class and access are compared, not the keyword: INT_FLAGGED and
        // primitiveA both have access 64, so they are equal and share a hash code.
        if(other != null && PrimitiveType.class == other.getClass()) {
            PrimitiveType that = (PrimitiveType)other;
            if(this.access == that.access) {
            }
            else {
                equal = false;
            }
        }
        else {
            equal = false;
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Depends only on access, which keeps it consistent with equals.
        return this.access + 750039781;
    }

    @Override
    public int getDimensions() {
        return 0;
    }

    @Override
    public String getDescriptor() {
        return this.descriptor;
    }

    @Override
    public boolean matches(Map<String, Element> elements, Term term) {
        // The elements map is unused; a term matches only when it is a PrimitiveType with the same
        // access.
        return this.equals(term);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // A table prefix, the keyword, then one closing table character.
        builder.append(decodeString(156, 180, 19922));
        builder.append(this.keyword);
        builder.append(decodeString(180, 181, 21600));
        return builder.toString();
    }

    @Override
    public boolean isPrimitive() {
        return true;
    }

    @Override
    public void accept(PatternVisitor visitor) {
        visitor.visitPrimitive(this);
    }

    @Override
    public Type withDimensions(int dimensions) {
        // Any non-zero depth becomes a ClassType named by the descriptor character. Example:
        // primitiveV.withDimensions(1) gives ClassType("C", 1), whose kind comes from CHAR via
        // forChar. Taking that back to depth 0 returns CHAR, not primitiveV.
        if(dimensions == 0) {
            return this;
        }

        return new ClassType(this.descriptor, dimensions);
    }
}
