/*
 * Gives no-op or pass-through defaults for several callback interfaces, so a subclass overrides
 * only what it needs. A type visit goes through the type's own accept, and Z or b0 then fall
 * through to V, which falls to c0 and yields null. A collection pass funnels types through x into
 * z; w and y walk lists and treat a null list as empty. Among descriptor visits, only pattern
 * lists recurse; the token callbacks and F leave everything unchanged.
 */
package androidx.activity.result;

import app.ast.Break;
import app.ast.CloseOp;
import app.ast.Count;
import app.ast.DescriptorTag;
import app.ast.EndOp;
import app.ast.Event;
import app.ast.FlagOp;
import app.ast.FlagTag;
import app.ast.Indent;
import app.ast.Instr;
import app.ast.Label;
import app.ast.Sink;
import app.ast.Text;
import app.config.ResultListener;
import app.types.ArrayType;
import app.types.CompoundType;
import app.types.ErrorType;
import app.types.PrimitiveType;
import app.types.TypeNode;
import app.types.TypeVariable;
import app.types.WildcardType;
import app.typemodel.ClassType;
import app.typemodel.Type;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.PatternList;
import descriptor2.PatternVisitor;

import java.util.Collection;

/**
 * The project's own visitor base that the shrinker merged under this library name; kind picks the
 * role a subclass plays:
 * <ul>
 * <li>3: type visitor of the type model in app.types (R result, P argument): S visits any type
 * through its accept, which calls back the method for its shape; every shape falls back to c0,
 * parameterized and raw class types to V first;</li>
 * <li>6: type-usage collector of the statement trees: x takes one type, w many, z a class type,
 * y walks a list of collectable items; B tells whether nested statements are walked too;</li>
 * <li>7: descriptor visitor (descriptor2.PatternVisitor); a pattern list visits each of its
 * types;</li>
 * <li>8: token sink (app.ast.Sink) that ignores every token unless a subclass picks it up;</li>
 * <li>9: name processor: F gives the name to use for a given name.</li>
 * </ul>
 * The base methods do the walk or pass things through; subclasses override the callbacks they
 * need.
 */
public class d_2<R, P> implements Sink, PatternVisitor {
    /**
     * Fixed once in the constructor; no method in this class branches on it.
     */
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }

    // ---- kind 3: type visitor --------------------------------------------------------------

    /** Visits a type with no argument. */
    public R applyTo(TypeNode type) {
        // Passes null as the argument, so any override that reads p must accept null.
        return S(type, null);
    }

    /** Visits a type: the type calls back the method for its own shape. */
    @SuppressWarnings("unchecked")
    public R S(TypeNode type, P p) {
        // Whatever accept returns is cast to R without a check, so a wrong type fails where the
        // caller uses the result, not here.
        return (R) type.accept(this, p);
    }

    public R T(ArrayType type, P p) {
        return c0(type, p);
    }

    /** The bottom (object-less) type. */
    public R U(TypeNode type, P p) {
        return c0(type, p);
    }

    /** A class type. */
    public R V(TypeNode type, P p) {
        return c0(type, p);
    }

    public R W(CompoundType type, P p) {
        return c0(type, p);
    }

    public R X(TypeVariable type, P p) {
        return c0(type, p);
    }

    /** The null type. */
    public R Y(TypeNode type, P p) {
        return c0(type, p);
    }

    /** A parameterized class type: handled as a class type unless overridden. */
    public R Z(TypeNode type, P p) {
        // Example: if only V is overridden, a parameterized type runs Z then V and gets V's
        // answer, while an array type runs T then c0 and gets null.
        return V(type, p);
    }

    public R a0(PrimitiveType type, P p) {
        return c0(type, p);
    }

    /** A raw or unresolved class type: handled as a class type unless overridden. */
    public R b0(ErrorType type, P p) {
        // The ErrorType reaches V typed only as TypeNode, so an override that needs ErrorType
        // details must cast there or override b0 itself.
        return V(type, p);
    }

    /** The fallback of every shape: no result. */
    public R c0(TypeNode type, P p) {
        // Every shape not overridden ends here, so overriding this one method changes the default
        // answer for all of them.
        return null;
    }

    public R d0(WildcardType type, P p) {
        return c0(type, p);
    }

    // ---- kind 6: type-usage collector ------------------------------------------------------

    /** Takes one used type; the collectors that record types override this. */
    public void x(Type type) {
        // A type that is not a ClassType is ignored unless a subclass overrides x.
        if (type instanceof ClassType) {
            z((ClassType) type);
        }
    }

    /** Takes a used class type; the collectors that record class types override this. */
    public void z(ClassType type) {
    }

    /** Takes every type of a list. */
    public void w(Collection<? extends Type> types) {
        // A null list counts as empty instead of throwing.
        if (types == null) {
            return;
        }
        // Each element goes through x, so overrides of x or z see list elements as well.
        for (Type type : types) {
            x(type);
        }
    }

    /** Lets every item of a list report its types to this collector. */
    public void y(Collection<? extends ResultListener> items) {
        if (items == null) {
            return;
        }
        for (ResultListener item : items) {
            // Null items are skipped; every other item gets this collector through onResult.
            if (item != null) {
                item.onResult(this);
            }
        }
    }

    /** Whether nested statements are walked as well. */
    public boolean B() {
        // The base answer is true, so a subclass must override this to keep nested statements out.
        return true;
    }

    // ---- kind 7: descriptor visitor --------------------------------------------------------

    @Override
    public void visitTypeVariable(Literal type) {
    }

    /**
     * Leaf descriptor shapes do nothing by default, so a plain instance walks a pattern list
     * without any effect.
     */
    @Override
    public void visitPrimitive(descriptor2.PrimitiveType primitive) {
    }

    @Override
    public void visitClass(descriptor2.ClassType clazz) {
    }

    @Override
    public void visitInnerClass(Group groupType) {
    }

    @Override
    public void visitPatternList(PatternList patternList) {
        // Elements are visited in list order and null ones are skipped; each element chooses its
        // own visit method through accept.
        for (descriptor2.Type type : patternList) {
            if (type != null) {
                type.accept(this);
            }
        }
    }

    // ---- kind 8: token sink ----------------------------------------------------------------

    @Override
    public void visitPlainReference(Text node) {
    }

    /**
     * Every token callback is empty, so a token reaches a subclass only if that subclass overrides
     * its method.
     */
    @Override
    public void visitPlainText(FlagTag node) {
    }

    @Override
    public void visitNamedDeclaration(Label node) {
    }

    @Override
    public void visitDeclaration(DescriptorTag node) {
    }

    @Override
    public void visitLambda(EndOp node) {
    }

    @Override
    public void visitTextNode(FlagTag node) {
    }

    @Override
    public void visitReference(Text node) {
    }

    @Override
    public void visitCount(CloseOp node) {
    }

    @Override
    public void visitTag(Count node) {
    }

    @Override
    public void visitBoolLiteral(Break node) {
    }

    @Override
    public void visitKeyword(Instr node) {
    }

    @Override
    public void visitFlag(Indent node) {
    }

    @Override
    public void visitIntNode(Event node) {
    }

    @Override
    public void visitMarker(FlagOp node) {
    }

    // ---- kind 9: name processor ------------------------------------------------------------

    /** The name to use for the given name; unchanged unless a subclass maps it. */
    public String F(String name) {
        // The identity mapping returns every name as given, null included.
        return name;
    }
}
