/*
 * Holds the static checks the record rewrite runs on a class, in a holder that can't be
 * instantiated. FieldMatcher and findMethod pick out constructors and methods by parameter types,
 * and findField maps a field access back to a component field. install uses returnOf to compare a
 * generated member's sole statement with a pattern before marking it. The flag sets are
 * unmodifiable, so callers can only read them.
 */
package app.rewrite4;

import app.ast2.TextNode;
import app.binding.BindingWrapper;
import app.crypto3.TypeCache;
import app.functional.Predicate2;
import app.graph3.Node;
import app.layout.ClassInfo;
import app.layout.ElementWriter;
import app.layout.ExecutionContext;
import app.layout.Modifier;
import app.layout.StyleFlag;
import app.model.MemberType;
import app.tree7.ByteReader;
import app.tree7.FlowNode;
import app.typemodel.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * What the record rewrite (ModuleRewriter.generateBridges) checks a class against: the flags of a
 * record component's field and accessor, the canonical constructor, and the generated members
 * whose body is the single statement a record's compiler writes.
 */
public final class Entries {
    /** A record component's field is private and final, nothing else. */
    public static final Set<Modifier> FIELD_FLAGS = Collections.unmodifiableSet(EnumSet.of(Modifier.PRIVATE, Modifier.FINAL));

    /** A component's accessor is public, nothing else. */
    public static final Set<StyleFlag> METHOD_FLAGS = Collections.unmodifiableSet(EnumSet.of(StyleFlag.PUBLIC));

    private Entries() {
    }

    /** The canonical constructor: a constructor taking the component fields' types in their order. */
    public static class FieldMatcher implements Predicate2<ExecutionContext> {
        public final List<ElementWriter> fields;

        public FieldMatcher(List<ElementWriter> fields) {
            this.fields = fields;
        }

        @Override
        public boolean test(ExecutionContext method) {
            if (!method.flags.contains(StyleFlag.CONSTRUCTOR))
                return false;
            List<Type> params = method.info.arguments;
            if (params.size() != fields.size())
                return false;
            // Compared pairwise in order by raw type, so type arguments are ignored: a
            // List<String> parameter matches a List<Integer> field, but swapping two fields of
            // different types fails.
            for (int i = 0; i < params.size(); i++) {
                if (!params.get(i).getRawType().equals(fields.get(i).info.getLayout().getRawType()))
                    return false;
            }
            return true;
        }
    }

    /**
     * The field of the class that the place stands for when it is a field of an object of that
     * class declared there, else null.
     */
    public static ElementWriter findField(MemberType place, Type classType) {
        // Only a BindingWrapper counts as a field access, and its type must equal classType
        // exactly, so a field read through an object of another class yields null.
        if (!(place instanceof BindingWrapper))
            return null;
        BindingWrapper field = (BindingWrapper) place;
        if (!field.type.equals(classType))
            return null;
        return field.field;
    }

    /** The one statement of the method's body (comments left out), or null. */
    public static Node returnOf(ExecutionContext method) {
        if (!method.hasBody())
            return null;
        List<FlowNode> statements = ByteReader.blockStatements(method.getBody());
        if (statements == null)
            return null;
        List<Node> kept = new ArrayList<>();
        for (FlowNode statement : statements) {
            // TextNode statements are skipped, so a body of one return plus a comment still counts
            // as one statement, while two real statements give null.
            if (!(statement.payload instanceof TextNode))
                kept.add(statement.payload);
        }
        return kept.size() == 1 ? kept.get(0) : null;
    }

    /** The method with the name and exactly these parameter types, or null. */
    public static ExecutionContext findMethod(ClassInfo classInfo, List<Type> params, String name) {
        List<ExecutionContext> named = classInfo.getMethodsByName(name);
        if (named == null)
            return null;
        for (ExecutionContext method : named) {
            // List equality means same count, same order and each type equal; the first match in
            // getMethodsByName's order wins.
            if (method.info.arguments.equals(params))
                return method;
        }
        return null;
    }

    /**
     * Hides a generated member (equals, toString, hashCode of a record) when its body is the one
     * statement the pattern describes and every class-typed argument the pattern bound names
     * this record's components only.
     */
    public static void install(Type classType, List<ElementWriter> fields, ExecutionContext method, TypeCache cache, Node pattern) {
        Node body = returnOf(method);
        // The pattern is compared with the sole statement before the cache is read, so a method
        // with a different body never reaches the binding check.
        if (body == null || !pattern.equals(body))
            return;
        for (TypeCache.TypeReference bound : cache.typeReferences.values()) {
            if (bound.cached instanceof app.expr.RefNode) {
                ElementWriter field = findField(((app.expr.RefNode) bound.cached).ref, classType);
                // One bound field of this class outside the component list is enough to leave the
                // method as it is; bindings that aren't RefNodes, or that name no field of this
                // class, are not checked.
                if (field != null && !fields.contains(field))
                    return;
            }
        }
        method.state = 4;
    }
}
