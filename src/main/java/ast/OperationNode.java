/*
 * A binary condition that stores its left and right operands as children under key types shared
 * with MapNode, along with an int operation code. Matching requires another OperationNode that is
 * not top-level, whose code agrees, and whose operands match recursively. operationKind translates
 * Operator ordinals into these codes. Thirteen operator tokens are decoded from the table at class
 * load.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Objects;

public class OperationNode extends Condition {

    /**
     * The token constants below slice this 35-entry table into consecutive, non-overlapping
     * ranges. It must stay declared before them so that it is initialized first.
     */
    private static short[] encodedChars = {8188, 10784, 10806, 2632, 2648, 7857, 7846, 4167, 4181, 1141, 1133, 12234, 12234, 12235,
            6866, 6866, 6865, 1638, 1638, 1638, 1637, 363, 368, 10797, 10860, 2476, 2511, 5239, 5182, 5164, 5164, 5174,
            5176, 5169, 5238};

    public static final TokenType<Condition> LEFT_KEY = MapNode.KEY_TYPE;

    public static final TokenType<Condition> RIGHT_KEY = MapNode.VALUE_TYPE;

    /**
     * Each token decodes its own start-to-end range with its own key.
     */
    public static final Token FIRST_OPERATOR = new Token(decodeString(0, 1, 8129), 2);

    public static final Token SECOND_OPERATOR = new Token(decodeString(1, 3, 10763), 2);

    public static final Token THIRD_OPERATOR = new Token(decodeString(3, 5, 2661), 2);

    public static final Token FOURTH_OPERATOR = new Token(decodeString(5, 7, 7835), 2);

    public static final Token FIFTH_OPERATOR = new Token(decodeString(7, 9, 4200), 2);

    public static final Token SIXTH_OPERATOR = new Token(decodeString(9, 11, 1104), 2);

    public static final Token SEVENTH_OPERATOR = new Token(decodeString(11, 14, 12278), 2);

    public static final Token EIGHTH_OPERATOR = new Token(decodeString(14, 17, 6892), 2);

    public static final Token NINTH_OPERATOR = new Token(decodeString(17, 21, 1624), 2);

    public static final Token TENTH_OPERATOR = new Token(decodeString(21, 23, 333), 2);

    public static final Token ELEVENTH_OPERATOR = new Token(decodeString(23, 25, 10833), 2);

    public static final Token TWELFTH_OPERATOR = new Token(decodeString(25, 27, 2546), 2);

    public static final Token THIRTEENTH_OPERATOR = new Token(decodeString(27, 35, 5215), 2);

    public int operation;

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
        // Rejects other classes and any OperationNode that reports itself as top-level.
        if (!(evaluator instanceof OperationNode) || Objects.requireNonNull((OperationNode) evaluator).isTopLevel()) {
            return false;
        }
        int otherOp = ((OperationNode) evaluator).operation;
        int i = this.operation;
        // Code 13 acts as a wildcard, so 13 against 5 passes the operation check while 4 against 5
        // fails. After that check, left must match left and right must match right.
        if ((otherOp != i && i != 13 && otherOp != 13) || !leftOperand().matches2(((OperationNode) evaluator).leftOperand(), evalContext) || !rightOperand().matches2(((OperationNode) evaluator).rightOperand(), evalContext)) {
            return false;
        }
        return true;
    }

    // Maps an operator to the matching operation kind.
    public static int operationKind(Operator operator) {
        // Works by ordinal. Ordinals 0 to 3 give 13, 10, 11 and 12, and ordinals 12 to 19 give 2
        // to 9, so 15 gives 5. Ordinals 4 to 11 and any above 19 give 0. Reordering Operator
        // changes the result.
        switch (operator.ordinal()) {
            case 0:
                return 13;
            case 1:
                return 10;
            case 2:
                return 11;
            case 3:
                return 12;
            case 12:
                return 2;
            case 13:
                return 3;
            case 14:
                return 4;
            case 15:
                return 5;
            case 16:
                return 6;
            case 17:
                return 7;
            case 18:
                return 8;
            case 19:
                return 9;
            default:
                return 0;
        }
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public final Condition getLeftOperand() {
        return leftOperand();
    }

    public final Condition getRightOperand() {
        return rightOperand();
    }

    public final Condition leftOperand() {
        return firstChildOfType(LEFT_KEY);
    }

    public final Condition rightOperand() {
        return firstChildOfType(RIGHT_KEY);
    }

    public OperationNode(Condition condition, Condition condition2) {
        // The position is taken from the left condition, so a null left operand throws
        // NullPointerException here.
        super(condition.position);
        setChildOfType(LEFT_KEY, condition);
        beforeModify();
        // With no code supplied, the operation defaults to 1.
        this.operation = 1;
        setChildOfType(RIGHT_KEY, condition2);
    }

    public OperationNode(Condition condition, int i, Condition condition2) {
        super(condition.position);
        setChildOfType(LEFT_KEY, condition);
        beforeModify();
        this.operation = i;
        setChildOfType(RIGHT_KEY, condition2);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T t) {
        return visitor.visitOperation(this, t);
    }
}
