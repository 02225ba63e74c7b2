/*
 * Models a single text token as a node that every sink receives through visitKeyword. Static
 * fields supply the tokens: OP_1 to OP_29 each decode one to five chars from the shared table, and
 * the named constants hold literal punctuation and spacing. Because Instr keeps Object's equals,
 * two constants with equal text are still different objects.
 */
package app.ast;

import androidx.appcompat.widget.x_2;

/**
 * Node holding a text value, with predefined shared instances.
 */
public class Instr implements Action {
    /**
     * Entries 0 to 57 feed the OP_ constants in order, each range starting where the previous one
     * ended; entries 58 to 70 feed toString. Inserting an entry shifts every later range.
     */
    private static short[] encoded = {
            3694, 4443, 4225, 1406, 1406, 7680, 7692, 4571, 11042, 11044, 837, 835, 837, 835, 11181,
            11173, 11190, 11190, 11172, 4673, 4679, 4292, 1447, 1310, 1311, 5727, 8134, 11296, 5419, 5428, 7498, 5771,
            5773, 5771, 2822, 2827, 2840, 2822, 7354, 7328, 7354, 4198, 4219, 4198, 3578, 3557, 3578, 6375, 6383, 3075,
            4145, 4138, 6111, 6111, 6111, 6097, 2063, 8081, 24335, 24382, 24355, 24367, 24335, 24372, 24368, 24382,
            24373, 24352, 24444, 18737, 18795
    };
    /**
     * encoded is declared above these fields, so it is already filled when their initializers call
     * decode; moving it below them would make decode read a null array during class setup.
     */
    public static final Instr OP_1 = new Instr(decode(0, 1, 3630));
    public static final Instr OP_2 = new Instr(decode(1, 2, 4471));
    public static final Instr OP_3 = new Instr(decode(2, 3, 4283));
    /**
     * OP_4 reads entries 3 and 4 with key 1348, giving two chars; the second argument is an end
     * index, not a count.
     */
    public static final Instr OP_4 = new Instr(decode(3, 5, 1348));
    public static final Instr OP_5 = new Instr(decode(5, 7, 7724));
    public static final Instr OP_6 = new Instr(decode(7, 8, 4597));
    public static final Instr OP_7 = new Instr(decode(8, 10, 11129));
    public static final Instr OP_8 = new Instr(decode(10, 14, 798));
    public static final Instr OP_9 = new Instr(decode(14, 19, 11149));
    public static final Instr OP_10 = new Instr(decode(19, 21, 4666));
    public static final Instr OP_11 = new Instr(decode(21, 22, 4332));
    public static final Instr OP_12 = new Instr(decode(22, 23, 1422));
    public static final Instr OP_13 = new Instr(decode(23, 25, 1334));
    public static final Instr OP_14 = new Instr(decode(25, 26, 5731));
    public static final Instr OP_15 = new Instr(decode(26, 27, 8184));
    public static final Instr OP_16 = new Instr(decode(27, 28, 11295));
    public static final Instr OP_17 = new Instr(decode(28, 30, 5396));
    public static final Instr OP_18 = new Instr(decode(30, 31, 7530));
    public static final Instr OP_19 = new Instr(decode(31, 34, 5803));
    public static final Instr OP_20 = new Instr(decode(34, 38, 2854));
    public static final Instr OP_21 = new Instr(decode(38, 41, 7322));
    public static final Instr OP_22 = new Instr(decode(41, 44, 4166));
    public static final Instr OP_23 = new Instr(decode(44, 47, 3546));
    public static final Instr OP_24 = new Instr(decode(47, 49, 6343));
    public static final Instr OP_25 = new Instr(decode(49, 50, 3128));
    public static final Instr OP_26 = new Instr(decode(50, 52, 4106));
    public static final Instr OP_27 = new Instr(decode(52, 56, 6129));
    public static final Instr OP_28 = new Instr(decode(56, 57, 2163));
    public static final Instr OP_29 = new Instr(decode(57, 58, 8112));
    /*
     * The tokens the writers name by meaning (the OP_ constants above stay as they are).
     */
    public static final Instr SPACE = new Instr(" ");
    /**
     * BIND, ASSIGN and ALTERNATIVE carry a space on each side and SEPARATOR and COMMA_SPACE a
     * trailing one, unlike END and COMMA.
     */
    public static final Instr END = new Instr(";");
    public static final Instr SEPARATOR = new Instr("; ");
    public static final Instr COMMA = new Instr(",");
    public static final Instr DOT = new Instr(".");
    public static final Instr COLON = new Instr(":");
    public static final Instr END_TOKEN = new Instr("::");
    public static final Instr BIND = new Instr(" : ");
    public static final Instr ASSIGN = new Instr(" = ");
    public static final Instr ALTERNATIVE = new Instr(" | ");
    public static final Instr QUESTION = new Instr("?");
    public static final Instr NOT_OP = new Instr("!");
    public static final Instr AT_SIGN = new Instr("@");
    public static final Instr OPEN_PAREN = new Instr("(");
    public static final Instr OPEN = new Instr(" (");
    public static final Instr CLOSE_PAREN = new Instr(")");
    // The brackets of a call's explicit type arguments (ExpressionCompiler: receiver.<T>name()).
    public static final Instr OPEN_BRACKET = new Instr("<");
    public static final Instr CLOSE_BRACKET = new Instr(">");
    /**
     * EMPTY_ARGS and EMPTY_BLOCK emit a bracket pair as one token rather than two.
     */
    public static final Instr EMPTY_ARGS = new Instr("()");
    public static final Instr EMPTY_BLOCK = new Instr("{}");
    /**
     * OPEN_WRAP and CLOSE_WRAP hold the same text as OPEN_BRACKET and CLOSE_BRACKET but are
     * separate objects, so an identity test can tell the two uses apart.
     */
    public static final Instr OPEN_WRAP = new Instr("<");
    public static final Instr CLOSE_WRAP = new Instr(">");
    public static final Instr VARARGS_MARK = new Instr("...");
    public static final Instr COMMA_SPACE = new Instr(", ");
    public final String text;

    public Instr(final String text) {
        this.text = text;
    }

    @Override
    public void accept(final Sink sink) {
        sink.visitKeyword(this);
    }

    @Override
    public String toString() {
        // The 11-char prefix comes from entries 58 to 68 and the 2-char tail from entries 69 and
        // 70.
        return x_2.a(androidx.activity.result.a_2.a(decode(58, 69, 24411)), text, decode(69, 71, 18710));
    }

    private static String decode(final int offset, final int length, final int scale) {
        final char[] chars = new char[length - offset];
        for (int i = 0; i < length - offset; ++i) {
            chars[i] = (char)((encoded[offset + i]) ^ scale);
        }
        return new String(chars);
    }
}
