/*
 * Converts a value to the type selected by the ordinal of a NumericKind. Ordinals 0 to 7 produce
 * Boolean, Byte, Character, Short, Integer, Long, Float and Double in that order, and any other
 * ordinal returns the value unchanged. Each branch accepts a fixed set of source types. A source
 * it does not accept, including null, breaks out of the switch and ends in ClassCastException.
 * String sources go through the standard parse methods, so a bad number throws
 * NumberFormatException.
 */
package ast;

import app.collect.StringEquivalence;
import app.collect.Strings;
import app.types.NumericKind;

public final class Coercions {
    public static Object coerce(NumericKind type, Object value) {
        // The dispatch is on the ordinal, so reordering the NumericKind constants changes which
        // conversion runs.
        switch (type.ordinal()) {
            case 0:
                if (value instanceof Boolean) {
                    return (Boolean) value;
                }
                if (value instanceof Number) {
                    // Integral numbers become true when nonzero, so 2L gives true and 0 gives
                    // false. Float and Double break out and end in ClassCastException, for example
                    // 1.5f.
                    if (!((value instanceof Float) || (value instanceof Double))) {
                        return ((Number) value).longValue() != 0;
                    }
                    break;
                } else if (value instanceof Character) {
                    return Boolean.valueOf(((Character) value).charValue() != 0);
                } else {
                    if (value instanceof String) {
                        String obj = (String) value;
                        boolean is = false;
                        // A blank string gives false.
                        if (!Strings.isBlank(obj)) {
                            String s = obj.trim();
                            // A one-char string is true for t, y or 1 in either case, so "T" gives
                            // true and "n" gives false. A longer string is true only when it
                            // equals, ignoring case, one of the two words decoded from the table.
                            if (s.length() == 1) {
                                char lower = Character.toLowerCase(s.charAt(0));
                                if (lower == 't' || lower == 'y' || lower == '1') {
                                    is = true;
                                }
                            } else if (StringEquivalence.CASE_INSENSITIVE.equivalent(s, decodeString(0, 4, 5146)) || StringEquivalence.CASE_INSENSITIVE.equivalent(s, decodeString(4, 7, 6371))) {
                                is = true;
                            }
                        }
                        return Boolean.valueOf(is);
                    }
                }
                break;
            case 1:
                if (value instanceof Number) {
                    // Narrowing keeps the low 8 bits, so 300 becomes 44.
                    return ((Number) value).byteValue();
                }
                if (value instanceof Character) {
                    return (byte) ((Character) value).charValue();
                }
                if (value instanceof String) {
                    // Parsing rejects values outside the byte range, so "200" throws
                    // NumberFormatException.
                    return Byte.valueOf(Byte.parseByte((String) value));
                }
                break;
            case 2:
                if (value instanceof Character) {
                    return (Character) value;
                }
                if (value instanceof Number) {
                    // The int value is cut to 16 bits, so 65 gives 'A'.
                    return (char) ((Number) value).intValue();
                }
                if (value instanceof String) {
                    String s2 = (String) value;
                    return Character.valueOf(s2.length() != 0 ? s2.charAt(0) : 0);
                }
                break;
            case 3:
                if (value instanceof Number) {
                    // Narrowing keeps the low 16 bits, so 70000 becomes 4464.
                    return ((Number) value).shortValue();
                }
                if (value instanceof Character) {
                    return (short) ((Character) value).charValue();
                }
                if (value instanceof String) {
                    return Short.valueOf(Short.parseShort((String) value));
                }
                break;
            case 4:
                if (value instanceof Number) {
                    return ((Number) value).intValue();
                }
                if (value instanceof Boolean) {
                    // Only the int target accepts Boolean, mapping true to 1 and false to 0. The
                    // other numeric targets throw for Boolean.
                    return ((Boolean) value).booleanValue() ? 1 : 0;
                }
                if (value instanceof String) {
                    return Integer.valueOf(Integer.parseInt((String) value));
                }
                if (value instanceof Character) {
                    return (int) ((Character) value).charValue();
                }
                break;
            case 5:
                if (value instanceof Number) {
                    // Fractional values are truncated, so 2.9 becomes 2.
                    return Long.valueOf(((Number) value).longValue());
                }
                if (value instanceof Character) {
                    return (long) ((Character) value).charValue();
                }
                if (value instanceof String) {
                    return Long.valueOf(Long.parseLong((String) value));
                }
                break;
            case 6:
                if (value instanceof Number) {
                    return ((Number) value).floatValue();
                }
                if (value instanceof Character) {
                    return (float) ((Character) value).charValue();
                }
                if (value instanceof String) {
                    return Float.valueOf(Float.parseFloat((String) value));
                }
                break;
            case 7:
                if (value instanceof Number) {
                    return ((Number) value).doubleValue();
                }
                if (value instanceof Character) {
                    return (double) ((Character) value).charValue();
                }
                if (value instanceof String) {
                    return Double.valueOf(Double.parseDouble((String) value));
                }
                break;
            default:
                return value;
        }
        // Reached only after a branch matched no accepted source type, and that includes every
        // null value outside the default case.
        throw new ClassCastException();
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[(end - start)];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * The table is read only when coerce runs, so its place after the methods does not affect
     * class initialization.
     */
    private static short[] encodedChars = {5230, 5224, 5231, 5247, 6298, 6278, 6288};
}
