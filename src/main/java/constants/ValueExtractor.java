/*
 * Static helpers take a ClassType that must be a ConstantNode and read its Literal. unwrap does
 * the type check, and extractValue and extractResult build on it by testing the literal's kind
 * before casting its value. Error messages are decoded from slices of a private short table, each
 * slice with its own XOR key.
 */
package constants;

import analysis.Checks;

import app.config.LoadException;

import app.expr.ConstantNode;

import app.fold.Literal;

import app.model.ClassType;

import app.serial.EnumRef;
import app.serial.SignatureParser;
import app.serial.SymbolRef;
import app.serial.Utf8Entry;

import app.typemodel.Expression;

public class ValueExtractor {
    /**
     * Extracts the enum value from a ConstantNode.
     */
    public static EnumRef extractValue(ClassType holder) {
        Literal constant = unwrap(holder);
        // The kind check comes before the cast, so a literal of any other kind fails with
        // IllegalArgumentException rather than ClassCastException.
        if (constant.kind != 8) {
            throw new IllegalArgumentException(decodeString(0, 23, 1956));
        }
        return (EnumRef) constant.value;
    }

    /** Extracts the result type from the constant. */
    public static Expression extractResult(ClassType arg) {
        Literal constant = unwrap(arg);
        // The switch uses the ordinal that EnumOrdinals maps from the raw kind, not the kind
        // itself; any ordinal other than 7 or 8 throws LoadException.
        switch (enums.EnumOrdinals.ordinal(constant.kind)) {
            case 7:
                // extractValue checks the raw kind again and requires 8, so this branch returns a
                // type only when ordinal 7 comes from kind 8.
                return extractValue(arg).getClassRef().resolve();
            case 8:
                Literal c = unwrap(arg);
                // In this branch the raw kind must be 9 before its value is cast to SymbolRef.
                if (c.kind != 9) {
                    throw new IllegalArgumentException(decodeString(23, 44, 610));
                }
                SymbolRef funcRef = (SymbolRef) c.value;
                Utf8Entry entry = funcRef.resolveEntry();
                // The method signature is parsed from the resolved entry's text together with
                // funcRef's state; every other argument is a fixed constant.
                return SignatureParser.parseMethodSignature(null, null, null, null, false, 1, entry, funcRef.getState(),
                        false, false, null, entry.text);
            default:
                throw new LoadException(decodeString(44, 91, 7650));
        }
    }

    /**
     * Extracts the literal value from a ConstantNode.
     */
    public static Literal unwrap(ClassType holder) {
        // Any other ClassType, null included, is rejected here, so both extract methods throw
        // before reading a value.
        if (!(holder instanceof ConstantNode)) {
            throw new IllegalArgumentException(decodeString(91, 108, 5093));
        }
        return ((ConstantNode) holder).value;
    }

    private static short[] encodedData = {2017, 2012, 2004, 1985, 1991, 2000, 1997, 1994, 1987, 1924, 1993, 1985,
            2000, 1996, 1995, 1984, 1924, 1996, 1989, 1994, 1984, 1992, 1985, 551, 538, 530, 519, 513, 534, 523, 524,
            517, 578, 527, 519, 534, 522, 525, 518, 578, 534, 539, 530, 519, 7585, 7555, 7564, 7621, 7574, 7618, 7575,
            7564, 7558, 7559, 7568, 7569, 7574, 7555, 7564, 7558, 7618, 7574, 7562, 7563, 7569, 7618, 7566, 7555, 7567,
            7552, 7558, 7555, 7618, 7631, 7618, 7558, 7563, 7569, 7555, 7552, 7566, 7559, 7618, 7566, 7555, 7567, 7552,
            7558, 7555, 7569, 7628, 5024, 5021, 5013, 4992, 4998, 5009, 5004, 5003, 4994, 5061, 5001, 5004, 5009, 4992,
            5015, 4996, 5001};
    /**
     * Messages use consecutive slices 0–23, 23–44, 44–91 and 91–108, so adding a message means
     * appending to encodedData and passing its new bounds and key.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedData[start + i] ^ key);
        }
        return new String(chars);
    }
}
