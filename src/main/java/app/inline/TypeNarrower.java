/*
 * Walks statements and expressions, rewriting literals and ternaries so they fit the type their
 * position expects. Boolean positions such as tests, sources and Value contents go through
 * normalizeValue. Typed positions go through narrowToType, which retypes int literals in place or
 * swaps them for new nodes, and recurses into ternaries. Call and member arguments go through
 * narrowArguments, which pairs each argument with a parameter type from methodTypes or the node's
 * own descriptor. Expected types flow down through currentType and initialType, each saved before
 * a nested visit and restored after it.
 */
package app.inline;

import descriptor2.BoundText;
import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.Group;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PatternList;
import descriptor2.PrimitiveType;
import descriptor2.TermList;
import descriptor2.Type;

import app.frames.TypeUtils;

import holder.BaseVisitor;

import app.tree5.Chain;
import app.tree.BranchNode;

import nodes.Assignment;
import nodes.BinaryNode;
import nodes.BoolNode;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.Expression;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.Label;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.Operand;
import nodes.NullLiteral;
import nodes.Reference;
import nodes.ScopeNode;
import nodes.TaggedNode;
import nodes.Template;
import nodes.TernaryNode;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes.WrapperNode;

import nodes2.NamedNode;
import nodes2.OwnedNode;
import nodes2.ScopedNode;

import app.tree3.Branch;
import app.tree3.Comment;
import app.tree3.Conditional;
import app.tree3.Repeat;
import app.tree3.Value;
import app.tree3.Jump;
import app.tree3.Marker;
import app.tree3.Text;

import app.tree.BaseNode;
import app.tree.BranchNode;
import app.tree.CallNode;
import app.tree.LinkNode;
import app.tree.ValueNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class TypeNarrower extends BaseVisitor {
    /**
     * Encoded character table, read only through decryptString; each call names a half-open slice
     * and the key for it.
     */
    private static short[] stringData = {3246, 3237, 3250, 3237, 3307, 3240, 3237, 3242, 3235, 3307, 3223, 3248, 3254, 3245, 3242, 3235, 3326, 3245, 3242, 3232, 3233, 3260, 3211, 3234, 3308, 3213, 3309, 3213, 4445, 4438, 4417, 4438, 4376, 4443, 4438, 4441, 4432, 4376, 4452, 4419, 4421, 4446, 4441, 4432, 4365, 4446, 4441, 4435, 4434, 4431, 4472, 4433, 4383, 4478, 4478, 4382, 4478, 7828, 7839, 7816, 7839, 7889, 7826, 7839, 7824, 7833, 7889, 7853, 7818, 7820, 7831, 7824, 7833, 7876, 7826, 7839, 7821, 7818, 7863, 7824, 7834, 7835, 7814, 7857, 7832, 7894, 7863, 7895, 7863, 300, 295, 304, 295, 361, 298, 295, 296, 289, 361, 277, 306, 308, 303, 296, 289, 380, 298, 295, 309, 306, 271, 296, 290, 291, 318, 265, 288, 366, 271, 271, 367, 271, 1893, 1894, 6607, 6607, 8870, 8871, 8894, 8866, 3853, 6599, 1420, 5260, 5802, 4550, 1175, 1169, 1220, 1219, 1220, 1241, 1171, 6724, 6735, 6744, 6735, 6657, 6722, 6735, 6720, 6729, 6657, 6759, 6720, 6746, 6731, 6729, 6731, 6748, 676, 680, 689, 694, 703, 680, 677, 700, 684, 27, 2100, 2111, 2088, 2111, 2161, 2098, 2111, 2096, 2105, 2161, 2071, 2096, 2090, 2107, 2105, 2107, 2092, 7168, 7172, 7171, 7186, 7195, 7180, 7169, 7192, 7176, 5075, 2390, 2397, 2378, 2397, 2323, 2384, 2397, 2386, 2395, 2323, 2415, 2388, 2387, 2382, 2376, 5298, 5310, 5287, 5280, 5289, 5310, 5299, 5290, 5306, 3530, 7033, 7026, 7013, 7026, 6972, 7039, 7026, 7037, 7028, 6972, 6976, 7035, 7036, 7009, 7015, 7509, 7505, 7510, 7495, 7502, 7513, 7508, 7501, 7517, 4183, 7143, 7148, 7163, 7148, 7074, 7137, 7148, 7139, 7146, 7074, 7119, 7156, 7161, 7144, 10915, 10927, 10934, 10929, 10936, 10927, 10914, 10939, 10923, 4830, 4644, 4655, 4664, 4655, 4705, 4642, 4655, 4640, 4649, 4705, 4620, 4663, 4666, 4651, 6898, 6902, 6897, 6880, 6889, 6910, 6899, 6890, 6906, 7256, 11716, 11727, 11736, 11727, 11649, 11714, 11727, 11712, 11721, 11649, 11757, 11718, 11727, 11740, 11727, 11725, 11738, 11723, 11740, 5381, 5385, 5392, 5399, 5406, 5385, 5380, 5405, 5389, 7239, 7356, 7351, 7328, 7351, 7417, 7354, 7351, 7352, 7345, 7417, 7317, 7358, 7351, 7332, 7351, 7349, 7330, 7347, 7332, 7735, 7731, 7732, 7717, 7724, 7739, 7734, 7727, 7743, 4240,};
    /**
     * Argument type lists for specific calls, keyed by a decoded string; visitDeclaration and
     * visitAssignment consult it before falling back to the node's own descriptor.
     */
    public static final HashMap<String, Element> methodTypes = new HashMap<>();
    /**
     * Shared list handed to narrowArguments by visitGrouping, so that a lone inner expression is
     * narrowed to INT_FLAGGED.
     */
    public static final EmptyTypeList EMPTY_LIST;
    /**
     * Owner nodes passed to the Invocation built when narrowToType meets a char, byte, short or
     * int literal at either end of its range.
     */
    public static final LeafNode charType;
    public static final LeafNode byteType;
    public static final LeafNode shortType;
    public static final LeafNode intType;
    /**
     * Expected type for CallNode targets, set from the enclosing BaseNode, LinkNode or BranchNode
     * and restored after each of them is visited; it is null until one of those sets it.
     */
    public Type currentType;
    /**
     * Type that visitRepeat narrows bodies to; it starts as the constructor argument and is
     * replaced by a Template's typeArg only while that template's context is visited.
     */
    public Type initialType;

    static {
        EMPTY_LIST = new EmptyTypeList();
        charType = new LeafNode(ClassType.CHAR_OWNER);
        byteType = new LeafNode(ClassType.BYTE_OWNER);
        shortType = new LeafNode(ClassType.SHORT_OWNER);
        intType = new LeafNode(ClassType.INT_OWNER);

        // The four keys are decoded once, at class load.
        String decryptString3268 = decryptString(0, 28, 3268);
        String decryptString4407 = decryptString(28, 57, 4407);
        String decryptString7934 = decryptString(57, 89, 7934);
        String decryptString326 = decryptString(89, 122, 326);

        // These locals shadow the static charType and intType fields assigned above. Two keys map
        // to a PrimitiveType, and the other two map to a two-entry PatternList holding char and
        // then flagged int.
        PrimitiveType charType = PrimitiveType.CHAR;
        PatternList intType = new PatternList(charType, PrimitiveType.INT_FLAGGED);
        methodTypes.put(decryptString3268, charType);
        methodTypes.put(decryptString4407, intType);
        methodTypes.put(decryptString7934, charType);
        methodTypes.put(decryptString326, intType);
    }

    public TypeNarrower(Type type) {
        this.initialType = type;
    }

    /**
     * Coerces an expression to a boolean context. A non-boolean literal becomes a BoolNode that is
     * true for any nonzero value, so a literal 2 yields true and 0 yields false. A ternary is
     * retyped as boolean, with all three of its parts normalized recursively. Anything else,
     * including an expression already typed boolean, is visited in place and returned unchanged.
     */
    public Expression normalizeValue(Expression expression) {
        PrimitiveType booleanType = PrimitiveType.BOOLEAN;
        if (booleanType != expression.type()) {
            if (expression.isRecord()) {
                return new BoolNode(expression.depth(), expression.getIntValue() != 0);
            }
            if (expression.isGroup()) {
                TernaryNode ternary = (TernaryNode) expression;
                ternary.type = booleanType;
                ternary.left = normalizeValue(ternary.left);
                ternary.middle = normalizeValue(ternary.middle);
                ternary.right = normalizeValue(ternary.right);
                return expression;
            }
        }
        expression.accept(this);
        return expression;
    }

    // Narrows an int literal to the target primitive type; the type's extreme values become constant field references.
    public Expression narrowToType(Type type, Expression expression) {
        Type type1 = type;
        if (type1 != expression.type() && expression.isRecord()) {

            // A CHAR_ALIAS target is handled as PrimitiveType.CHAR from here on, including the
            // type finally stored on the literal.
            if (ClassType.CHAR_ALIAS.equals(type1)) {
                type1 = PrimitiveType.CHAR;
            }
            if (type1.isOptional()) {
                PrimitiveType primitiveType = (PrimitiveType) type1;
                // The literal is mutated and returned unless a case below builds a replacement
                // node.
                IntLiteral literal = (IntLiteral) expression;
                PrimitiveType primitiveType2 = (PrimitiveType) literal.type;
                int position = literal.index;
                int value = literal.value;
                // Each sort case handles one target type. Sort 1 yields a BoolNode. Sorts 2, 16,
                // 32 and 64 turn the two range ends of char, byte, short and int into Invocation
                // nodes. Sort 128 rebuilds the literal as a LongLiteral, and any other sort
                // returns the literal untouched.
                switch (primitiveType.getSort()) {
                    case 1:
                        return new BoolNode(position, value != 0);
                    case 2:
                        if (value == 0) {
                            return new Invocation(position, PrimitiveType.CHAR, charType, decryptString(324, 343, 7382), decryptString(343, 352, 7802), decryptString(352, 353, 4307));
                        } else if (value == 65535) {
                            return new Invocation(position, PrimitiveType.CHAR, charType, decryptString(295, 314, 11694), decryptString(314, 323, 5448), decryptString(323, 324, 7172));
                        } else {
                            // When the literal's type and the target share no access-flag bit, the
                            // literal is typed INT_FLAGGED instead of the target; for example, a
                            // literal 200 whose type has no bit in common with char is given a
                            // flagged int type.
                            int i = primitiveType2.access;
                            if ((primitiveType.access & i) == 0) {
                                type1 = PrimitiveType.INT_FLAGGED;
                            }
                        }
                        break;
                    case 16:
                        if (value == -128) {
                            return new Invocation(position, PrimitiveType.BYTE, byteType, decryptString(271, 285, 4686), decryptString(285, 294, 6847), decryptString(294, 295, 7194));
                        } else if (value == 127) {
                            return new Invocation(position, PrimitiveType.BYTE, byteType, decryptString(247, 261, 7053), decryptString(261, 270, 10990), decryptString(270, 271, 4764));
                        } else {
                            int i = primitiveType2.access;
                            if ((primitiveType.access & i) == 0) {
                                type1 = PrimitiveType.INT_FLAGGED;
                            }
                        }
                        break;
                    case 32:
                        if (value == -32768) {
                            return new Invocation(position, PrimitiveType.SHORT, shortType, decryptString(222, 237, 6931), decryptString(237, 246, 7448), decryptString(246, 247, 4100));
                        } else if (value == 32767) {
                            return new Invocation(position, PrimitiveType.SHORT, shortType, decryptString(197, 212, 2364), decryptString(212, 221, 5375), decryptString(221, 222, 3481));
                        } else {
                            int i = primitiveType2.access;
                            if ((primitiveType.access & i) == 0) {
                                type1 = PrimitiveType.INT_FLAGGED;
                            }
                        }
                        break;
                    case 64:
                        if (value == Integer.MIN_VALUE) {
                            return new Invocation(position, PrimitiveType.INT_FLAGGED, intType, decryptString(170, 187, 2142), decryptString(187, 196, 7245), decryptString(196, 197, 5018));
                        } else if (value == Integer.MAX_VALUE) {
                            return new Invocation(position, PrimitiveType.INT_FLAGGED, intType, decryptString(143, 160, 6702), decryptString(160, 169, 745), decryptString(169, 170, 82));
                        } else {
                            int i = primitiveType2.access;
                            if ((primitiveType.access & i) == 0) {
                                type1 = PrimitiveType.INT_FLAGGED;
                            }
                        }
                        break;
                    case 128:
                        return new LongLiteral(literal.index, literal.value);
                    default:
                        return expression;
                }
                // Reached only from the char, byte, short and int cases, so only those sorts
                // retype the literal in place.
                literal.type = type1;
                return expression;
            }
        }
        // Non-literal expressions, and literals whose type already equals the target or whose
        // target fails isOptional, land here. Only a ternary under a target passing isOptional is
        // retyped, with its condition coerced to boolean and both branches narrowed to the same
        // target.
        if (type1.isOptional()) {
            if (expression.isGroup()) {
                TernaryNode ternary = (TernaryNode) expression;
                ternary.type = type1;
                ternary.left = normalizeValue(ternary.left);
                ternary.middle = narrowToType(type1, ternary.middle);
                ternary.right = narrowToType(type1, ternary.right);
                return expression;
            }
        }
        expression.accept(this);
        return expression;
    }

    @Override
    public void visitGrouping(Grouping grouping) {
        // A single inner expression is narrowed to INT_FLAGGED because EMPTY_LIST answers getFirst
        // with that type; a null inner is skipped.
        if (grouping.inner != null) {
            narrowArguments(EMPTY_LIST, grouping.inner);
        }
    }

    @Override
    public void visitBase(BaseNode baseNode) {
        // The previous type is restored after the walk, so the siblings of this node see the outer
        // expectation again.
        Type type = this.currentType;
        this.currentType = baseNode.info;
        walk(baseNode);
        this.currentType = type;
    }

    /**
     * This override and the other empty ones below do nothing, so literals, types, labels and the
     * other nodes they receive are not descended into by this visitor.
     */
    @Override
    public void visitIntLiteral(IntLiteral literal) {
    }

    @Override
    public void visitWrapperNode(WrapperNode node) {
    }

    @Override
    public void visitInnerClass(Group group) {
    }

    @Override
    public void visitOwned(OwnedNode node) {
    }

    @Override
    public void visitNull(NullLiteral value) {
    }

    @Override
    public void visitComment(Comment comment) {
    }

    @Override
    public void visitBound(BoundText text) {
    }

    @Override
    public void visitCast(LeafNode leaf) {
    }

    @Override
    public void visitVoidLiteral(VoidLiteral literal) {
    }

    @Override
    public void visitDoubleLiteral(DoubleLiteral literal) {
    }

    @Override
    public void visitOperandOne(Operand operand) {
    }

    @Override
    public void visitJump(Jump jump) {
    }

    @Override
    public void visitBoundedType(TermList termList) {
    }

    @Override
    public void visitFloatLiteral(FloatLiteral literal) {
    }

    @Override
    public void visitClass(ClassType classType) {
    }

    @Override
    public void visitText(Text text) {
    }

    @Override
    public void visitWrapper(Wrapper wrapper) {
    }

    @Override
    public void visitValue(ValueNode node) {
    }

    @Override
    public void visitLongLiteral(LongLiteral literal) {
    }

    @Override
    public void visitPatternList(PatternList patternList) {
    }

    @Override
    public void visitIntersection(NegatedTerm term) {
    }

    @Override
    public void visitWildcard(OptionalTerm term) {
    }

    @Override
    public void visitTemplate(Template template) {
        // initialType is swapped for the template's typeArg during the context visit and restored
        // afterward, so a Repeat inside narrows to the innermost template's type.
        Type type = this.initialType;
        this.initialType = template.typeArg;
        app.tree3.Element statement = template.context;
        if (statement != null) {
            statement.accept(this);
        }
        this.initialType = type;
    }

    @Override
    public void visitValue(Value statement) {
        // Value contents are coerced as booleans through normalizeValue.
        statement.content = normalizeValue(statement.content);
    }

    @Override
    public void visitConditional(Conditional conditional) {
        // A null test is kept as null; otherwise it is coerced to boolean before the body is
        // visited.
        conditional.test = (conditional.test == null ? null : normalizeValue(conditional.test));
        app.tree3.Element body = conditional.body;
        if (body != null) {
            body.accept(this);
        }
    }

    @Override
    public void visitLink(LinkNode linkNode) {
        Type type = this.currentType;
        // Follows the same save, set and restore pattern as visitBase, using the link's label as
        // the expected type.
        this.currentType = linkNode.label;
        linkNode.parent.accept(this);
        this.currentType = type;
    }

    @Override
    public void visitMarker(Marker marker) {
        marker.source = normalizeValue(marker.source);
        app.tree3.Element target = marker.target;
        if (target != null) {
            target.accept(this);
        }
    }

    @Override
    public void visitRepeat(Repeat exit) {
        // The body is narrowed to initialType, which is the type set by the constructor or by the
        // nearest enclosing Template.
        exit.body = narrowToType(this.initialType, exit.body);
    }

    @Override
    public void visitBranch(Branch branch) {
        branch.source = normalizeValue(branch.source);
        app.tree3.Element optionalBody = branch.inner;
        if (optionalBody != null) {
            optionalBody.accept(this);
        }
        // alternative is visited without a null check, unlike inner, so a Branch must always carry
        // one.
        branch.alternative.accept(this);
    }

    @Override
    public void visitNote(Chain forLoop) {
        // Parts are visited in order: annotation, left, operand, right, then scope. Only operand
        // is coerced to boolean, and each null part is skipped.
        BranchNode declaration = forLoop.annotation;
        if (declaration != null) {
            declaration.accept(this);
        }
        ExprNode init = forLoop.left;
        if (init != null) {
            init.accept(this);
        }
        Expression condition = forLoop.operand;
        forLoop.operand = condition == null ? null : normalizeValue(condition);
        ExprNode update = forLoop.right;
        if (update != null) {
            update.accept(this);
        }
        app.tree3.Element body = forLoop.scope;
        if (body != null) {
            body.accept(this);
        }
    }

    @Override
    public void visitLabel(Label label) {
    }

    @Override
    public void visitBlock(BinaryNode binaryNode) {
        // The left side is only visited, while the right side is narrowed to INT_FLAGGED.
        binaryNode.left.accept(this);
        binaryNode.right = narrowToType(PrimitiveType.INT_FLAGGED, binaryNode.right);
    }

    @Override
    public void visitBranch(BranchNode branchNode) {
        Type type = this.currentType;
        // The branch's condition serves as the expected type for its target and is restored
        // afterward.
        this.currentType = branchNode.condition;
        branchNode.target.accept(this);
        this.currentType = type;
    }

    @Override
    public void visitWrapper(app.tree3.Wrapper statement) {
        statement.source = normalizeValue(statement.source);
        app.tree3.Element inner = statement.inner;
        if (inner != null) {
            inner.accept(this);
        }
    }

    @Override
    public void visitStatement(TaggedNode taggedNode) {
        Expression expression = taggedNode.left;
        Expression expression2 = taggedNode.right;
        Type type3 = expression.type();
        Type type4 = expression2.type();
        String str = taggedNode.label;
        // A null label fails here with NullPointerException before it is hashed.
        Objects.requireNonNull(str);
        int index = -1;
        // The label is classified in two steps: its hash code picks a candidate, and equals
        // against a decoded string confirms it. This gives an index from 0 to 9, or -1 for any
        // other label.
        switch (str.hashCode()) {
            case 38:
                if (!str.equals(decryptString(135, 136, 4576)))
                    break;
                index = 0;
                break;
            case 60:
                if (!str.equals(decryptString(134, 135, 5782)))
                    break;
                index = 1;
                break;
            case 61:
                if (!str.equals(decryptString(133, 134, 5297)))
                    break;
                index = 2;
                break;
            case 62:
                if (!str.equals(decryptString(132, 133, 1458)))
                    break;
                index = 3;
                break;
            case 94:
                if (!str.equals(decryptString(131, 132, 6553)))
                    break;
                index = 4;
                break;
            case 124:
                if (!str.equals(decryptString(130, 131, 3953)))
                    break;
                index = 5;
                break;
            case 1084:
                if (!str.equals(decryptString(128, 130, 8863)))
                    break;
                index = 6;
                break;
            case 1921:
                if (!str.equals(decryptString(126, 128, 8858)))
                    break;
                index = 7;
                break;
            case 1952:
                if (!str.equals(decryptString(124, 126, 6642)))
                    break;
                index = 8;
                break;
            case 1983:
                if (!str.equals(decryptString(122, 124, 1883)))
                    break;
                index = 9;
                break;
            default:
                break;
        }

        // Indexes 0, 4 and 5 narrow both operands to a type they share. Indexes 1, 3 and 6 to 9
        // act only on non-array operands and let a typed side set the other. Index 2 visits the
        // left and narrows the right to the left's type, and any other label narrows both operands
        // to the node's own type.
        switch (index) {
            case 0:
            case 4:
            case 5:
                if (type3.isOptional() && type4.isOptional()) {
                    PrimitiveType leftPrimitive = (PrimitiveType) type3;
                    PrimitiveType rightPrimitive = (PrimitiveType) type4;
                    // The shared type comes from the intersection of the two access-flag sets;
                    // when fromAccessFlags finds nothing for it, INT_FLAGGED is used. Both sides
                    // are then narrowed to it, the right one after the switch.
                    type3 = TypeUtils.fromAccessFlags(leftPrimitive.access & rightPrimitive.access);
                    if (type3 == null) {
                        type3 = PrimitiveType.INT_FLAGGED;
                    }
                    taggedNode.left = narrowToType(type3, expression);
                    break;
                }
                // If either operand's type fails isOptional, the node is left as it is and neither
                // operand is visited.
                return;
            case 1:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                // Worked cases: when both operands pass isOptional, both get the common type. When
                // only the left passes, the left takes the right's type and the right is just
                // visited. When only the right passes, the left is visited and the right takes the
                // left's type. When neither passes, or either is an array, both are just visited.
                if (type3.getDimensions() == 0 && type4.getDimensions() == 0) {
                    if (type3.isOptional()) {
                        if (type4.isOptional()) {
                            if (type3 != type4) {
                                PrimitiveType leftPrimitive = (PrimitiveType) type3;
                                PrimitiveType rightPrimitive = (PrimitiveType) type4;
                                type3 = TypeUtils.fromAccessFlags(leftPrimitive.access & rightPrimitive.access);
                                if (type3 == null) {
                                    type3 = PrimitiveType.INT_FLAGGED;
                                }
                            }
                            taggedNode.left = narrowToType(type3, expression);
                            break;
                        }
                        taggedNode.left = narrowToType(type4, expression);
                    } else {
                        if (type4.isOptional()) {
                            expression.accept(this);
                            break;
                        }
                        expression.accept(this);
                    }
                } else {
                    expression.accept(this);
                }
                expression2.accept(this);
                return;
            case 2:
                expression.accept(this);
                break;
            default:
                // The right operand is narrowed before the left, both to taggedNode.type.
                taggedNode.right = narrowToType(taggedNode.type, expression2);
                taggedNode.left = narrowToType(taggedNode.type, expression);
                return;
        }
        // This is the shared tail for the breaking cases: the right operand takes type3, which is
        // either the combined type or the left operand's own type.
        taggedNode.right = narrowToType(type3, expression2);
    }

    @Override
    public void visitDeclaration(Declaration declaration) {
        ExprNode expression = declaration.owner;
        if (expression != null) {
            String internalName = declaration.type.internalName;
            String name = declaration.name;
            // A methodTypes entry for the owner type and name overrides the declaration's own
            // scope as the parameter list.
            Element ourNode = methodTypes.get(internalName + decryptString(136, 143, 1197) + name);
            declaration.owner = narrowArguments(ourNode != null ? ourNode : ((ScopedNode) declaration).scope, expression);
        }
    }

    @Override
    public void visitAssignment(Assignment assignment) {
        ExprNode expression = assignment.receiver;
        if (expression != null) {
            String str = assignment.label;
            String str2 = assignment.alias;
            String str3 = assignment.annotationName;
            // The key joins label and alias with a colon and appends annotationName; target is
            // visited even when receiver is null.
            Element ourNode = methodTypes.get(str + ":" + str2 + str3);
            assignment.receiver = narrowArguments(ourNode != null ? ourNode : ((nodes2.Declaration) assignment).scope, expression);
        }
        assignment.target.accept(this);
    }

    @Override
    public void visitWrapper(CallNode callNode) {
        // The target is narrowed to currentType, the expected type set by an enclosing BaseNode,
        // LinkNode or BranchNode.
        callNode.target = narrowToType(this.currentType, callNode.target);
    }

    @Override
    public void visitReference(Reference reference) {
        // The target takes the reference's own type.
        reference.target = narrowToType(reference.type, reference.target);
    }

    @Override
    public void visitMember(NamedNode namedNode) {
        ExprNode expression = namedNode.parent;
        if (expression != null) {
            // source supplies the parameter types for the member's arguments; a null parent is
            // skipped.
            namedNode.parent = narrowArguments(namedNode.source, expression);
        }
    }

    @Override
    public void visitLambda(ScopeNode scopeNode) {
        ExprNode expression = scopeNode.scope;
        if (expression != null) {
            // scope2 supplies the parameter types; a null scope is skipped.
            scopeNode.scope = narrowArguments(((nodes2.Reference) scopeNode).scope2, expression);
        }
    }

    @Override
    public void visitTernary(TernaryNode ternary) {
        Expression expression = ternary.middle;
        Expression expression2 = ternary.right;
        // Branch types are read before the condition is normalized, and the two branches are
        // matched against each other. If both pass isOptional, both narrow to INT_FLAGGED; if one
        // passes, it gives its type to the other; if neither passes, both are just visited.
        Type type = expression.type();
        Type type2 = expression2.type();
        ternary.left = normalizeValue(ternary.left);
        if (type.isOptional()) {
            if (type2.isOptional()) {
                PrimitiveType type3 = PrimitiveType.INT_FLAGGED;
                ternary.middle = narrowToType(type3, ternary.middle);
                ternary.right = narrowToType(type3, ternary.right);
                return;
            }
            ternary.middle.accept(this);
            ternary.right = narrowToType(type, ternary.right);
            return;
        }
        if (type2.isOptional()) {
            ternary.middle = narrowToType(type2, ternary.middle);
            ternary.right.accept(this);
        } else {
            ternary.middle.accept(this);
            ternary.right.accept(this);
        }
    }

    /**
     * Narrows call arguments against the parameter types from element, then visits the result. A
     * list expression pairs argument i with type i, from last to first, so element's list must be
     * at least as long; a single expression uses element.getFirst. Only non-array types passing
     * isOptional are applied. A result that is still a literal under sort 16 or 32 is wrapped in a
     * Reference carrying that type; for example, literal 5 for a sort-16 parameter becomes a
     * Reference around the retyped literal.
     */
    public ExprNode narrowArguments(Element element, ExprNode expression) {
        if (expression.isList()) {
            ArrayList nodeList = element.toList();
            ArrayList vector = expression.toList();
            int i = vector.size() - 1;
            while (i >= 0) {
                Type type = (Type) nodeList.get(i);
                if (type.getDimensions() == 0 && type.isOptional()) {
                    Expression narrowedType = narrowToType(type, (Expression) vector.get(i));
                    if (narrowedType.isRecord()) {
                        int sort = ((PrimitiveType) type).getSort();
                        if (sort == 16 || sort == 32) {
                            narrowedType = new Reference(type, narrowedType);
                        }
                    }

                    // The narrowed node replaces the argument in the list obtained from toList.
                    vector.set(i, narrowedType);
                }
                i--;
            }
        } else {
            Type type = element.getFirst();
            if (type.getDimensions() == 0 && type.isOptional()) {
                Expression narrowed = narrowToType(type, (Expression) expression);
                expression = narrowed;
                if (expression.isRecord()) {
                    int sort = ((PrimitiveType) type).getSort();
                    if (sort == 16 || sort == 32) {
                        expression = new Reference(type, narrowed);
                    }
                }
            }
        }
        // The returned expression, which may be a new node, is visited afterward so its contents
        // are processed too.
        expression.accept(this);
        return expression;
    }

    /**
     * Reports size 0 yet answers every get, getFirst and getLast with INT_FLAGGED, so any lookup
     * through it yields a flagged int.
     */
    public static class EmptyTypeList extends PatternList {
        @Override
        public Type get(int i) {
            return PrimitiveType.INT_FLAGGED;
        }

        @Override
        public Type getFirst() {
            return PrimitiveType.INT_FLAGGED;
        }

        @Override
        public Type getLast() {
            return PrimitiveType.INT_FLAGGED;
        }

        @Override
        public int size() {
            return 0;
        }
    }

    // Decodes an XOR-masked slice of stringData.
    private static String decryptString(int beginIndex, int endIndex, int myKey) {
        // The slice is half-open, so decryptString(0, 28, key) yields 28 chars; each short is
        // XORed with the key and cast to char.
        char[] buffer = new char[endIndex - beginIndex];
        for (int i = 0; i < (endIndex - beginIndex); i++) {
            buffer[i] = (char) (stringData[beginIndex + i] ^ myKey);
        }
        return new String(buffer);
    }
}
