/*
 * Central set of child-slot keys and Tokens shared by the node classes, which store and read
 * children by passing these keys to appendChild, setChildOfType, firstChildOfType and
 * TypedChildren. Each TokenType gets a name decoded from one slice of encodedChars, the node class
 * it holds, and a default object or null. Each Token gets a decoded text and an integer of 4, 2 or
 * 1. The slices run end to end from 0 to 330 and cover all 330 table entries. Because static
 * fields initialize top to bottom, encodedChars must stay first, while decode, being a method, can
 * sit anywhere.
 */
package ast;

import html.select.TokenType;

public final class Terms {
    private static short[] encodedChars = {
        (short) 1810, (short) 1855, (short) 1846, (short) 1827, (short) 8181, 
        (short) 8150, (short) 8132, (short) 8146, (short) 8163, (short) 8142, 
        (short) 8135, (short) 8146, (short) 1077, (short) 1041, (short) 1036, 
        (short) 1040, (short) 1049, (short) 1041, (short) 1049, (short) 1042, 
        (short) 1032, (short) 1049, (short) 1048, (short) 1077, (short) 1042, 
        (short) 1032, (short) 1049, (short) 1038, (short) 1050, (short) 1053, 
        (short) 1055, (short) 1049, (short) 10300, (short) 10257, (short) 10264, 
        (short) 10253, (short) 10281, (short) 10266, (short) 10255, (short) 10269, 
        (short) 10245, (short) 10253, (short) 10246, (short) 10268, (short) 525, 
        (short) 560, (short) 572, (short) 557, (short) 550, (short) 556, (short) 571, 
        (short) 522, (short) 551, (short) 573, (short) 550, (short) 556, (short) 11684, 
        (short) 11650, (short) 11655, (short) 11666, (short) 11653, (short) 11701, 
        (short) 11672, (short) 11650, (short) 11673, (short) 11667, (short) 5255, 
        (short) 5290, (short) 5283, (short) 5302, (short) 5251, (short) 5298, 
        (short) 5281, (short) 5298, (short) 5310, (short) 5302, (short) 5287, 
        (short) 5302, (short) 5281, (short) 10721, (short) 10706, (short) 10695, 
        (short) 10709, (short) 10701, (short) 10693, (short) 10702, (short) 10708, 
        (short) 932, (short) 917, (short) 902, (short) 917, (short) 921, (short) 913, 
        (short) 896, (short) 913, (short) 902, (short) 5812, (short) 5769, (short) 5761, 
        (short) 5763, (short) 5780, (short) 5762, (short) 5762, (short) 5784, (short) 5790, 
        (short) 5791, (short) 10355, (short) 10310, (short) 10325, (short) 10304, 
        (short) 10306, (short) 10323, (short) 11603, (short) 11647, (short) 11646, 
        (short) 11636, (short) 11641, (short) 11620, (short) 11641, (short) 11647, 
        (short) 11646, (short) 3700, (short) 3672, (short) 3674, (short) 3674, 
        (short) 3666, (short) 3673, (short) 3651, (short) 8129, (short) 8172, 
        (short) 8175, (short) 8168, (short) 8161, (short) 7075, (short) 7054, 
        (short) 7055, (short) 7044, (short) 7070, (short) 7043, (short) 7052, 
        (short) 7043, (short) 7055, (short) 7064, (short) 6913, (short) 6953, 
        (short) 6950, (short) 6945, (short) 6944, (short) 6944, (short) 6945, 
        (short) 6944, (short) 6935, (short) 6960, (short) 6949, (short) 6960, 
        (short) 6945, (short) 6953, (short) 6945, (short) 6954, (short) 6960, 
        (short) 6292, (short) 6329, (short) 6322, (short) 6319, (short) 260, 
        (short) 299, (short) 299, (short) 298, (short) 305, (short) 292, (short) 305, 
        (short) 300, (short) 298, (short) 299, (short) 5432, (short) 5391, (short) 5404, 
        (short) 5383, (short) 5391, (short) 5388, (short) 5378, (short) 5387, 
        (short) 12197, (short) 12168, (short) 12161, (short) 12180, (short) 12220, 
        (short) 12180, (short) 12188, (short) 12179, (short) 12180, (short) 12163, 
        (short) 7065, (short) 7074, (short) 7101, (short) 7041, (short) 7080, 
        (short) 7099, (short) 7080, (short) 7073, (short) 7065, (short) 7092, 
        (short) 7101, (short) 7080, (short) 3426, (short) 3393, (short) 3405, 
        (short) 3407, (short) 3394, (short) 3450, (short) 3415, (short) 3422, 
        (short) 3403, (short) 3434, (short) 3403, (short) 3405, (short) 3394, 
        (short) 3407, (short) 3420, (short) 3407, (short) 3418, (short) 3399, 
        (short) 3393, (short) 3392, (short) 647, (short) 699, (short) 673, (short) 700, 
        (short) 676, (short) 701, (short) 647, (short) 682, (short) 675, (short) 694, 
        (short) 3347, (short) 3362, (short) 3360, (short) 3368, (short) 3362, 
        (short) 3364, (short) 3366, (short) 7226, (short) 7185, (short) 7171, 
        (short) 7224, (short) 7197, (short) 7194, (short) 7185, (short) 5470, 
        (short) 5487, (short) 5490, (short) 5502, (short) 6648, (short) 262, 
        (short) 7765, (short) 6932, (short) 4587, (short) 11209, (short) 2626, 
        (short) 5819, (short) 11966, (short) 608, (short) 4799, (short) 7426, 
        (short) 4059, (short) 4059, (short) 278, (short) 4080, (short) 4584, 
        (short) 4584, (short) 4584, (short) 12068, (short) 12069, (short) 12070, 
        (short) 12065, (short) 12085, (short) 12076, (short) 12084, (short) 6693, 
        (short) 6708, (short) 6710, (short) 6718, (short) 6708, (short) 6706, 
        (short) 6704, (short) 3781, (short) 3790, (short) 3797, (short) 3789, 
        (short) 4820, (short) 4819, (short) 4809, (short) 4824, (short) 4815, 
        (short) 4827, (short) 4828, (short) 4830, (short) 4824, (short) 7613, 
        (short) 7602, (short) 7615, (short) 7597, (short) 7597, (short) 3699, 
        (short) 3674, (short) 3677, (short) 3655, (short) 3670, (short) 3649, 
        (short) 3669, (short) 3666, (short) 3664, (short) 3670, (short) 1302, 
        (short) 1291, (short) 1287, (short) 1302, (short) 1309, (short) 1303, 
        (short) 1280, (short) 768, (short) 772, (short) 793, (short) 773, (short) 780, 
        (short) 772, (short) 780, (short) 775, (short) 797, (short) 794
    };

    /**
     * Application2 stores its argument here and Conjunction its head. ExprNode.NULL_NODE3 is the
     * third argument of every ExprNode key in this class.
     */
    public static final TokenType<ExprNode> NAME_KEY = new TokenType<>(decode(0, 4, 1862), ExprNode.class, ExprNode.NULL_NODE3);
    public static final TokenType<ExprNode> ALIAS_KEY = new TokenType<>(decode(4, 12, 8119), ExprNode.class, ExprNode.NULL_NODE3);
    public static final TokenType<ExprNode> GROUP_KEY = new TokenType<>(decode(12, 32, 1148), ExprNode.class, ExprNode.NULL_NODE3);
    /**
     * Parameterized keeps its parameters in this slot, in the order they were appended.
     */
    public static final TokenType<ExprNode> ARG_KEY = new TokenType<>(decode(32, 44, 10344), ExprNode.class, ExprNode.NULL_NODE3);
    public static final TokenType<ExprNode> OPTION_KEY = new TokenType<>(decode(44, 56, 584), ExprNode.class, ExprNode.NULL_NODE3);
    public static final TokenType<ExprNode> FLAG_KEY = new TokenType<>(decode(56, 66, 11767), ExprNode.class, ExprNode.NULL_NODE3);
    /**
     * This slot is Equality's left list. This key, ELEM_KEY, NODE_KEY, SLOT_KEY, MARK_KEY,
     * SUFFIX_KEY and LIST_KEY are the seven keys given null rather than an object as the third
     * argument.
     */
    public static final TokenType<NameNode2> QUERY_KEY = new TokenType<>(decode(66, 79, 5331), NameNode2.class, null);
    /**
     * Holds Call's arguments and Conjunction's condition list. Every Condition key here, like both
     * of Conditional's own keys, passes Condition.TRUE_CONDITION as its third argument.
     */
    public static final TokenType<Condition> ITEM_KEY = new TokenType<>(decode(79, 87, 10656), Condition.class, Condition.TRUE_CONDITION);
    /**
     * This slot is Equality's right list, which it compares against a TypeNode's params.
     */
    public static final TokenType<ValueTerm> ELEM_KEY = new TokenType<>(decode(87, 96, 1012), ValueTerm.class, null);
    /**
     * Group uses this key for its list of children and Application2 for its single function child,
     * so one key serves both a list and a single-child slot.
     */
    public static final TokenType<Condition> LEFT_KEY = new TokenType<>(decode(96, 106, 5873), Condition.class, Condition.TRUE_CONDITION);
    /**
     * This slot holds Call's callee; Conditional declares its own, separate RIGHT_KEY.
     */
    public static final TokenType<Condition> RIGHT_KEY = new TokenType<>(decode(106, 112, 10279), Condition.class, Condition.TRUE_CONDITION);
    /**
     * Conditional.LEFT_KEY refers to this same object, so it holds a conditional's first part.
     */
    public static final TokenType<Condition> ALT_KEY = new TokenType<>(decode(112, 121, 11536), Condition.class, Condition.TRUE_CONDITION);
    public static final TokenType<NodeTerm> NODE_KEY = new TokenType<>(decode(121, 128, 3639), NodeTerm.class, null);
    public static final TokenType<NameExpr> HEAD_KEY = new TokenType<>(decode(128, 133, 8077), NameExpr.class, NameExpr.EMPTY);
    /**
     * Parameterized stores its name here. HEAD_KEY has the same class and third argument but is a
     * separate object with a different decoded name.
     */
    public static final TokenType<NameExpr> TAIL_KEY = new TokenType<>(decode(133, 143, 7146), NameExpr.class, NameExpr.EMPTY);
    /**
     * This key holds any Node, with Node.NULL_NODE as its third argument.
     */
    public static final TokenType<Node> PREDICATE_KEY = new TokenType<>(decode(143, 160, 6980), Node.class, Node.NULL_NODE);
    /**
     * Equality reads its tail from this slot and matches it against a TypeNode's bounds.
     */
    public static final TokenType<CompoundSelector> TYPE_KEY = new TokenType<>(decode(160, 164, 6358), CompoundSelector.class, CompoundSelector.EMPTY);
    public static final TokenType<BinaryNode> SLOT_KEY = new TokenType<>(decode(164, 174, 325), BinaryNode.class, null);
    public static final TokenType<NamedTerm> SCOPE_KEY = new TokenType<>(decode(174, 182, 5486), NamedTerm.class, NamedTerm.NULL);
    public static final TokenType<Clause> MARK_KEY = new TokenType<>(decode(182, 192, 12273), Clause.class, null);
    /**
     * FIRST_KEY and SECOND_KEY both pass Attribute.SENTINEL but are separate objects built from
     * different slices.
     */
    public static final TokenType<Attribute> FIRST_KEY = new TokenType<>(decode(192, 204, 7117), Attribute.class, Attribute.SENTINEL);
    public static final TokenType<Attribute> SECOND_KEY = new TokenType<>(decode(204, 224, 3374), Attribute.class, Attribute.SENTINEL);
    /**
     * This is a different key from NAME_KEY, though both hold ExprNode.
     */
    public static final TokenType<ExprNode> NAME2_KEY = new TokenType<>(decode(224, 234, 723), ExprNode.class, ExprNode.NULL_NODE3);
    public static final TokenType<PathTerm> RANGE_KEY = new TokenType<>(decode(234, 241, 3395), PathTerm.class, PathTerm.NULL);
    public static final TokenType<BaseExpr> SUFFIX_KEY = new TokenType<>(decode(241, 248, 7284), BaseExpr.class, null);
    /**
     * The last key's slice ends at entry 252, exactly where the first Token's slice begins.
     */
    public static final TokenType<TrueNode> LIST_KEY = new TokenType<>(decode(248, 252, 5386), TrueNode.class, null);

    // Decodes an XOR-masked slice of the character table.
    private static String decode(int start, int end, int xorKey) {
        // Each output char is the table entry at start+i XORed with xorKey. An end below start
        // throws NegativeArraySizeException, and an end past 330 throws
        // ArrayIndexOutOfBoundsException.
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char)(encodedChars[start + i] ^ xorKey);
        }
        return new String(decoded);
    }
    /**
     * Tokens A to L each take one table entry and the integer 4.
     */
    public static final Token TOKEN_A = new Token(decode(252, 253, 6608), 4);
    public static final Token TOKEN_B = new Token(decode(253, 254, 303), 4);
    public static final Token TOKEN_C = new Token(decode(254, 255, 7694), 4);
    public static final Token TOKEN_D = new Token(decode(255, 256, 6985), 4);
    public static final Token TOKEN_E = new Token(decode(256, 257, 4496), 4);
    public static final Token TOKEN_F = new Token(decode(257, 258, 11188), 4);
    public static final Token TOKEN_G = new Token(decode(258, 259, 2686), 4);
    public static final Token TOKEN_H = new Token(decode(259, 260, 5765), 4);
    public static final Token TOKEN_I = new Token(decode(260, 261, 11922), 4);
    public static final Token TOKEN_J = new Token(decode(261, 262, 590), 4);
    public static final Token TOKEN_K = new Token(decode(262, 263, 4740), 4);
    public static final Token TOKEN_L = new Token(decode(263, 264, 7480), 4);

    static {
        // Created but not stored in a field.
        new Token(decode(264, 266, 4065), 4);
    }

    /**
     * M and N take one entry each with 2, O takes three entries with 4, and P to W take between
     * four and ten entries each with 1.
     */
    public static final Token TOKEN_M = new Token(decode(266, 267, 299), 2);
    public static final Token TOKEN_N = new Token(decode(267, 268, 3980), 2);
    public static final Token TOKEN_O = new Token(decode(268, 271, 4550), 4);
    public static final Token TOKEN_P = new Token(decode(271, 278, 12096), 1);
    public static final Token TOKEN_Q = new Token(decode(278, 285, 6741), 1);
    public static final Token TOKEN_R = new Token(decode(285, 289, 3744), 1);
    public static final Token TOKEN_S = new Token(decode(289, 298, 4797), 1);
    public static final Token TOKEN_T = new Token(decode(298, 303, 7646), 1);
    public static final Token TOKEN_U = new Token(decode(303, 313, 3635), 1);
    public static final Token TOKEN_V = new Token(decode(313, 320, 1395), 1);
    public static final Token TOKEN_W = new Token(decode(320, 330, 873), 1);

}
