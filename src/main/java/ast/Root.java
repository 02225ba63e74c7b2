/*
 * Builds type expressions for one compilation unit from type-model types and collects the imports
 * they need as a side effect. createNode recurses through arrays, wildcards and parameterized
 * types down to simple names. className records an import for each short-named top-level class
 * outside java.lang and the unit's package, unless importSuppression is above zero. imports and
 * declarations are shared mutable state that fill as nodes are built and registered, so every node
 * must be built before imports is read.
 */
package ast;

import app.codec2.ConnectionState;
import app.collect.RunOnceCloseable;
import app.types.Annotation;
import app.types.ArrayType;
import app.types.BitFlags;
import app.types.MethodSignature;
import app.types.NumericKind;
import app.types.ParameterizedType;
import app.types.Sized;
import app.types.TypeNode;
import app.types.WildcardType;

import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The syntax-tree builder of one compilation unit (kept in a context under TypeKeys.OWNER_KEY).
 * It turns type-model types into type expressions (Parameterized names, ChainNode arrays), records
 * the imports those names need, hands out the declarations built for member types (lookup), and
 * decides which members stay out of the output (isExcluded, matches).
 */
public final class Root {

    /** Access flag of compiler-generated members and classes. */
    private static final long SYNTHETIC = 0x1000L;

    public final ConnectionState context;

    /** Qualified names of the top-level types that the built type expressions name by their short name. */
    public final Set<String> imports = new LinkedHashSet<>();

    /** Declarations already built, by type. */
    public final Map<Annotation, Node2> declarations = new IdentityHashMap<>();

    /** While above zero (see acquire), type expressions record no imports. */
    public int importSuppression;

    public Root(ConnectionState context) {
        this.context = context;
    }

    public Root() {
        this(new ConnectionState());
    }

    /**
     * A member the output leaves out: compiler-generated (synthetic, or a bridge method) and not the
     * member being printed itself, or an anonymous class (printed where it is created).
     */
    public static boolean isExcluded(Sized member, ConnectionState context) {
        if (member == null) {
            return false;
        }
        // The member being printed is never excluded, even when it is synthetic or anonymous.
        if (context != null && (member == context.annotation || member == context.signature)) {
            return false;
        }
        if (member instanceof Annotation && ((Annotation) member).isAnonymous()) {
            return true;
        }
        return matches(member, context);
    }

    /** True for compiler-generated members: the synthetic flag, or a bridge method. */
    public static boolean matches(Sized member, ConnectionState context) {
        if (member == null) {
            return false;
        }
        if (BitFlags.hasFlag(member.getSize(), SYNTHETIC)) {
            return true;
        }
        // Only methods get this second test; fields and classes rely on the flag alone.
        return member instanceof MethodSignature && ((MethodSignature) member).isSynthetic();
    }

    /**
     * The default value of a type, as an expression: false, a zero of the primitive's own kind, or
     * the null literal for references.
     */
    public static Condition fromType(TypeNode type) {
        // A null type and every reference type give the same null-literal node, with no type
        // attached under FLAG_KEY.
        if (type == null || !type.isPrimitive()) {
            return new WildcardTerm(-34);
        }
        NumericKind kind = type.getKind();
        Object value;
        switch (kind) {
            case BOOLEAN:
                value = Boolean.FALSE;
                break;
            case BYTE:
                value = (byte) 0;
                break;
            case CHAR:
                value = '\0';
                break;
            case SHORT:
                value = (short) 0;
                break;
            case LONG:
                value = 0L;
                break;
            case FLOAT:
                value = 0f;
                break;
            case DOUBLE:
                value = 0d;
                break;
            // Any kind not listed above, such as int, gets a plain int 0.
            default:
                value = 0;
                break;
        }
        ConstantNode constant = new ConstantNode(-34, value);
        // The constant records its primitive type under FLAG_KEY, just as createNode does for type
        // expressions.
        constant.attributes.setValue(TypeKeys.FLAG_KEY, type);
        return constant;
    }

    /**
     * The type expression of a type. options.firstOption names classes by their qualified name
     * (no import), options.secondOption keeps type arguments, options.fourthOption keeps wildcard
     * bounds. Each built node carries the type under FLAG_KEY.
     */
    public ExprNode createNode(TypeNode type, Options options) {
        if (type == null) {
            // A null type returns the shared NULL_NODE3 node rather than a new one, and no
            // FLAG_KEY is set on it.
            return ExprNode.NULL_NODE3;
        }
        if (options == null) {
            options = new Options();
        }
        if (type instanceof ArrayType) {
            // Arrays recurse on the element type and wrap the result, so int[][] becomes int
            // wrapped twice, with each level tagged with its own array type.
            ExprNode element = createNode(((ArrayType) type).elementType, options);
            ExprNode array = element.wrapAsChild();
            array.attributes.setValue(TypeKeys.FLAG_KEY, type);
            return array;
        }
        ExprNode node;
        if (type instanceof WildcardType) {
            WildcardType wildcard = (WildcardType) type;
            String text = "?";
            // Bounds are printed only when fourthOption asks for them and a bound exists;
            // otherwise the text stays "?". Example: ? extends Number with fourthOption gives "?
            // extends " followed by the bound node's text.
            if (options.fourthOption && !wildcard.isStar() && wildcard.hasBound()) {
                text = (wildcard.isOut ? "? extends " : "? super ") + createNode(wildcard.getBound(), options);
            }
            node = new Parameterized(text);
        } else if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            // The raw type is built first; its FLAG_KEY is overwritten with the parameterized type
            // at the end.
            node = createNode(parameterized.outerType, options);
            if (options.secondOption) {
                for (TypeNode argument : parameterized.arguments) {
                    // Each argument becomes a child under ARG_KEY, in order; without secondOption
                    // the raw name stands alone.
                    node.appendChild(createNode(argument, options), Terms.ARG_KEY);
                }
            }
        } else if (type.isPrimitive() || type.isVoid() || type.isTypeVariable() || !(type instanceof Annotation)) {
            // Primitives, void, type variables and non-class types are written by their plain
            // name, and no import is recorded for them.
            node = new Parameterized(type.getName());
        } else {
            node = new Parameterized(className((Annotation) type, options.firstOption));
        }
        node.attributes.setValue(TypeKeys.FLAG_KEY, type);
        return node;
    }

    /** The type expression with the default options (short names, type arguments kept). */
    public ExprNode createTypeNode(TypeNode type) {
        return createNode(type, new Options());
    }

    /**
     * These alias methods all delegate to createTypeNode and return a new node on each call.
     */
    public ExprNode typeExpression(TypeNode type) {
        return createTypeNode(type);
    }

    public ExprNode createTypeExpr(TypeNode type) {
        return createTypeNode(type);
    }

    /** The expression naming a type where a value is expected (a qualifier such as Outer.this). */
    public ExprNode referenceTo(TypeNode type) {
        return createTypeNode(type);
    }

    public ExprNode toExpression(TypeNode type) {
        return createTypeNode(type);
    }

    /**
     * Stops import recording until the returned handle is closed (a member type built inside another
     * one needs no imports of its own).
     */
    public Object acquire() {
        // Nested acquires stack. Example: two acquires raise the count to 2; closing one leaves 1,
        // so imports stay off until both are closed.
        importSuppression++;
        return new RunOnceCloseable(() -> importSuppression--, null);
    }

    /** Keeps the declaration built for a type, for lookup. */
    public void register(Annotation type, Node2 declaration) {
        // A later registration for the same type replaces the earlier one, and keys are compared
        // by identity.
        declarations.put(type, declaration);
    }

    /**
     * The declaration built for a type; without one, its type expression (a node with no members, so
     * matching inside it finds nothing).
     */
    public Node2 lookup(Annotation type) {
        Node2 declaration = declarations.get(type);
        // A type that was never registered gets a fresh type expression on each call, and building
        // it may record an import.
        return declaration != null ? declaration : createTypeNode(type);
    }

    /**
     * Outer.Inner for member types; the qualified name when asked, else the short name, recording
     * the import of the outermost class (java.lang and the unit's own package need none).
     */
    private String className(Annotation type, boolean qualified) {
        // The dotted name is built from the inside out. Example: Inner nested in Outer gives
        // "Outer.Inner", and outermost ends on Outer.
        StringBuilder name = new StringBuilder(type.getName());
        Annotation outermost = type;
        // The self-check stops a type that names itself as its outer type from looping forever.
        while (outermost.getOuter() instanceof Annotation && outermost.getOuter() != outermost) {
            outermost = (Annotation) outermost.getOuter();
            name.insert(0, outermost.getName() + ".");
        }
        // A class read from its own file keeps its binary name (Outer$Inner) and no outer link.
        String top = outermost.getName();
        // Example: a lone type named Outer$Inner becomes "Outer.Inner" and imports Outer. A $ at
        // index 0 is left alone.
        if (outermost == type && top.indexOf('$') > 0) {
            name = new StringBuilder(top.replace('$', '.'));
            top = top.substring(0, top.indexOf('$'));
        }
        String packageName = outermost.packageName == null ? "" : outermost.packageName;
        if (qualified) {
            return packageName.isEmpty() ? name.toString() : packageName + "." + name;
        }
        // Nothing is imported while suppression is on, for the default package, or for java.lang.
        if (importSuppression == 0 && !packageName.isEmpty() && !packageName.equals("java.lang")) {
            Annotation current = context == null ? null : context.annotation;
            // Without a current class, every qualifying package is imported; otherwise the unit's
            // own package is skipped. Each import is kept once, in first-use order.
            if (current == null || !packageName.equals(current.packageName)) {
                imports.add(packageName + "." + top);
            }
        }
        return name.toString();
    }
}
