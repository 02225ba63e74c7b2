/*
 * Folds constant int expressions and converts constant literals between numeric column types.
 * convertConstant reads the source type from the node's info and checks that both types are
 * convertible. It then picks a conversion by the target type's ordinal and, within that, by the
 * source type's ordinal, and wraps the converted Literal in a new ConstantNode. foldUnary and
 * foldBinary choose the Java operator by the BinaryOp ordinal and return null for any operator
 * they do not handle. The three methods share no state.
 */
package app.fold;

import app.expr.BinaryOp;
import app.expr.ConstantNode;
import app.typemodel.ColumnRef;
import app.typemodel.Type;

public class ConstantFolder {
    /**
     * Converts a constant node to the target type, returning a new ConstantNode
     * with the converted value.
     *
     * @return a new ConstantNode of type targetType, or null if conversion
     *         is not applicable
     */
    public static ConstantNode convertConstant(ConstantNode node, ColumnRef targetType) {
        // A null node yields null instead of throwing. targetType has no such check and must be
        // non-null, because its convertible field is read below.
        if (node == null) return null;

        Literal sourceLiteral = node.value;

        // Get source type
        Type type = node.info.getType();
        ColumnRef sourceType = null;
        // A type that is not a ColumnRef, including null, leaves sourceType null, and the method
        // then returns null.
        if (type instanceof ColumnRef) {
            sourceType = (ColumnRef) type;
        }
        if (sourceType == null) return null;

        // SOURCE_ONLY passes this check even when it is not marked convertible; the target check
        // below makes no such exception.
        if (!sourceType.convertible && sourceType != ColumnRef.SOURCE_ONLY) {
            return null;
        }

        if (!targetType.convertible) {
            return null;
        }

        // When source and target are the same constant, no switch runs and the original literal is
        // wrapped unchanged in a new node.
        Literal resultLiteral = sourceLiteral;

        // Type conversion chain: source → target, selected by type ordinal
        if (sourceType != targetType) {
            // Ordinals 0 and 2, and any ordinal above 7, fall to the default and give null. A
            // source ordinal missing from an inner case list also gives null.
            switch (targetType.ordinal()) {
                case 4: // int
                    // Narrowing uses Java casts: the long 4294967297 becomes 1, the float 3.9
                    // becomes 3, NaN becomes 0, and a double beyond int range clamps to
                    // Integer.MAX_VALUE or MIN_VALUE.
                    switch (sourceType.ordinal()) {
                        case 0:
                        case 1:
                        case 3:
                            resultLiteral = Literal.ofIntOfType(
                                sourceLiteral.asInt(), targetType);
                            break;
                        case 5:
                            resultLiteral = Literal.ofInt(
                                (int) sourceLiteral.asLong());
                            break;
                        case 6:
                            resultLiteral = Literal.ofInt(
                                (int) sourceLiteral.asFloat());
                            break;
                        case 7:
                            resultLiteral = Literal.ofInt(
                                (int) sourceLiteral.asDouble());
                            break;
                        default:
                            resultLiteral = null;
                    }
                    break;

                case 3: // short
                    switch (sourceType.ordinal()) {
                        case 0:
                        case 1:
                        case 4:
                            // The int value is cut to 16 bits, so 70000 becomes 4464 and 40000
                            // becomes -25536.
                            resultLiteral = Literal.ofIntOfType(
                                ((short) sourceLiteral.asInt()), targetType);
                            break;
                        case 5:
                            // Wider sources are cast to int first, which clamps, and then cut to
                            // 16 bits, so the double 1e10 becomes Integer.MAX_VALUE and then -1.
                            resultLiteral = Literal.ofInt(
                                (short) (int) sourceLiteral.asLong());
                            break;
                        case 6:
                            resultLiteral = Literal.ofInt(
                                (short) (int) sourceLiteral.asFloat());
                            break;
                        case 7:
                            resultLiteral = Literal.ofInt(
                                (short) (int) sourceLiteral.asDouble());
                            break;
                        default:
                            resultLiteral = null;
                    }
                    break;

                case 1: // byte
                    switch (sourceType.ordinal()) {
                        case 0:
                        case 3:
                        case 4:
                            // The value is cut to 8 bits, so 200 becomes -56 and 256 becomes 0.
                            resultLiteral = Literal.ofIntOfType(
                                ((byte) sourceLiteral.asInt()), targetType);
                            break;
                        case 5:
                            resultLiteral = Literal.ofInt(
                                (byte) (int) sourceLiteral.asLong());
                            break;
                        case 6:
                            resultLiteral = Literal.ofInt(
                                (byte) (int) sourceLiteral.asFloat());
                            break;
                        case 7:
                            resultLiteral = Literal.ofInt(
                                (byte) (int) sourceLiteral.asDouble());
                            break;
                        default:
                            resultLiteral = null;
                    }
                    break;

                case 5: // long
                    switch (sourceType.ordinal()) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            // Widening to long keeps the exact value. The float and double cases
                            // below truncate toward zero and clamp to the long range, so 1e20
                            // becomes Long.MAX_VALUE.
                            resultLiteral = Literal.ofLong(
                                ((long) sourceLiteral.asInt()));
                            break;
                        case 6:
                            resultLiteral = Literal.ofLong(
                                (long) sourceLiteral.asFloat());
                            break;
                        case 7:
                            resultLiteral = Literal.ofLong(
                                (long) sourceLiteral.asDouble());
                            break;
                        default:
                            resultLiteral = null;
                    }
                    break;

                case 6: // float
                    switch (sourceType.ordinal()) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            // An int or long converted to float can lose precision: 16777217
                            // becomes 16777216.0f.
                            resultLiteral = Literal.ofFloat(
                                ((float) sourceLiteral.asInt()));
                            break;
                        case 5:
                            resultLiteral = Literal.ofFloat(
                                (float) sourceLiteral.asLong());
                            break;
                        case 7:
                            resultLiteral = Literal.ofFloat(
                                (float) sourceLiteral.asDouble());
                            break;
                        default:
                            resultLiteral = null;
                    }
                    break;

                case 7: // double
                    switch (sourceType.ordinal()) {
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                            // Every int converts to double exactly; a long above 2^53 may be
                            // rounded.
                            resultLiteral = Literal.ofDouble(
                                ((double) sourceLiteral.asInt()));
                            break;
                        case 5:
                            resultLiteral = Literal.ofDouble(
                                (double) sourceLiteral.asLong());
                            break;
                        case 6:
                            resultLiteral = Literal.ofDouble(
                                (double) sourceLiteral.asFloat());
                            break;
                        default:
                            resultLiteral = null;
                    }
                    break;

                default:
                    resultLiteral = null;
            }
        }

        // Any unsupported type pair arrives here with a null literal, and the method returns null
        // instead of a node.
        if (resultLiteral == null) {
            return null;
        }

        return new ConstantNode(resultLiteral);
    }

    /**
     * Folds a unary operation on constants, selected by operator ordinal.
     */
    public static Integer foldUnary(int value, BinaryOp op) {
        // ~5 gives -6. Negating Integer.MIN_VALUE overflows and returns Integer.MIN_VALUE
        // unchanged. Ordinal 6 is also subtraction in foldBinary.
        switch (op.ordinal()) {
            case 16:
                return ~value;
            case 6:
                return -value;
            default:
                return null;
        }
    }

    /**
     * Folds a binary operation on constant integer values, selected by
     * operator ordinal.
     */
    public static Integer foldBinary(int leftVal, int rightVal, BinaryOp op) {
        // Arithmetic wraps on overflow the same way plain Java int does, so Integer.MAX_VALUE + 1
        // yields Integer.MIN_VALUE.
        switch (op.ordinal()) {
            case 10:
                return leftVal | rightVal;
            case 11:
                return leftVal & rightVal;
            case 15:
                return leftVal ^ rightVal;
            case 12:
                // Shift counts use only the low five bits of rightVal, so a count of 33 shifts by
                // 1. >> keeps the sign (-8 >> 1 is -4), while >>> fills with zeros (-8 >>> 28 is
                // 15).
                return leftVal >> rightVal;
            case 13:
                return leftVal << rightVal;
            case 14:
                return leftVal >>> rightVal;
            case 5:
                return leftVal + rightVal;
            case 6:
                return leftVal - rightVal;
            case 7:
                return leftVal * rightVal;
            case 8:
                // Division truncates toward zero, so -7 / 2 is -3. A zero divisor returns null
                // instead of throwing ArithmeticException. Integer.MIN_VALUE / -1 overflows back
                // to Integer.MIN_VALUE.
                if (rightVal != 0) return leftVal / rightVal;
                return null;
            case 9:
                // The remainder takes the sign of leftVal, so -7 % 3 is -1.
                if (rightVal != 0) return leftVal % rightVal;
                return null;
            default:
                return null;
        }
    }
}
