/*
 * Provides stateless static checks: code arithmetic, operand byte counts, conversion range tests,
 * and a null check with a custom message.
 */
package codec2;

/**
 * Checks over unboxed enum values (ordinal + 1, 0 for none) of the bytecode engine: operand sizes
 * by operand format, and conversion kinds.
 */
public final class Checks {
    private Checks() {}

    /** The ordinal of an unboxed enum value. */
    public static int ordinalOf(int kind) {
        // Example: code 1 gives ordinal 0, while the 0 code for none gives -1.
        return kind - 1;
    }

    /**
     * Bytes of an instruction operand by format: 1 none, 2 primitive type code, 3 type reference,
     * 4 type reference + u1, 5 dynamic call site, 6 method, 7 field, 8 branch, 9 wide branch,
     * 10 i1, 11 i2, 12 i8, 13 constant, 14 wide constant, 15 switch (variable, -1), 16 local,
     * 17 local + i1, 18 local + i2.
     */
    public static int operandSize(int format) {
        // Example: format 4 (type reference + u1) is 2 + 1 = 3 bytes.
        switch (format) {
            case 1:
                return 0;
            case 2:
            case 10:
            case 13:
            case 16:
                return 1;
            case 3:
            case 6:
            case 7:
            case 8:
            case 11:
            case 14:
            case 17:
                return 2;
            case 4:
                return 3;
            case 5:
            case 9:
            case 18:
                return 4;
            case 12:
                return 8;
            case 15:
                // Here -1 is a marker rather than a length, because a switch operand has no fixed
                // size.
                return -1;
            default:
                // Unknown formats, including 0, throw an exception.
                throw new IllegalArgumentException("operand format " + format);
        }
    }

    /** Conversions 1 identity .. 4 explicit can be made; 5 (to unboxed) and 6 (none) cannot. */
    public static boolean isConvertible(int conversion) {
        // Example: conversion 4 is convertible but not widening, so it needs a cast; 5 and 6 are
        // neither.
        return conversion >= 1 && conversion <= 4;
    }

    /** Identity and implicit conversions (1..3) need no cast. */
    public static boolean isWidening(int conversion) {
        return conversion >= 1 && conversion <= 3;
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) throw new NullPointerException(message);
    }
}
