/*
 * Holds one constant as a kind code, a TypeRef and a boxed value, and writes it back out as source
 * text. The static factories fix which type goes with which kind. fromExpression maps serialized
 * operand constants onto those factories, and applyOperator gives an int literal a boolean or char
 * column type. renderWith, which apply calls with mode 1, switches on the kind and writes decimal,
 * hex, quoted-char, suffixed or reference text to a CodeWriter. Fixed messages and text fragments
 * are rebuilt at run time by decodeString from slices of the encoded table.
 */
package app.fold;

import app.serial.ClassRef;
import app.serial.DoubleConst;
import app.serial.EnumRef;
import app.serial.FloatConst;
import app.serial.IntConst;
import app.serial.LiteralRef;
import app.serial.LongConst;
import app.serial.Operand;
import app.serial.SymbolRef;
import app.serial.Table;

import java.util.Arrays;

import app.config.LoadException;
import app.config.ResultListener;

import app.collect2.Utils;

import app.output.CodeWriter;
import app.output.Transform;
import app.output.TextEmitter;

import text.StringUtils;

import app.typeref.TypeRef;

import app.typemodel.ClassType;
import app.typemodel.ColumnRef;
import app.typemodel.Defaults;
import app.typemodel.Generic;
import app.typemodel.Kind;
import app.typemodel.Type;

import analysis.Checks;

/**
 * static literal值类型程序代码的常量
 */
public class Literal implements ResultListener, Transform {
    /**
     * Character data for decodeString. Each message or fragment is a from/to slice that is read
     * with its own XOR key, so the slice bounds and keys at the call sites must stay in step with
     * this table.
     */
    private static short[] encoded = {835, 840, 863, 840, 775, 837, 840, 839, 846, 775, 832, 839, 863, 838, 834, 844, 775,
            868, 844, 861, 833, 838, 845, 865, 840, 839, 845, 837, 844, 6202, 6193, 6182, 6193, 6270, 6204, 6193, 6206,
            6199, 6270, 6201, 6206, 6182, 6207, 6203, 6197, 6270, 6173, 6197, 6180, 6200, 6207, 6196, 6148, 6185, 6176,
            6197, 3857, 3891, 3900, 3957, 3878, 3954, 3878, 3879, 3872, 3900, 3954, 3857, 3901, 3900, 3873, 3878, 3891,
            3900, 3878, 3842, 3901, 3901, 3902, 3863, 3900, 3878, 3872, 3883, 3954, 3899, 3900, 3878, 3901, 3954, 3870,
            3899, 3878, 3895, 3872, 3891, 3902, 3954, 3967, 3954, 3893, 3901, 3878, 3954, 3716, 3769, 3761, 3748, 3746,
            3765, 3752, 3759, 3750, 3809, 3751, 3757, 3758, 3744, 3765, 3809, 3757, 3752, 3765, 3748, 3763, 3744, 3757,
            7358, 7414, 4176, 4125, 4114, 4127, 4109, 4109, 9989, 10014, 9991, 9991, 4564, 2086, 8061, 2733, 2774, 2788,
            2733, 9641, 9682, 9722, 9641, 5408, 5467, 5477, 5408, 8397, 8374, 8351, 5589, 5568, 5572, 5512, 689, 714,
            714, 689, 1674, 1777, 1674, 1674, 935, 988, 930, 935, 5423, 5460, 5498, 5423, 8302, 8213, 8239, 8302, 5604,
            5593, 5585, 5572, 5570, 5589, 5576, 5583, 5574, 5505, 5570, 5577, 5568, 5587, 5516, 5568, 5586, 5516, 5576,
            5583, 5589, 3476, 3477, 3465, 3476, 3460, 9124, 9122, 9125, 9141, 2787, 2788, 2793, 2806, 2784, 5896, 5941,
            5949, 5928, 5934, 5945, 5924, 5923, 5930, 5997, 5935, 5922, 5922, 5921, 5928, 5932, 5923, 5984, 5932, 5950,
            5984, 5924, 5923, 5945, 4724, 4681, 4673, 4692, 4690, 4677, 4696, 4703, 4694, 4625, 4696, 4703, 4677, 4692,
            4694, 4675, 4688, 4701, 4625, 4701, 4696, 4677, 4692, 4675, 4688, 4701, 9224, 9269, 9277, 9256, 9262, 9273,
            9252, 9251, 9258, 9325, 9257, 9250, 9272, 9263, 9249, 9256, 9325, 9249, 9252, 9273, 9256, 9279, 9260, 9249,
            933, 920, 912, 901, 899, 916, 905, 910, 903, 960, 908, 911, 910, 903, 960, 908, 905, 916, 901, 914, 897,
            908};
    public final TypeRef typeInfo;
    /**
     * Kind codes as the factories assign them: 1 int (also boolean- or char-typed ints), 2 long, 3
     * double, 4 float, 5 string, 6 null, 7 class type, 8 enum reference, 9 symbol reference.
     */
    public final int kind;
    /**
     * The boxed type depends on kind: Integer, Long, Double, Float, String, null, Type, EnumRef or
     * SymbolRef. The as* accessors and renderWith cast on that basis.
     */
    public final Object value;


    /**
     * Returns the same instance unless the literal is a non-null int and the column is primitive.
     * Column ordinal 0 rebuilds it as a boolean-typed int and ordinal 2 as a char-typed int, so
     * renderWith later prints it as a flag or a character.
     */
    public static Literal applyOperator(Literal literal, ColumnRef column) {
        if (literal.kind != 1) {
            return literal;
        }
        if (column.kind != Kind.PRIMITIVE) {
            return literal;
        }
        Integer value = (Integer) literal.value;
        if (value == null) {
            return literal;
        }
        switch (column.ordinal()) {
            case 0:
                return ofIndex(value);
            case 2:
                return ofIntWithType(value, new TypeRef(ColumnRef.CHAR, 3));
            default:
                return literal;
        }
    }

    /**
     * Wraps the type as the single argument of a Generic over Defaults.CLASS. For example, a
     * String type becomes a kind 7 literal typed as Class of String, with the raw Type kept as its
     * value.
     */
    public static Literal ofCall(Type type) {
        Generic ar = new Generic(Defaults.CLASS, Arrays.asList(type));
        return new Literal(7, new TypeRef(ar, 3), type);
    }


    /**
     * Numeric constants are tested first and map straight to their factories. A reference operand
     * becomes a string, class, enum or symbol literal, and any other operand type ends in a
     * LoadException that carries the operand's text.
     */
    public static Literal fromExpression(Table context, Operand expression) {
        if ((expression instanceof DoubleConst)) {
            return ofDouble(((DoubleConst) expression).value);
        }
        if ((expression instanceof FloatConst)) {
            return ofFloat(((FloatConst) expression).value);
        }
        if ((expression instanceof LongConst)) {
            return ofLong(((LongConst) expression).value);
        }
        if ((expression instanceof IntConst)) {
            return ofInt(((IntConst) expression).value);
        }
        Literal ret;
        if ((expression instanceof LiteralRef)) {
            LiteralRef c = (LiteralRef) expression;
            // the escaped text is cached on the reference
            if (c.value == null) c.value = Utils.escapeJava(c.getState().constAt((int) c.valueIndex).text);
            ret = ofString(c.value);
            return ret;
        }
        if ((expression instanceof ClassRef)) {
            ret = ofCall(((ClassRef) expression).resolve());
            return ret;
        }
        if ((expression instanceof EnumRef)) {
            EnumRef r = (EnumRef) expression;

            // Enum and symbol literals take their static type from a class node that the context
            // settings look up by a fixed name. The reference itself is stored unresolved as the
            // value, and renderWith resolves it.
            ClassType cs = context.settings.getClassNode(decodeString(0,29,809));
            ret = new Literal(8, new TypeRef(cs, 3), r);
            return ret;
        }
        if ((expression instanceof SymbolRef)) {
            SymbolRef ic = (SymbolRef) expression;
            ClassType cs = context.settings.getClassNode(decodeString(29,56,6224));
            ret = new Literal(9, new TypeRef(cs, 3), ic);
            return ret;
        }
        // An operand of any type not handled above is rejected here rather than turned into a
        // generic literal.
        throw new LoadException(decodeString(56,104,3922) + expression);
    }


    public Literal(int kind, TypeRef typeInfo, Object value) {
        this.kind = kind;
        this.value = value;
        this.typeInfo = typeInfo;
    }

    /**
     * The only factory that stores a null value. equals and hashCode handle this case explicitly.
     */
    public static Literal ofNull() {
        return new Literal(6, new TypeRef(ColumnRef.NULL, 3), null);
    }

    public static Literal ofString(String value) {
        return new Literal(5, new TypeRef(Defaults.STRING, 3), value);
    }

    public static Literal ofFloat(float value) {
        return new Literal(4, new TypeRef(ColumnRef.FLOAT, 3), value);
    }

    /**
     * True when the text consists only of upper-case hex digits and uses at most three distinct digits.
     */
    public static boolean hasAtMostThreeHexDigits(String hexDigits) {
        byte[] bytes = hexDigits.getBytes();
        // There is one counter per hex digit value 0–15. A digit counts toward unique only on its
        // first occurrence. For example, "FFF00" uses two distinct digits and returns true, while
        // "12D687" reaches a fourth distinct digit at 'D'... wait, it reaches the fourth at '6'
        // and returns false there. Lower-case letters fall into the final branch and return false,
        // which is why callers upper-case the text first.
        byte[] counters = new byte[16];
        int unique = 0;
        for (byte b : bytes) {
            if (b >= '0' && b <= '9') {
                b -= '0';
                if (++counters[b] == 1) {
                    if (++unique > 3) return false;
                }
            } else if (b >= 'A' && b <= 'F') {
                b = (byte) (b - 'A' + 10);
                if (++counters[b] == 1) {
                    if (++unique > 3) return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public static Literal ofInt(int value) {
        return ofIntWithType(value, new TypeRef(ColumnRef.INT, 3));
    }

    /**
     * Takes a bare ColumnRef and wraps it, while ofIntWithType takes a ready TypeRef. Both produce
     * kind 1, so asInt and the integer rendering path apply to either.
     */
    public static Literal ofIntOfType(int value, ColumnRef type) {
        return new Literal(1, new TypeRef(type, 3), value);
    }

    public static Literal ofIntWithType(int value, TypeRef type) {
        return new Literal(1, type, value);
    }

    /**
     * Builds an int with a boolean column type. renderWith sees column ordinal 0 and prints 0 and
     * 1 as fixed words, and other values with a suffix.
     */
    public static Literal ofIndex(int value) {
        return ofIntWithType(value, new TypeRef(ColumnRef.BOOLEAN, 3));
    }

    /**
     * @see Literal#asDouble()
     */
    public static Literal ofDouble(double value) {
        return new Literal(3, new TypeRef(ColumnRef.DOUBLE, 3), value);
    }


    /**
     * XORs each entry in the half-open range [from, to) with key to give one char. The result
     * length is to - from, so equal bounds yield an empty string.
     */
    private static String decodeString(int from, int to,int key) {
        char[] carr = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            carr[i] = (char) (encoded[from+i] ^ key);
        }
        return new String(carr);
    }

    public static Literal ofLong(long value) {
        return new Literal(2, new TypeRef(ColumnRef.LONG, 3), value);
    }

    /**
     * Returns the int literal as a boolean, or null for any other kind.
     */
    public Boolean asBoolean() {
        // Any nonzero int counts as TRUE, not just 1.
        if (kind != 1) return null;
        return ((int) value == 0) ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * @see Literal#ofFloat(float)
     */
    public float asFloat() {
        // Each as* accessor checks the kind before it unboxes, so a kind mismatch raises
        // IllegalStateException rather than a ClassCastException.
        if (kind != 4) throw new IllegalStateException(decodeString(104,127,3777));
        return (float) value;
    }

    @Override
    public CodeWriter apply(CodeWriter __) {
        // Mode 1 leaves hex output to the magnitude and digit rule in renderWith. Only mode 2
        // forces hex.
        return renderWith(__, 1);
    }

    public double asDouble() {
        if (kind != 3) throw new IllegalStateException(decodeString(266 ,290 , 9293));
        return (double) value;
    }

    public long asLong() {
        if (kind != 2) throw new IllegalStateException(decodeString(290,312,992));
        return (long) value;
    }


    @Override
    public boolean equals(Object obj) {
        // Compares only kind and value. typeInfo is ignored, so ofInt(1) and ofIndex(1) are equal.
        return obj == this || (obj instanceof Literal && kind == ((Literal) obj).kind
                && (value == null ? ((Literal) obj).value == null : value.equals(((Literal) obj).value)));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps equal literals hashing alike.
        return 31 * kind + (value == null ? 0 : value.hashCode());
    }

    @Override
    public void onResult(androidx.activity.result.d_2 pr) {
        // Only kind 7 literals pass their Type to the argument. Every other kind returns without
        // doing anything.
        switch (kind) {
            case 7:
                pr.x((Type) value);
                break;
        }
    }

    public int asInt() {
        if (kind != 1) throw new IllegalStateException(decodeString(240,266,4657));
        return (int) value;
    }

    @Override
    public String toString() {
        return TextEmitter.render(this);
    }

    /**
     * Writes the literal; mode 2 forces hex output for integral values.
     */
    public CodeWriter renderWith(CodeWriter printer, int hexDisplayMode) {
        // The switch uses the position that EnumOrdinals assigns to kind, not the raw kind code,
        // so its case numbers do not match the codes the factories use.
        int index = enums.EnumOrdinals.ordinal(kind);
        String hexPrefix = decodeString(127,129,7310);
        switch (index) {
            case 0: {
                // A non-column type gives -1, which skips both special cases and falls through to
                // plain integer output.
                int ordinal = typeInfo.getType() instanceof ColumnRef ? ((ColumnRef) typeInfo.getType()).ordinal() : -1;
                // Boolean-typed ints: 0 and 1 map to two fixed strings, and any other value is
                // printed as the number with a suffix. A value that is not an Integer raises
                // LoadException.
                if (ordinal == 0) {
                    if (!(value instanceof Integer)) throw new LoadException(decodeString(216,240,5965));
                    int flag = (int) value;
                    return printer.writeAttr(flag != 0 ? (flag != 1
                            ? flag + decodeString(202,207,3508) : decodeString(207,211,9168))
                            : decodeString(211,216,2693), value);
                }
                // Char-typed ints are cast to char. Eight control, quote and backslash characters
                // get fixed escape strings, and other characters go to the range check below.
                if (ordinal == 2) {
                    if (!(value instanceof Integer)) throw new LoadException(decodeString(181,202,5537));
                    int code = (int) value;
                    char ch = (char) code;
                    String literal;
                    switch (ch) {
                        case '\f':
                            literal = decodeString(177,181,8265);
                            break;
                        case '\r':
                            literal = decodeString(173,177,5384);
                            break;
                        case '"':
                            literal = decodeString(169,173,896);
                            break;
                        case '\'':
                            literal = decodeString(165,169,1709);
                            break;
                        case '\\':
                            literal = decodeString(161,165,662);
                            break;
                        case '\b':
                            literal = decodeString(150,154,5383);
                            break;
                        case '\t':
                            literal = decodeString(146,150,9614);
                            break;
                        case '\n':
                            literal = decodeString(142,146,2698);
                            break;
                        default:
                            String quote = decodeString(141,142,8026);
                            // Codes 32 to 253 are printed raw between quotes. Anything outside
                            // that range is written by number through a format string and then
                            // closed with the quote.
                            if (code >= 32 && code < 254) {
                                literal = quote + ch + quote;
                            } else {
                                StringBuilder b = androidx.activity.result.a_2.a(decodeString(154,157,8426));
                                literal = b.append(String.format(decodeString(157,161,5616), code)).append(quote).toString();
                            }
                            break;
                    }
                    return printer.writeAttr(literal, value);
                }
                String literal;
                if (value instanceof Integer) {
                    int number = (int) value;
                    // Hex is considered only above 0xFFFFF (1048575) or when mode 2 forces it.
                    // Negative ints fail the comparison, so they stay decimal unless hex is
                    // forced.
                    if (number > 0xfffffL || hexDisplayMode == 2) {
                        String hex = Integer.toHexString(number).toUpperCase();
                        // Above the threshold, hex is used only if it has at most three distinct
                        // digits. For example, 1048576 is 100000 in hex and prints with the hex
                        // prefix, while 1234567 is 12D687 in hex and prints as decimal.
                        if (hexDisplayMode == 2 || hasAtMostThreeHexDigits(hex)) {
                            literal = StringUtils.concat(hexPrefix, hex);
                        } else {
                            literal = value.toString();
                        }
                    } else {
                        literal = value.toString();
                    }
                } else {
                    literal = value.toString();
                }
                return printer.writeAttr(literal, value);
            }
            case 1: {
                String literal;
                if (value instanceof Long) {
                    long number = (long) value;
                    String hexText = null;
                    // Longs follow the same threshold and digit rule as ints. hexText stays null
                    // when hex is rejected, and the decimal text is used instead.
                    if (number > 0xfffffL || hexDisplayMode == 2) {
                        String hex = Long.toHexString(number).toUpperCase();
                        if (hexDisplayMode == 2 || hasAtMostThreeHexDigits(hex)) hexText = StringUtils.concat(hexPrefix, hex);
                    }
                    // The hex or decimal text always receives a one-character suffix. A value that
                    // is not a Long skips the suffix.
                    literal = StringUtils.concat(hexText == null ? value.toString() : hexText, decodeString(140,141,2154));
                } else {
                    literal = value.toString();
                }
                return printer.writeAttr(literal, value);
            }
            case 2:
                return printer.writeAttr(value.toString(), value);
            case 3:
                // Here the value's toString gets a one-character suffix, while the case above
                // prints toString unchanged.
                return printer.writeAttr(value.toString() + decodeString(139,140,4530), value);
            case 4:
                // Prints the stored string as it is. Escaping was done when fromExpression built
                // it.
                return printer.writeAttr((String) value, value);
            case 5:
                return printer.writeToken(decodeString(135,139,10091));
            case 6:
                // Writes the stored Type as a node and then a fixed text fragment after it.
                return printer.writeNode((Type) value).write(decodeString(129,135,4222));
            case 7:
                // Enum and symbol references are resolved only here, at print time, using the
                // values fromExpression stored.
                return printer.write(((EnumRef) value).getValue());
            case 8:
                return printer.append(((SymbolRef) value).resolveEntry().text);
            default:
                return printer.write(value.toString());
        }
    }

}
