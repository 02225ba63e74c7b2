/*
 * Walks a declared type with a visitor and fills unbound entries of bindings from the actual type
 * held in type. A type variable takes the actual type, with its own array dimensions removed.
 * Class and inner class types pair their type arguments by position and recurse into each pair,
 * with type swapped to the argument and restored afterwards. Wildcards and intersections are
 * matched through their bound. The first match for a variable wins.
 */
package renaming;

import app.frames.TypeResolver;
import descriptor2.ClassType;
import descriptor2.Descriptive;
import descriptor2.Element;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.Term;
import descriptor2.TermList;
import descriptor2.Type;
import holder.BaseVisitor;

import java.util.Iterator;
import java.util.Map;

/**
 * Fills type-variable bindings from a type: the visited type is a declared (parameter or return)
 * type, type is the actual type that stands in its place. Each type variable of the declared type
 * that bindings holds and that is still unbound gets the matching part of the actual type; class
 * types are matched argument by argument.
 */
public class ExtractionTarget extends BaseVisitor {
    public TypeResolver context;
    /** Bounds of the type variables of the enclosing declaration. */
    public Map<String, Element> frames;
    /**
     * Maps variable names to their bound types; a null value means still unbound, and names
     * missing from the map are never bound.
     */
    public Map<String, Descriptive> bindings;
    /** Bounds of the type variables being bound. */
    public Map elements;
    /** The actual type that the visited type is matched against. */
    public Type type;

    public ExtractionTarget(TypeResolver context) {
        this.context = context;
    }

    @Override
    public void visitTypeVariable(Literal literal) {
        String name = literal.text;
        // Does nothing when there is no actual type or the variable is not one being bound.
        if (type == null || !bindings.containsKey(name)) {
            return;
        }
        Type actual = type;
        // The declared T[] against String[][] binds T to String[]. Against a plain String, whose
        // dimensions are fewer than required, nothing is bound.
        int dimensions = literal.getDimensions();
        if (dimensions > 0) {
            if (actual.getDimensions() < dimensions) {
                return;
            }
            actual = actual.withDimensions(actual.getDimensions() - dimensions);
        }
        // Keeps the first binding. A variable met again, as in Map<T, T>, keeps the type from its
        // first position.
        if (bindings.get(name) == null) {
            bindings.put(name, actual);
        }
    }

    @Override
    public void visitClass(ClassType declared) {
        // Only type arguments are matched; the class names themselves are not compared.
        matchArguments(declared.typeArgument);
    }

    @Override
    public void visitInnerClass(Group declared) {
        matchArguments(declared.typeArgument);
    }

    /** Pairs the declared type arguments with those of the actual class type. */
    private void matchArguments(Term declared) {
        // An actual type that is not a class type, such as a type variable, gives nothing to pair.
        if (declared == null || !(type instanceof ClassType)) {
            return;
        }
        Term actual = ((ClassType) type).typeArgument;
        if (actual == null) {
            return;
        }
        // matchArgument overwrites type while it recurses, so it is saved here and restored, and
        // sibling arguments see the original.
        Type saved = type;
        // Map<K, V> against Map<String, Integer> binds K to String and V to Integer. Extra
        // arguments on either side are ignored. A list paired with a single argument matches
        // nothing.
        if (declared instanceof TermList && actual instanceof TermList) {
            Iterator<Descriptive> declaredIt = ((TermList) declared).iterator();
            Iterator<Descriptive> actualIt = ((TermList) actual).iterator();
            while (declaredIt.hasNext() && actualIt.hasNext()) {
                matchArgument(declaredIt.next(), actualIt.next());
            }
        } else if (!(declared instanceof TermList) && !(actual instanceof TermList)) {
            matchArgument(declared, actual);
        }
        type = saved;
    }

    private void matchArgument(Term declared, Term actual) {
        // An argument with no usable type, such as a wildcard without a bound, is skipped.
        Type actualType = boundOf(actual);
        if (actualType != null) {
            type = actualType;
            // Recursion handles nesting: List<List<T>> against List<List<String>> binds T to
            // String.
            declared.acceptVisitor(this);
        }
    }

    /** The type a type argument stands for: the type itself or a wildcard's bound. */
    private static Type boundOf(Term argument) {
        // Covers plain types; the two checks below unwrap a wildcard or intersection argument to
        // its bound.
        if (argument instanceof Type) {
            return (Type) argument;
        }
        if (argument instanceof OptionalTerm) {
            return ((OptionalTerm) argument).getEmpty();
        }
        if (argument instanceof NegatedTerm) {
            return ((NegatedTerm) argument).getEmpty();
        }
        return null;
    }

    @Override
    public void visitWildcard(OptionalTerm term) {
        // A declared wildcard such as ? extends T is matched through its bound against the same
        // actual type, so against String it binds T to String.
        term.getEmpty().acceptVisitor(this);
    }

    @Override
    public void visitIntersection(NegatedTerm term) {
        // An intersection is matched the same way, through the bound that getEmpty returns.
        term.getEmpty().acceptVisitor(this);
    }
}
