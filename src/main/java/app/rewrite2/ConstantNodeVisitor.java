/*
 * A tree visitor that runs one of three rewrites, chosen by the kind given at construction. Kind 0
 * moves the children of a lone selector that holds no scoped nodes up into its pair's filter. Kind
 * 1 replaces Number constants that equal extreme values, such as infinities, NaN and min or max,
 * with a named reference on their numeric type, or with a division expression inside that type.
 * Kind 2 collects sealed sized types from named groups. The shared ConnectionState supplies the
 * signature and annotation that gate emitting, and its sized list receives the results.
 */
package app.rewrite2;

import app.codec2.ConnectionState;
import app.collect.Iterables;
import app.collect.Strings;
import app.types.Annotation;
import app.types.AbstractClassType;
import app.types.Attribute;
import app.types.BitFlags;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.NumericKind;
import app.types.Sized;
import app.types.SignatureParser;
import app.types.TypeNode;
import app.types.TypeVisitor;

import java.util.Objects;

import ast.CompoundSelector;
import ast.ConstantNode;
import ast.ContextVisitor;
import ast.ExprNode;
import ast.MapNode;
import ast.NamedGroupNode;
import ast.NamedTerm;
import ast.Node;
import ast.Node2;
import ast.Operator;
import ast.PairNode;
import ast.Parameterized;
import ast.RefNode;
import ast.Root;
import ast.ScopedNode;
import ast.TypeKeys;
import ast.TypedChildren;
import ast.TypedChildren.TypedChildIterator;
import ast.TypedPairNode;

/**
 * For any method, kind/node pairs that are not handled specially only visit children.
 */
public class ConstantNodeVisitor extends ContextVisitor<Node2> {
    /**
     * Read only through decodeString: each string is the slice [from, to) XORed with its own key.
     */
    private static short[] encodedChars = {2360, 2364, 2363, 2346, 2363, 2362, 2343, 2360, 2356, 2361, 3635, 3612, 3635, 3082, 3073, 3075, 3077, 3088, 3085, 3090, 3073, 3099, 3085, 3082, 3074, 3085, 3082, 3085, 3088, 3101, 3344, 3343, 3347, 3337, 3348, 3337, 3350, 3333, 3359, 3337, 3342, 3334, 3337, 3342, 3337, 3348, 3353, 7697, 7709, 7684, 7683, 7690, 7709, 7696, 7689, 7705, 11523, 11527, 11520, 11537, 11544, 11535, 11522, 11547, 11531, 4858, 4849, 4838, 4849, 4799, 4860, 4849, 4862, 4855, 4799};
    /**
     * Selects which rewrite runs; any value other than 0, 1 or 2 makes every overridden visit just
     * descend.
     */
    public final int kind;

    public ConstantNodeVisitor(ConnectionState context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public Node2 visitNamedGroupNode(NamedGroupNode node, Void arg) {
        NamedGroupNode constNode = node;
        switch (this.kind) {
            case 2:
                visitChildren(node, (Void) arg);
                if (shouldEmit()) {
                    Attribute constClass = constNode.getValue(TypeKeys.CLASS_KEY);
                    // If the group has no CLASS_KEY of its own, the parent's CLASS_KEY is used
                    // instead.
                    if (constClass == null && constNode.parent != null) {
                        constClass = constNode.parent.getValue(TypeKeys.CLASS_KEY);
                    }
                    if (constClass != null) {
                        Sized sized;
                        // Any attribute that is not an AbstractClassType is cast to MethodType, so
                        // another attribute type throws ClassCastException here.
                        if (constClass instanceof AbstractClassType) {
                            sized = ((AbstractClassType) constClass).toClassType();
                        } else {
                            sized = ((MethodType) constClass).asParameterized();
                        }
                        // Only non-null sealed types are kept, and only when bit 31 is not set in
                        // their size.
                        if (sized != null && sized.isSealed() && !BitFlags.hasFlag(sized.getSize(), 2147483648L)) {
                            this.context.sized.add(sized);
                        }
                    }
                }
                return null;
            default:
                visitChildren(node, arg);
                return null;
        }
    }

    @Override
    public Node2 visitTypedPair(TypedPairNode node, Void arg) {
        switch (this.kind) {
            case 0:
                Void voidArg = (Void) arg;
                // Flattening is tried only when the filter holds exactly one node.
                if (node.nodeFilter().size() == 1) {
                    Node onlyChild = (Node) node.nodeFilter().first();
                    if (onlyChild instanceof CompoundSelector) {
                        CompoundSelector selector = (CompoundSelector) onlyChild;
                        // Unwrap a selector that holds no scoped nodes into the filter itself.
                        if (!Iterables.isNotEmpty(Iterables.filterInstances(selector.children(), ScopedNode.class))) {
                            selector.detach();
                            TypedChildren<Node> children = selector.children();
                            TypedChildren<Node> filter = node.nodeFilter();
                            TypedChildIterator iterator = new TypedChildIterator(children);
                            while (iterator.hasNext()) {
                                Node2 child = (Node2) iterator.next();
                                child.detach();
                                filter.add((Node) child);
                            }
                        }
                    }
                }
                // Descends after flattening, so the moved children are visited as filter members.
                visitChildren(node, voidArg);
                return null;
            default:
                visitChildren(node, arg);
                return null;
        }
    }

    @Override
    public Node2 visitConstant(ConstantNode node, Void arg) {
        // Kind 1 does not descend into a constant's children, and values that are not Numbers are
        // left unchanged.
        switch (this.kind) {
            case 1:
                Void voidArg = (Void) arg;
                Object value = node.value;
                if (value instanceof Number) {
                    emitConstant(node, value);
                }
                return null;
            default:
                visitChildren(node, arg);
                return null;
        }
    }

    /**
     * Returns false when the context's signature or annotation satisfies Root.matches; returns
     * true when both are null.
     */
    public boolean shouldEmit() {
        MethodSignature method = this.context.signature;
        if (method != null && Root.matches(method, this.context)) {
            return false;
        }
        Annotation annotation = this.context.annotation;
        return annotation == null || !Root.matches(annotation, this.context);
    }

    /**
     * Replaces node with a rewritten expression inserted before it, or returns without change when
     * the value is not one of the handled extremes.
     */
    public void emitConstant(ConstantNode node, Object value) {
        NumericKind primitive;
        Operator op = Operator.DIVIDE;

        boolean dbl = value instanceof Double;
        // All candidate names are decoded up front, and cleared starts as the name kept for the
        // min-normal case.
        String cleared = decodeString(0, 10, 2421);
        String nanValue = decodeString(10, 13, 3709);
        String negInf = decodeString(13, 30, 3140);
        String posInf = decodeString(30, 47, 3392);
        String maxVal = decodeString(47, 56, 7772);
        String minVal = decodeString(56, 65, 11598);

        if (dbl) {
            Double d = (Double) value;
            primitive = NumericKind.DOUBLE;
            if (d == Double.POSITIVE_INFINITY) {
                cleared = posInf;
            } else if (d == Double.NEGATIVE_INFINITY) {
                cleared = negInf;
            } else if (Double.isNaN(d)) {
                cleared = nanValue;
            } else if (d == Double.MIN_VALUE) {
                cleared = minVal;
            } else if (d == Double.MAX_VALUE) {
                cleared = maxVal;
            } else if (d != 2.2250738585072014E-308d) {
                return;
            }
        } else if (value instanceof Float) {
            Float f = (Float) value;
            primitive = NumericKind.FLOAT;
            if (f == Float.POSITIVE_INFINITY) {
                cleared = posInf;
            } else if (f == Float.NEGATIVE_INFINITY) {
                cleared = negInf;
            } else if (Float.isNaN(f)) {
                cleared = nanValue;
            } else if (f == Float.MIN_VALUE) {
                cleared = minVal;
            } else if (f == Float.MAX_VALUE) {
                cleared = maxVal;
            } else if (f != Float.MIN_NORMAL) {
                return;
            }
        } else if (value instanceof Long) {
            Long l = (Long) value;
            primitive = NumericKind.LONG;
            if (l == Long.MIN_VALUE) {
                cleared = minVal;
            } else if (l != Long.MAX_VALUE) {
                return;
            } else {
                cleared = maxVal;
            }
        } else if (value instanceof Integer) {
            Integer i = (Integer) value;
            primitive = NumericKind.INT;
            if (i == Integer.MIN_VALUE) {
                cleared = minVal;
            } else if (i != Integer.MAX_VALUE) {
                return;
            } else {
                cleared = maxVal;
            }
        } else if (value instanceof Short) {
            Short s = (Short) value;
            primitive = NumericKind.SHORT;
            if (s == Short.MIN_VALUE) {
                cleared = minVal;
            } else if (s != Short.MAX_VALUE) {
                return;
            } else {
                cleared = maxVal;
            }
        } else if (!(value instanceof Byte)) {
            return;
        } else {
            Byte b = (Byte) value;
            primitive = NumericKind.BYTE;
            if (b == Byte.MIN_VALUE) {
                cleared = minVal;
            } else if (b != Byte.MAX_VALUE) {
                return;
            } else {
                cleared = maxVal;
            }
        }

        Annotation det = this.context.annotation;
        Object parserInstance = SignatureParser.THREAD_INSTANCE;
        // Without an annotation in context, the parser is built on the empty visitor.
        SignatureParser parser = det == null ? new SignatureParser(TypeVisitor.EMPTY_VISITOR) : new SignatureParser(det);

        // The descriptor text is a decoded prefix followed by the enum name of the kind, such as
        // DOUBLE.
        TypeNode typeNode = parser.parseDescriptor(androidx.activity.result.a_2.a(decodeString(65, 75, 4752)).append(primitive.name()).toString());
        AbstractClassType parsedClassType = parser.parseInner(typeNode, cleared, primitive.getDescriptor());
        // The division form is used only inside the numeric type itself, for a constant under a
        // NamedTerm under a PairNode.
        if (det != null && (node.parent instanceof NamedTerm) && (node.parent.parent instanceof PairNode) && Strings.equals(det.getDescriptor(), typeNode.getDescriptor())) {
            // Within the numeric type itself, infinities and NaN are written as divisions instead of field references.
            Edge label = ((PairNode) node.parent.parent).getValue(TypeKeys.LABEL_KEY);
            // A PairNode without a label qualifies, and so does one whose label's simple name
            // equals the chosen name.
            if (label == null || Strings.equals(label.simpleName, cleared)) {
                // The hash comparisons filter before equals runs; choice stays 0 for posInf,
                // becomes 1 for nanValue, 2 for negInf, and -1 otherwise.
                int choice = 0;
                int hashCode = cleared.hashCode();
                if (hashCode != -350344786) {
                    if (hashCode != 78043) {
                        if (hashCode == 887126770 && cleared.equals(negInf)) {
                            choice = 2;
                        } else {
                            choice = -1;
                        }
                    } else if (cleared.equals(nanValue)) {
                        choice = 1;
                    } else {
                        choice = -1;
                    }
                } else if (!cleared.equals(posInf)) {
                    choice = -1;
                }

                // For example, a double NaN becomes 0.0 / 0.0, and a float negative infinity
                // becomes -1.0f / 0.0f; case -1 (min, max, min-normal) inserts nothing and leaves
                // the constant as it is.
                switch (choice) {
                    case 0:
                        MapNode mapNode = new MapNode(new ConstantNode(node.position, primitive == NumericKind.DOUBLE ? (Number) Double.valueOf(1.0d) : Float.valueOf(1.0f)), op, new ConstantNode(node.position, primitive == NumericKind.DOUBLE ? (Number) Double.valueOf(0.0d) : Float.valueOf(0.0f)));
                        node.insertBefore(mapNode);
                        return;
                    case 1:
                        MapNode mapNode2 = new MapNode(new ConstantNode(node.position, primitive == NumericKind.DOUBLE ? (Number) Double.valueOf(0.0d) : Float.valueOf(0.0f)), op, new ConstantNode(node.position, primitive == NumericKind.DOUBLE ? (Number) Double.valueOf(0.0d) : Float.valueOf(0.0f)));
                        node.insertBefore(mapNode2);
                        return;
                    case 2:
                        MapNode mapNode3 = new MapNode(new ConstantNode(node.position, primitive == NumericKind.DOUBLE ? (Number) Double.valueOf(-1.0d) : Float.valueOf(-1.0f)), op, new ConstantNode(node.position, primitive == NumericKind.DOUBLE ? (Number) Double.valueOf(0.0d) : Float.valueOf(0.0f)));
                        node.insertBefore(mapNode3);
                        return;
                    default:
                        return;
                }
            }
        }
        // With an owner in context, the owner builds the type expression; otherwise a
        // Parameterized expression by name carries the TypeNode under FLAG_KEY.
        Root factory = this.context.getValue(TypeKeys.OWNER_KEY);
        ExprNode typeExpr;
        if (factory != null) {
            typeExpr = factory.createTypeExpr(typeNode);
        } else {
            typeExpr = new Parameterized(typeNode.getName());
            typeExpr.attributes.setValue(TypeKeys.FLAG_KEY, typeNode);
        }
        RefNode refExpr = new RefNode(node.position, typeExpr);
        // The group is named by the chosen name and has no arguments; CLASS_KEY holds the parsed
        // type, and EXTRA_KEY keeps the original value.
        NamedGroupNode namedGroupNode = new NamedGroupNode(node.position, refExpr, cleared, new ExprNode[0]);
        namedGroupNode.attributes.setValue(TypeKeys.CLASS_KEY, parsedClassType);
        namedGroupNode.attributes.setValue(TypeKeys.EXTRA_KEY, value);
        // The replacement takes the original node's place.
        node.insertBefore(namedGroupNode);
    }

    @Override
    public void visit(Node2 node) {
        // For kind 0 this entry point only checks that printContext is non-null, throwing
        // NullPointerException otherwise, and does not walk the node.
        switch (this.kind) {
            case 0:
                Objects.requireNonNull(this.context.printContext);
                return;
            default:
                node.accept(this, null);
                return;
        }
    }

    /**
     * Each short is XORed with the key and narrowed to a char; from must not exceed to, and to
     * must stay within the table.
     */
    private static String decodeString(int from, int to, int key) {
        char[] chars = new char[(to - from)];
        for (int i = 0; i < to - from; i++) {
            chars[i] = (char) (encodedChars[from + i] ^ key);
        }
        return new String(chars);
    }
}
