/*
 * Computes a static type, and a compile-time constant when one can be found, for a node of the
 * expression tree. ExprResolver hands each node to a fresh EvalVisitor that shares the resolver's
 * ConnectionState. Each visit method either reads a type already stored on the node under a
 * TypeKeys entry, or visits child nodes and combines their results through TypeUtils (least upper
 * bound, unboxing, member lookup). Constant folding keeps a known value inside a ConstantValue
 * when a unary combinator or a binary MapNode has constant primitive operands. A null result means
 * the type could not be found, and most visitors pass that null straight up to their caller.
 */
package ast;

import app.codec2.ConnectionState;
import app.collect.Strings;
import app.node.ReferenceInfo;
import app.types.AbstractClassType;
import app.types.Annotation;
import app.types.Attribute;
import app.types.CachedTypeResolver;
import app.types.ClassData;
import app.types.MethodType;
import app.types.NamedNode;
import app.types.NumericKind;
import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.util8.CoreUtils;
import codec2.Checks;
import eval.EvalResult;
import functional.Mapper;

/**
 * Adapts the visitor to the Mapper interface, so a caller can map any Node2 to its EvalResult
 * without knowing the visitor API.
 */
public class ExprResolver implements Mapper<Node2, EvalResult> {

    /**
     * Shared state passed to every EvalVisitor this resolver creates. visitConstant reads its
     * annotation to choose the type resolver.
     */
    public final ConnectionState context;

    /**
     * Requires a non-null context. The check at construction means apply never has to test for it
     * later.
     */
    public ExprResolver(ConnectionState context) {

        // The failure message is built at run time by decodeString from the encodedChars table.
        CoreUtils.checkNotNull(context, decodeString(0, 7, 8412));

        this.context = context;
    }

    /**
     * Each call builds a new visitor, so no state from an earlier call carries over. The second
     * argument is null because the visitor's context parameter is Void.
     */
    @Override
    public EvalResult apply(Node2 t) {

        return t.accept(new EvalVisitor(this.context), null);
    }

    /**
     * Visitor that returns an EvalResult for each node kind, where null stands for an unknown
     * type. It gets ConnectionState from ContextVisitor and recurses by passing itself back into
     * accept on child nodes.
     */
    public static final class EvalVisitor extends ContextVisitor<EvalResult> {

        public EvalVisitor(ConnectionState context) {
            super(context);
        }

        /**
         * Maps a literal's boxed Java value to a primitive or resolved type and wraps both in a
         * ConstantValue. Number subclasses other than the six boxed primitives match no branch, so
         * they give null. Example: Integer 5 gives ConstantValue(INT_TYPE, 5), and Character 'x'
         * gives ConstantValue(CHAR_TYPE, 'x').
         */
        @Override
        public EvalResult visitConstant(ConstantNode constant, Void context) {

            Object label = constant.label;
            Object javaValue = constant.value;

            // Holds the type picked for the literal. It stays null when the value's class is not
            // handled, and then the whole method returns null.
            TypeNode confidenceLevel = null;

            // A null value counts here only when the node carries a label, and that label is used
            // as the constant's value further down.
            if (javaValue instanceof String ||

                (javaValue == null && label != null)) {

                // The annotation's resolver is used when the context has one. Otherwise the shared
                // CachedTypeResolver instance is used.
                final Annotation core = this.context.annotation;

                // The type name comes from slice [38,54) of ENCODED_NAMES. If findType gives null,
                // confidenceLevel stays null and the method returns null.
                confidenceLevel = (core != null ? core.resolver : CachedTypeResolver.getInstance()).findType(decodeName(38, 54, 1381));

            } else if (javaValue instanceof Number) {

                if (javaValue instanceof Byte) {

                    confidenceLevel = StandardTypes.BYTE_TYPE;

                } else if (javaValue instanceof Short) {

                    confidenceLevel = StandardTypes.SHORT_TYPE;

                } else if (javaValue instanceof Integer) {

                    confidenceLevel = StandardTypes.INT_TYPE;

                } else if (javaValue instanceof Long) {

                    confidenceLevel = StandardTypes.LONG_TYPE;

                } else if (javaValue instanceof Float) {

                    confidenceLevel = StandardTypes.FLOAT_TYPE;

                } else if (javaValue instanceof Double) {

                    confidenceLevel = StandardTypes.DOUBLE_TYPE;
                }

            } else if (javaValue instanceof Character) {

                confidenceLevel = StandardTypes.CHAR_TYPE;

            } else if (javaValue instanceof Boolean) {

                confidenceLevel = StandardTypes.BOOLEAN_TYPE;
            }

            ConstantValue bindings = null;

            // A ConstantValue is made only once a type is known, so a returned constant always
            // carries a type.
            if (confidenceLevel != null) {

                // Swaps in the label only when the literal's own value is null, so a string value
                // is never replaced by its label.
                javaValue = javaValue == null ? label : javaValue;

                bindings = new ConstantValue(confidenceLevel, javaValue);
            }

            return bindings;
        }

        /**
         * The result takes the left operand's type alone and drops any constant value. The right
         * operand is never visited here.
         */
        @Override
        public EvalResult visitOperation(OperationNode binary, Void context) {

            EvalResult left = binary.leftOperand().accept(this, context);

            TypeNode base;

            // Returns null when the left operand is unresolved or has no type.
            return left != null && (base = left.type) != null ? new EvalResult(base) : null;
        }

        /**
         * Resolves a unary combinator. It first computes the promoted result type, then folds the
         * operand's value when the operand is a ConstantValue. If folding gives no value, a
         * type-only result is returned. An unresolved or untyped operand gives null.
         */
        @Override
        public EvalResult visitCombinator(CombinatorSelector combinator, Void context) {

            EvalResult target = combinator.target().accept(this, context);

            TypeNode sourceType = null;

            if (target != null && (sourceType = target.type) != null) {

                final TypeNode returnType;

                // Unary numeric promotion: byte, char, short and int yield int.
                switch (sourceType.getKind()) {

                    // Example: a short operand gives INT_TYPE. A long, float or double operand
                    // keeps its own type, because only the listed kinds are widened.
                    case BYTE, CHAR, SHORT, INT: {

                        returnType = StandardTypes.INT_TYPE;
                    }

                    break;

                    default: {

                        returnType = target.type;
                    }
                }

                // Folding is tried only for constant operands. A non-constant operand skips
                // straight to the type-only result.
                if (target instanceof ConstantValue) {

                    Object endpointValue = target.getValue();
                    Object value = null;

                    // The ordinal that Checks.ordinalOf returns for the combinator kind picks the
                    // folding rule. Ordinals with no case give no value.
                    switch (Checks.ordinalOf(combinator.kind)) {

                        // A Boolean constant is inverted. TRUE becomes FALSE and FALSE becomes
                        // TRUE.
                        case 1: {

                            if (Boolean.TRUE.equals(endpointValue)) {

                                value = Boolean.FALSE;
                            } else
                                if (Boolean.FALSE.equals(endpointValue)) {

                                value = Boolean.TRUE;

                            } else if (endpointValue instanceof Number) {
                                final Number numeric = (Number)endpointValue;

                                boolean flag;

                                if (numeric instanceof Float) {

                                    flag = numeric.floatValue() != 0;

                                } else if (numeric instanceof Double) {

                                    flag = numeric.doubleValue() != 0;

                                } else {

                                    flag = numeric.longValue() != 0;
                                }

                                value = flag;
                            }
                        }

                        break;
                        // Ordinal 2 applies bitwise complement. Java widens byte, short and char
                        // to int before ~, so those results are boxed as Integer, in line with the
                        // INT_TYPE picked above.
                        case 2: {

                            if (endpointValue instanceof Number) {

                                Number numeric = (Number)endpointValue;

                                if (numeric instanceof Byte) {

                                    // Example: (byte)5 complements to -6, boxed as Integer.
                                    value = ~numeric.byteValue();

                                } else if (numeric instanceof Short) {

                                    value = ~numeric.shortValue();

                                } else if (numeric instanceof Integer) {

                                    value = ~numeric.intValue();

                                } else if (numeric instanceof Long) {

                                    // A long keeps 64 bits. ~0L gives -1L.
                                    value = ~numeric.longValue();
                                }

                            } else if (endpointValue instanceof Character) {

                                // A char widens to its code before complement. The char with code
                                // 65 gives -66.
                                value = ~((Character)endpointValue).charValue();
                            }
                        }

                        break;
                        // Ordinal 3 applies arithmetic negation. Float and Double fall through
                        // with no value and end as type-only results.
                        case 3: {

                            if (endpointValue instanceof Number) {

                                final Number numeric = (Number)endpointValue;

                                if (numeric instanceof Byte) {

                                    // Negating in int avoids byte overflow. (byte)-128 gives
                                    // Integer 128.
                                    value = -numeric.byteValue();

                                } else if (numeric instanceof Short) {

                                    value = -numeric.shortValue();

                                } else if (numeric instanceof Integer) {

                                    // Integer.MIN_VALUE negates to itself, because int negation
                                    // wraps.
                                    value = -numeric.intValue();

                                } else if (numeric instanceof Long) {

                                    value = -numeric.longValue();
                                }

                            } else if (endpointValue instanceof Character) {

                                value = -((Character)endpointValue).charValue();
                            }
                        }

                        break;
                        // Ordinal 4 widens byte, short and char values to int and leaves int and
                        // long values unchanged. Example: the char with code 65 becomes Integer
                        // 65.
                        case 4: {

                            if (endpointValue instanceof Number) {

                                Number numeric = (Number)endpointValue;

                                if (numeric instanceof Byte) {

                                    value = (int) numeric.byteValue();

                                } else if (numeric instanceof Short) {

                                    value = (int) numeric.shortValue();

                                } else if (numeric instanceof Integer) {

                                    value = numeric.intValue();

                                } else if (numeric instanceof Long) {

                                    value = numeric.longValue();
                                }

                            } else if (endpointValue instanceof Character) {

                                value = (int) ((Character)endpointValue).charValue();
                            }
                        }

                        break;
                        // Ordinal 5 adds one and casts back to the operand's own width, so the
                        // value keeps its boxed class.
                        case 5: {

                            if (endpointValue instanceof Number) {

                                Number numeric = (Number)endpointValue;

                                if (numeric instanceof Byte) {

                                    // The cast wraps on overflow. (byte)127 gives (byte)-128.
                                    value = (byte)(numeric.byteValue() + 1);

                                } else if (numeric instanceof Short) {

                                    value = (short)(numeric.shortValue() + 1);

                                } else if (numeric instanceof Integer) {

                                    value = numeric.intValue() + 1;

                                } else if (numeric instanceof Long) {

                                    value = numeric.longValue() + 1L;
                                }

                            } else if (endpointValue instanceof Character) {

                                // The char cast wraps, so code 0xFFFF plus one gives code 0.
                                value = (char)(((Character)endpointValue).charValue() + 1);
                            }
                        }

                        break;
                        // Ordinal 6 subtracts one, again casting back to the operand's width.
                        case 6: {

                            if (endpointValue instanceof Number) {

                                Number numeric = (Number)endpointValue;

                                if (numeric instanceof Byte) {

                                    // (byte)-128 minus one wraps to (byte)127.
                                    value = (byte)(numeric.byteValue() - 1);

                                } else if (numeric instanceof Short) {

                                    value = (short)(numeric.shortValue() - 1);

                                } else if (numeric instanceof Integer) {

                                    value = numeric.intValue() - 1;

                                } else if (numeric instanceof Long) {

                                    value = numeric.longValue() - 1L;
                                }

                            } else if (endpointValue instanceof Character) {

                                // Char code 0 minus one wraps to 0xFFFF.
                                value = (char)(((Character)endpointValue).charValue() - 1);
                            }
                        }

                        break;
                        // Ordinals 7 and 8 keep any numeric or char value unchanged, Float and
                        // Double included. Other value kinds give no constant.
                        case 7:
                        case 8: {

                            if (endpointValue instanceof Number || endpointValue instanceof Character) {

                                value = endpointValue;
                            }
                        }

                        break;

                        default: {

                            break;
                        }
                    }

                    // A null value here covers unknown ordinals, unhandled boxed classes and
                    // non-numeric operands. All of them give the type-only result below.
                    if (value != null) {

                        return new ConstantValue(returnType, value);
                    }
                }

                // Reached for non-constant operands or when folding produced nothing. The returned
                // result carries only the promoted type.
                target = new EvalResult(returnType);

            } else {

                target = null;
            }

            return target;
        }

        @Override
        public EvalResult visitValue(ValueNode value, Void context) {

            // A null-node inner means the node has no child expression, so the type recorded on
            // the node under FLAG_KEY is used. Otherwise the inner expression decides.
            return value.getInner().isNull() ? wrapType(value.getValue(TypeKeys.FLAG_KEY)) : value.getInner().accept(this, context);
        }

        @Override
        public EvalResult visitChain(ChainNode chainNode, Void t) {

            // The chain's type is already stored on it, so no child is visited.
            return wrapType(chainNode.getTypeValue());
        }

        /**
         * Reads the inner node's FLAG_KEY type and embeds it in ALT_CONTEXT_TYPE. The inner node
         * is not visited, so only its stored type counts.
         */
        @Override
        public EvalResult visitUnaryTerm(UnaryTerm unary, Void context) {

            TypeNode expression;

            if ((expression = unary.getInner().getValue(TypeKeys.FLAG_KEY)) == null) {

                return null;
            }

            TypeNode outer = StandardTypes.ALT_CONTEXT_TYPE;

            // When ALT_CONTEXT_TYPE has type arguments, the inner type is applied as the argument.
            // Otherwise ALT_CONTEXT_TYPE is returned as it is.
            return new EvalResult(outer.hasArguments() ? outer.applyArgs(expression) : outer);

        }

        @Override
        public EvalResult visitListTerm(ListTerm expression, Void t) {

            // Only the head element is typed, and the remaining elements have no effect on the
            // result.
            return expression.getHead().accept(this, t);

        }

        /**
         * Types a three-part conditional. A constant Boolean condition picks one branch and
         * returns that branch's result unchanged, constant value included. Otherwise both branches
         * must resolve, and their least upper bound is returned as a type-only result.
         */
        @Override
        public EvalResult visitConditional(Conditional conditional, Void context) {

            EvalResult condition = conditional.getFirst().accept(this, context);

            if (condition != null && condition instanceof ConstantValue) {

                // A constant that is not a Boolean, such as a number, falls through to the general
                // two-branch path.
                if (Boolean.TRUE.equals(condition.getValue())) {

                    return conditional.getSecond().accept(this, context);

                } else if (Boolean.FALSE.equals(condition.getValue())) {

                    return conditional.getThird().accept(this, context);
                }
            }

            // The second branch is checked first. If it fails, the third branch is never visited
            // and null is returned.
            EvalResult leftResult = conditional.getSecond().accept(this, context);

            if (leftResult == null || leftResult.type == null) {

                return null;
            }

            EvalResult rightResult = conditional.getThird().accept(this, context);

            if (rightResult != null && rightResult.type != null) {

                // A null bound, meaning the two branch types have no common supertype that
                // TypeUtils can find, makes the whole conditional unresolved.
                TypeNode middleType = TypeUtils.leastUpperBound(leftResult.type, rightResult.type);

                if (middleType != null) {

                    // If either branch type is primitive, the unboxed form of the bound is
                    // returned, so a mix of primitive and boxed branches yields a primitive type.
                    return leftResult.type.isPrimitive() || rightResult.type.isPrimitive() ? new EvalResult(TypeUtils.unboxedType(middleType)) : new EvalResult(middleType);
                }
            }

            return null;
        }

        @Override
        public EvalResult visitChoiceTerm(ChoiceTerm t, Void context) {

            // The choice term's type is already stored on it, so it is wrapped directly.
            return wrapType(t.getTypeValue());
        }

        @Override
        public EvalResult visitNamedTerm(NamedTerm t, Void context) {

            // A named term is typed entirely by the expression it names.
            return t.getInner().accept(this, context);

        }

        /**
         * Types a scoped term by its scope's type, as a cast does. The inner expression is visited
         * first so that its constant value can be carried across. If the scope has no type, the
         * inner result is returned unchanged.
         */
        @Override
        public EvalResult visitScopedTerm(ScopedTerm t, Void context) {

            EvalResult expr = t.getInner().accept(this, context);
            EvalResult base = fromValueNode(t.getScope());

            if (base != null) {

                TypeNode scopeType = base.type;

                if (scopeType != null) {

                    // A constant inner value under a primitive scope is converted by
                    // Coercions.coerce to the scope's kind, so the result stays a constant. In
                    // every other case the result carries only the scope type.
                    base = scopeType.isPrimitive() && expr != null && expr instanceof ConstantValue ? (new ConstantValue(scopeType, Coercions.coerce(scopeType.getKind(), expr.getValue()))) :
                        (new EvalResult(scopeType));
                }

                // A scope result replaces the inner result even when the scope's type is null.
                expr = base;
            }

            return expr;
        }

        @Override
        public EvalResult visitWildcardTerm(WildcardTerm term, Void context) {

            // Every wildcard term is typed as STRING_TYPE, whatever it contains.
            return new EvalResult(StandardTypes.STRING_TYPE);
        }

        /**
         * Tries three sources in order: the resolved attribute under CLASS_KEY, then the reference
         * under NAME_KEY, then the combined type of the children. The children are used only when
         * a reference exists but yields no type. With neither key set, the result is null.
         */
        @Override
        public EvalResult visitNamedPair(NamedPair namedPair, Void context) {

            EvalResult result = fromLiteral(namedPair.getValue(TypeKeys.CLASS_KEY));

            if (result == null) {
                final ReferenceInfo source = namedPair.getValue(TypeKeys.NAME_KEY);

                if (source != null) {
                    result = fromReference(source);

                    if (result != null) {
                        return result;
                    }

                    result = visitChildren(namedPair, context);
                }
            }
            return result;
        }

        /**
         * Types a member access on a base expression. The base is always visited first, because
         * its type is needed to adapt a field or method to the actual receiver type.
         */
        @Override
        public EvalResult visitNamedGroupNode(NamedGroupNode node, Void context) {

            EvalResult operand = node.getBase().accept(this, context);

            Attribute operator = node.getValue(TypeKeys.CLASS_KEY);

            // With no attribute of its own, the node can still be typed by the rules below.
            if (operator == null) {

                // A group whose name matches the text decoded from slice [16,22) gives INT_TYPE
                // when the base is numeric, even though no member attribute was resolved.
                if (Strings.equals(node.getGroupName(), decodeName(16, 22, 47)) && operand != null && operand.type != null && operand.type.getKind().isNumeric()) {

                    return new EvalResult(StandardTypes.INT_TYPE);
                }

                // Uses the parent Call's attribute when the node has none. That attribute goes to
                // fromLiteral unchanged, because the member-adaptation branch is an else-if.
                if (node.parent instanceof Call) {
                    operator = node.parent.getValue(TypeKeys.CLASS_KEY);
                }

            } else if (operand != null && operand.type != null) {

                // A field attribute is turned into its class-type form when one exists, then
                // viewed as a member of the base's type.
                if (operator instanceof AbstractClassType) {
                    AbstractClassType prototype = (AbstractClassType)operator;

                    AbstractClassType classType = prototype.toClassType();

                    operator = TypeUtils.fieldAsMemberOf(classType != null ? classType : prototype, operand.type);

                } else {

                    // Any attribute that is not an AbstractClassType is cast to MethodType here,
                    // so this branch expects only field or method attributes.
                    MethodType method = (MethodType)operator;

                    MethodType parameterized = method.asParameterized();

                    operator = TypeUtils.methodAsMemberOf(parameterized != null ? parameterized : method, operand.type);
                }
            }

            // A null, or an attribute of a kind fromLiteral does not handle, gives null.
            return fromLiteral(operator);
        }

        @Override
        public EvalResult visitNameExpr(NameExpr node, Void context) {

            // A resolved attribute wins over the name reference. The reference is consulted only
            // when no attribute is present or fromLiteral cannot use it.
            EvalResult result = fromLiteral(node.getValue(TypeKeys.CLASS_KEY));

            if (result == null) {

                result = fromReference(node.getValue(TypeKeys.NAME_KEY));
            }

            return result;
        }

        @Override
        public EvalResult visitWrapper(WrapperNode wrapperNode, Void context) {

            // A wrapper adds nothing to typing, so its inner node's result is returned as it is.
            return wrapperNode.getInner().accept(this, context);
        }

        /**
         * Always gives a boolean-typed result and never returns null. When both the function's
         * type and the argument's type are known, the result is folded to a constant telling
         * whether the two types are strictly the same.
         */
        @Override
        public EvalResult visitApplication(Application2 app, Void context) {

            EvalResult result;

            // An unresolved function still gives BOOLEAN_TYPE, just without a constant value.
            if ((result = app.getFunction().accept(this, context)) == null) {

                return new EvalResult(StandardTypes.BOOLEAN_TYPE);
            }

            TypeNode expressionType = result.type;

            if ((result = fromValueNode(app.getArgument())) != null && result.type != null && expressionType != null) {
                TypeNode elementType = result.type;

                // Example: an argument typed int against a function typed int gives
                // ConstantValue(BOOLEAN_TYPE, true). Compared against Integer instead, the result
                // depends on what isStrictSameType decides for that pair.
                return new ConstantValue(StandardTypes.BOOLEAN_TYPE, TypeUtils.isStrictSameType(elementType, expressionType));
            }

            return new EvalResult(StandardTypes.BOOLEAN_TYPE);
        }

        @Override
        public EvalResult visitParameterized(Parameterized parameterized, Void context) {

            // The parameterized node's stored type is used directly.
            return wrapType(parameterized.getTypeValue());
        }

        /**
         * Starts from the head's stored type and takes getOuter once for each other part and each
         * element of the conjunction. Example: two others and one element step outward three
         * times.
         */
        @Override
        public EvalResult visitConjunction(Conjunction conjunction, Void context) {

            TypeNode type = conjunction.getHead().getTypeValue();

            // A head with no stored type leaves the whole conjunction unresolved.
            if (type == null) {

                return null;
            }

            int buffer = conjunction.getOthers().size() + conjunction.getElements().size();

            for (int step = 0; step < buffer; step++) {
                type = type.getOuter();
            }

            return new EvalResult(type);
        }

        @Override
        public EvalResult visitRelation(RelationNode relation, Void context) {

            // Relation nodes carry their type as node data, so resolveConstant reads it.
            return resolveConstant(relation);
        }

        @Override
        public EvalResult visitRefNode(RefNode reference, Void context) {

            // The type stored on the referenced target, not on the reference itself, is used.
            return wrapType(reference.getTarget().getValue(TypeKeys.FLAG_KEY));
        }

        @Override
        public EvalResult visitPseudo(PseudoSelector selector, Void context) {

            // Pseudo selectors are typed by stored data in the same way as relations.
            return resolveConstant(selector);
        }

        /**
         * Folds the results of the node's children from left to right into one result.
         * ExpressionNode children are skipped, and any other child that fails to resolve makes the
         * whole result null. Equal constants keep their constant, while differing results merge
         * into their least upper bound as a type-only result.
         */
        @Override
        public EvalResult visitChildren(Node2 node, Void context) {

            EvalResult expressionType = null;

            Node2 childNode = node.firstChild;

            while (childNode != null) {

                // The next sibling is read before the child is visited, because the
                // constant-collapse branch below jumps straight to it with continue.
                Node2 next = childNode.nextSibling;

                if (!(childNode instanceof ExpressionNode)) {

                    final EvalResult childType = childNode.accept(this, context);

                    if (childType == null) {

                        return null;
                    }

                    if (expressionType != null) {

                        // Only values are compared, not types. Example: children that are
                        // constants 1 and 1 stay the single constant 1, while 1 and 2 merge into a
                        // type-only result.
                        if (expressionType instanceof ConstantValue && childType instanceof ConstantValue && CoreUtils.nullSafeEquals(expressionType.getValue(), childType.getValue())) {

                            childNode = next;
                            continue;
                        }

                        TypeNode left = expressionType.type;
                        TypeNode right = childType.type;

                        if (left != null) {

                            if (right != null) {

                                // A type whose descriptor equals the text decoded from slice
                                // [22,38) takes part in the merge differently from the others.
                                final String HRESULT = decodeName(22, 38, 12066);

                                if (!Strings.equals(left.getDescriptor(), HRESULT)) { // internal name

                                    if (!Strings.equals(right.getDescriptor(), HRESULT)) {

                                        // Neither side has the special descriptor, so the two
                                        // types merge by least upper bound.
                                        left = TypeUtils.leastUpperBound(left, right);

                                    } else {

                                        // The right type wins when it alone has the special
                                        // descriptor. When the left type has it, the left type is
                                        // kept as it is.
                                        left = right;
                                    }
                                }
                            }

                        } else {

                            // A typeless left result takes the right type, which may itself be
                            // null.
                            left = right;
                        }

                        if (left == null) {

                            // No common type means the children cannot be typed together, so the
                            // whole node is unresolved.
                            return null;
                        }

                        // After a merge, any constant value is dropped.
                        expressionType = new EvalResult(left);

                    } else {

                        expressionType = childType;
                    }
                }

                childNode = next;
            }

            return expressionType;
        }

        /**
         * Reads a type already attached to the node. It tries the FLAG_KEY type first, then the
         * type reported by the visitor of the ClassData stored under SCOPE_KEY, and returns null
         * if neither is present.
         */
        public EvalResult resolveConstant(Node2 node) {

            TypeNode declaredType = node.getValue(TypeKeys.FLAG_KEY);

            if (declaredType != null) {

                return wrapType(declaredType);
            }

            ClassData frame = node.getValue(TypeKeys.SCOPE_KEY);

            if (frame != null) {

                return wrapType(frame.visitor.getType());
            }

            return null;
        }

        /**
         * Types a binary operation and folds it when both operands are constants and their
         * combined type is primitive. Both operands are always visited, and if either is
         * unresolved or typeless the result is null. Logical and comparison operators give
         * BOOLEAN_TYPE. The other operators give the promoted operand type.
         */
        @Override
        public EvalResult visitMapNode(MapNode binary, Void context) {

            EvalResult leftType = binary.getKeyCondition().accept(this, context);
            EvalResult rightType = binary.getValueCondition().accept(this, context);

            if (leftType == null || rightType == null || leftType.type == null || rightType.type == null) {

                return null;
            }

            // Operands are unboxed first, so Integer plus int is treated as int plus int.
            TypeNode left = TypeUtils.unboxedType(leftType.type);
            TypeNode right = TypeUtils.unboxedType(rightType.type);

            // Slice [0,16) of ENCODED_NAMES gives the descriptor that is handled specially in the
            // merge below.
            final String HRESULT = decodeName(0, 16, 251);

            if (!Strings.equals(left.getDescriptor(), HRESULT)) { // internal name

                // When only the right operand has the special descriptor, the right type is taken
                // without a bound.
                if (Strings.equals(right.getDescriptor(), HRESULT)) {

                    left = right;

                } else {

                    // The bound may be null, and then the method returns null.
                    left = TypeUtils.leastUpperBound(left, right);
                }

            }

            if (left != null) {

                TypeNode command;

                switch (binary.scope) {

                    case LOGICAL_AND:
                    case LOGICAL_OR:
                    case GREATER_THAN:
                    case GREATER_THAN_OR_EQUAL:
                    case LESS_THAN:
                    case LESS_THAN_OR_EQUAL:
                    case EQUAL:
                    case NOT_EQUAL: {

                        command = StandardTypes.BOOLEAN_TYPE;
                    }

                    break;

                    // Arithmetic, bitwise and shift operators take the combined operand type,
                    // after promotion.
                    default: {

                        // Binary numeric promotion: byte, char and short yield int.
                        switch (left.getKind()) {

                            case BYTE:
                            case CHAR:
                            case SHORT: {

                                command = StandardTypes.INT_TYPE;

                            }

                            break;

                            default: {

                                // int, long, float and double pass through unchanged, and so does
                                // any non-primitive combined type.
                                command = left;
                            }
                        }

                        break;
                    }
                }

                // Fold the operation when both operands are known primitive constants.
                if (leftType instanceof ConstantValue && rightType instanceof ConstantValue && left.isPrimitive()) {
                    Object lobeValue;

                    // The operator decides which folding rule below applies.
                    Operator operation = binary.scope;

                    // The kind of the combined type decides the width used for arithmetic. Both
                    // operand values are read through Number accessors of that width, whatever
                    // their boxed classes.
                    NumericKind score = left.getKind();

                    Object leftValue = leftType.getValue();
                    Object rightValue = rightType.getValue();

                    switch (operation) {

                        // Bitwise AND folds only integral kinds. Float and double values reach the
                        // default case, so they give no constant and the type-only result is
                        // returned.
                        case BITWISE_AND: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        // Computed in int and narrowed: 0x0F & 0x3C gives Byte 12.
                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() & ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        // The (char) cast binds to the left operand only, before
                                        // the &, so the result stays an Integer.
                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() & ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() & ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() & ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        // Long operands are combined in 64 bits, so high bits are
                                        // kept.
                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() & ((Number)rightValue).longValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Bitwise OR follows the same width rules as AND. Example: Integer 0x0C |
                        // 0x03 gives Integer 15.
                        case BITWISE_OR: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() | ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() | ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() | ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() | ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() | ((Number)rightValue).longValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Exclusive OR follows the same width rules. Example: 6 ^ 3 gives 5.
                        case EXCLUSIVE_OR: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() ^ ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() ^ ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() ^ ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() ^ ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() ^ ((Number)rightValue).longValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;

                        // Logical AND always folds once both operands are constant. BooleanCoercer
                        // turns numbers into booleans, and a value it cannot convert becomes null.
                        // A null never equals TRUE, so it counts as false here.
                        case LOGICAL_AND: {

                            // Example: constants 1 and true give TRUE, while 0 and true give
                            // FALSE.
                            if (Boolean.TRUE.equals(BooleanCoercer.toBoolean(leftValue)) && Boolean.TRUE.equals(BooleanCoercer.toBoolean(rightValue))) {

                                lobeValue = Boolean.TRUE;
                            } else {

                                lobeValue = Boolean.FALSE;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;

                        // Logical OR folds to TRUE when either side coerces to TRUE. Example: 0
                        // and 2.5 give TRUE.
                        case LOGICAL_OR: {

                            if (Boolean.TRUE.equals(BooleanCoercer.toBoolean(leftValue)) || Boolean.TRUE.equals(BooleanCoercer.toBoolean(rightValue))) {

                                lobeValue = Boolean.TRUE;
                            } else {

                                lobeValue = Boolean.FALSE;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;

                        // Comparisons read integral kinds through longValue, so byte, short, char,
                        // int and long compare exactly. Float and double use their own precision.
                        // Example: 3 > 2 gives TRUE, and any comparison against NaN gives FALSE.
                        case GREATER_THAN: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE:
                                    case CHAR:
                                    case SHORT:
                                    case INT:
                                    case LONG: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).longValue() > ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).floatValue() > ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).doubleValue() > ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;

                        // Greater-than-or-equal uses the same width choice. Example: 5 >= 5 gives
                        // TRUE.
                        case GREATER_THAN_OR_EQUAL: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE:
                                    case CHAR:
                                    case SHORT:
                                    case INT:
                                    case LONG: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).longValue() >= ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).floatValue() >= ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).doubleValue() >= ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Less-than gives FALSE when either float or double operand is NaN.
                        case LESS_THAN: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE:
                                    case CHAR:
                                    case SHORT:
                                    case INT:
                                    case LONG: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).longValue() < ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).floatValue() < ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).doubleValue() < ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Less-than-or-equal: -1 <= 0 gives TRUE under the long comparison.
                        case LESS_THAN_OR_EQUAL: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE:
                                    case CHAR:
                                    case SHORT:
                                    case INT:
                                    case LONG: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).longValue() <= ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).floatValue() <= ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).doubleValue() <= ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;

                        // Equality follows Java's primitive rules. For float and double, NaN ==
                        // NaN gives FALSE, and 0.0 == -0.0 gives TRUE.
                        case EQUAL: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE:
                                    case CHAR:
                                    case SHORT:
                                    case INT:
                                    case LONG: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).longValue() == ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).floatValue() == ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).doubleValue() == ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Not-equal is the mirror of EQUAL, so NaN != NaN gives TRUE.
                        case NOT_EQUAL: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE:
                                    case CHAR:
                                    case SHORT:
                                    case INT:
                                    case LONG: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).longValue() != ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).floatValue() != ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Boolean.valueOf(((Number)leftValue).doubleValue() != ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Addition folds all seven numeric kinds. Integer results wrap silently on
                        // overflow. Example: Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
                        case ADD: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        // Narrowing wraps the sum: 100 + 100 is 200 in int and
                                        // becomes (byte)-56.
                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() + ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        // The (char) cast applies to the left value only. The sum
                                        // itself is computed and boxed as an int.
                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() + ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() + ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() + ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() + ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        // Float sums are rounded to float precision, unlike the
                                        // double branch below.
                                        lobeValue = Float.valueOf(((Number)leftValue).floatValue() + ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Double.valueOf(((Number)leftValue).doubleValue() + ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Subtraction uses the same width rules as addition. Example: Integer 5 -
                        // 7 gives -2.
                        case SUBTRACT: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() - ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() - ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() - ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() - ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() - ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Float.valueOf(((Number)leftValue).floatValue() - ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Double.valueOf(((Number)leftValue).doubleValue() - ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Multiplication wraps at the kind's width. Example: 65536 * 65536 in int
                        // gives 0.
                        case MULTIPLY: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() * ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() * ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() * ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() * ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() * ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Float.valueOf(((Number)leftValue).floatValue() * ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Double.valueOf(((Number)leftValue).doubleValue() * ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Division of integral kinds folds only when the right value's longValue
                        // is nonzero. A zero divisor skips folding and leaves a type-only result.
                        // Floating division always folds, so 1.0 / 0.0 gives Infinity.
                        case DIVIDE: {

                            if (leftValue instanceof Number && rightValue instanceof Number && (!score.isIntegral() || ((Number)rightValue).longValue() != 0)) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() / ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() / ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() / ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        // Integer division truncates toward zero: -7 / 2 gives -3.
                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() / ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() / ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Float.valueOf(((Number)leftValue).floatValue() / ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Double.valueOf(((Number)leftValue).doubleValue() / ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Remainder uses the same zero guard as division. For integral kinds, the
                        // sign of the result follows the dividend: -7 % 2 gives -1. A float or
                        // double remainder by zero gives NaN.
                        case MODULUS: {

                            if (leftValue instanceof Number && rightValue instanceof Number && (!score.isIntegral() || ((Number)rightValue).longValue() != 0)) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() % ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() % ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() % ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() % ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() % ((Number)rightValue).longValue());
                                    }

                                    break;
                                    case FLOAT: {

                                        lobeValue = Float.valueOf(((Number)leftValue).floatValue() % ((Number)rightValue).floatValue());
                                    }

                                    break;
                                    case DOUBLE: {

                                        lobeValue = Double.valueOf(((Number)leftValue).doubleValue() % ((Number)rightValue).doubleValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Left shift folds integral kinds only. Java masks an int shift count to
                        // its low five bits, so 1 << 33 gives 2.
                        case SHIFT_LEFT: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() << ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() << ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() << ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() << ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        // The long shift count is cast to int and then masked to
                                        // its low six bits, so 1L << 65 gives 2L.
                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() << (int)((Number)rightValue).longValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Right shift keeps the sign bit: -8 >> 1 gives -4.
                        case SHIFT_RIGHT: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() >> ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() >> ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() >> ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() >> ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() >> (int)((Number)rightValue).longValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;
                        // Unsigned right shift fills with zeros. The int -8 (0xFFFFFFF8) >>> 28
                        // gives 15. Byte operands are shifted as int first, so their sign bits
                        // have already spread across all 32 bits.
                        case UNSIGNED_SHIFT_RIGHT: {

                            if (leftValue instanceof Number && rightValue instanceof Number) {

                                switch (score) {

                                    case BYTE: {

                                        lobeValue = Byte.valueOf((byte)(((Number)leftValue).intValue() >>> ((Number)rightValue).intValue()));
                                    }

                                    break;
                                    case CHAR: {

                                        lobeValue = Integer.valueOf((char)((Number)leftValue).intValue() >>> ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case SHORT: {

                                        lobeValue = Integer.valueOf((short)((Number)leftValue).intValue() >>> ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case INT: {

                                        lobeValue = Integer.valueOf(((Number)leftValue).intValue() >>> ((Number)rightValue).intValue());
                                    }

                                    break;
                                    case LONG: {

                                        lobeValue = Long.valueOf(((Number)leftValue).longValue() >>> (int)((Number)rightValue).longValue());
                                    }

                                    break;

                                    default: {

                                        lobeValue = null;
                                    }

                                    break;
                                }

                            } else {

                                lobeValue = null;
                            }

                            if (lobeValue != null) {

                                return new ConstantValue(command, lobeValue);
                            }
                        }

                        break;

                        // Operators not listed here get no folding and end as a type-only result.
                        default: {

                            break;
                        }
                    }
                }

                // Reached when either operand is non-constant, when the type is not primitive, or
                // when no fold applied. Only the result type is returned.
                return new EvalResult(command);
            }

            // No common type for the two operands, so the operation is unresolved.
            return null;
        }

        /**
         * Prefers the resolved member attribute under CLASS_KEY. Only if fromLiteral yields
         * nothing is the callee expression typed instead.
         */
        @Override
        public EvalResult visitCall(Call method, Void context) {

            EvalResult result = fromLiteral(method.getValue(TypeKeys.CLASS_KEY));

            if (result == null) {

                if ((result = method.getCallee().accept(this, context)) == null) {

                    return null;
                }
            }

            return result;
        }

        /**
         * Uses the field's resolved attribute when present. Otherwise the node's head expression
         * decides the type.
         */
        @Override
        public EvalResult visitField(FieldNode type, Void context) {

            EvalResult result = fromLiteral(type.getValue(TypeKeys.CLASS_KEY));

            if (result == null) {

                result = type.getHead().accept(this, context);
            }

            return result;
        }

        @Override
        public EvalResult visitScopedNode(ScopedNode scopedTypeNode, Void context) {

            // The owner's stored type is the result, and the owner node itself is not visited.
            return fromValueNode(scopedTypeNode.getOwner());
        }

        /**
         * Accepts only operands whose kind is numeric and returns their unboxed type. Any constant
         * value is dropped. A non-numeric or unresolved operand gives null.
         */
        @Override
        public EvalResult visitUnary(UnaryNode componentCastType, Void context) {

            EvalResult expr = componentCastType.getOperand().accept(this, context);

            if (expr != null) {

                TypeNode type = expr.type;

                if (type != null && type.getKind().isNumeric()) {

                    TypeNode unboxed = TypeUtils.unboxedType(expr.type);

                    if (unboxed != null) {

                        return new EvalResult(unboxed);
                    }
                }
            }

            return null;
        }

        @Override
        public EvalResult visitTypedNode(TypedNode typedNode, Void context) {

            // Same rule as visitValue. With an empty operand, the node's own FLAG_KEY type is
            // used. Otherwise the operand decides.
            return typedNode.operand().isNull() ? wrapType(typedNode.getValue(TypeKeys.FLAG_KEY)) : typedNode.operand().accept(this, context);
        }

        /**
         * Source table for decodeName. Four slices are read from it, [0,16), [16,22), [22,38) and
         * [38,54), each with its own key.
         */
        private static short[] ENCODED_NAMES = new short[]{145, 154, 141, 154, 212, 151, 154, 149, 156, 212, 168, 143, 137, 146, 149, 156, 67, 74, 65, 72, 91, 71, 12104, 12099, 12116, 12099, 12045, 12110, 12099, 12108, 12101, 12045, 12145, 12118, 12112, 12107, 12108, 12101, 1295, 1284, 1299, 1284, 1354, 1289, 1284, 1291, 1282, 1354, 1334, 1297, 1303, 1292, 1291, 1282};

        /**
         * Builds a string by XOR-ing each table entry in [start, end) with key and casting the
         * result to char. end is exclusive. If end is less than start, the array allocation
         * throws, and a range past the table's 54 entries throws ArrayIndexOutOfBoundsException.
         */
        private static String decodeName(int start, int end, int key) {
            char[] chars = new char[end - start];
            for (int i = 0; i < (end - start); i++) {
                chars[i] = (char) ((int) ENCODED_NAMES[start + i] ^ key);
            }
            return new String(chars);
        }
    }

    /**
     * Turns a resolved member attribute into a result. A field-like attribute gives its classifier
     * type. A method gives its outer type when isOtherReservedName is true, and its own type
     * otherwise. Null and other attribute kinds give null.
     */
    public static EvalResult fromLiteral(Attribute value) {

        if (value != null) {

            if (value instanceof AbstractClassType) {
                final AbstractClassType type = (AbstractClassType)value;

                return new EvalResult(type.getClassifierType());

            }

            if (value instanceof MethodType) {
                final MethodType method = (MethodType)value;

                return method.isOtherReservedName() ? new EvalResult(method.getOuter()) : new EvalResult(method.getType());
            }
        }

        return null;
    }

    public static EvalResult wrapType(TypeNode value) {

        // Lets callers pass a possibly null stored type and get null back instead of an EvalResult
        // holding a null type.
        return value == null ? null : new EvalResult(value);
    }

    /**
     * A missing node and a null-node are treated alike, as no result. So is a node whose stored
     * type is null.
     */
    public static EvalResult fromValueNode(ExprNode valueNode) {

        if (valueNode == null || valueNode.isNull()) {

            return null;
        }

        TypeNode type = valueNode.getTypeValue();

        return type == null ? null : new EvalResult(type);
    }

    /**
     * Picks a reference's type in this order: category if set, otherwise the target's type. A
     * non-null page overrides the target's type, because it is assigned after it. If none of these
     * yields a type, the result is null.
     */
    public static EvalResult fromReference(ReferenceInfo info) {

        if (info == null) {

            return null;
        }

        TypeNode exp;

        if ((exp = info.category) == null) {

            if (info.hasTarget()) {

                NamedNode temp = info.getTarget();

                if (temp != null) {

                    exp = temp.type;
                }
            }

            if (info.page != null) {

                exp = info.page.type;
            }
        }

        return exp != null ? new EvalResult(exp) : null;
    }

    /**
     * Result that also carries a known compile-time value. Visitors test for this class to decide
     * whether folding is possible, so a plain EvalResult means the value is unknown.
     */
    public static final class ConstantValue extends EvalResult {

        public final Object value;

        public ConstantValue(TypeNode type, Object value) {
            super(type);

            this.value = value;
        }

        /**
         * Overrides the base accessor so that callers reading getValue see the folded value.
         */
        @Override
        public Object getValue() {

            return this.value;
        }
    }

    /**
     * Turns a constant into a Boolean for the logical operators. A Boolean is returned as it is,
     * and a number becomes whether it is nonzero. Any other value, including null, gives null.
     */
    public static final class BooleanCoercer {

        public static Boolean toBoolean(Object value) {

            if (value instanceof Boolean) {

                return (Boolean)value;
            }
            if (value instanceof Number) {
                final Number numeric = (Number)value;

                boolean eval;
                // Float and Double are compared in their own precision, so 0.5 gives TRUE, where
                // longValue would have truncated it to 0 and given FALSE. NaN also gives TRUE,
                // since NaN != 0.
                if (value instanceof Float) {

                    eval = numeric.floatValue() != 0;

                } else if (value instanceof Double) {

                    eval = numeric.doubleValue() != 0;

                } else {

                    eval = numeric.longValue() != 0;
                }

                return eval;
            }

            return null;
        }
    }

    /**
     * Uses the same XOR scheme as decodeName but reads the encodedChars table. The constructor
     * calls it to build its null-check message.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) ((int) encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Seven entries, read in full by the constructor's single decodeString call over [0,7).
     */
    private static short[] encodedChars = new short[]{8383, 8371, 8370, 8360, 8377, 8356, 8360};
}
