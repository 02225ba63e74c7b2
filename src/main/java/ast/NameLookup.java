/*
 * Resolves a simple name by scope. findNamedElements climbs parent links from the node, and at
 * each scope collect gathers matching declarations from the scope node and its direct children,
 * while declares decides what counts as declaring the name. The first scope that yields anything
 * ends the search, so nearer declarations hide outer ones. Nothing is cached, so every call walks
 * the tree again.
 */
package ast;

import app.node.ReferenceInfo;
import app.types.Annotation;
import app.types.ContainerNode;
import app.types.Edge;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the declarations a simple name can mean at a place in the syntax tree, by walking from
 * that place to the root and looking at the declarations among each enclosing node's children
 * (the definitions they carry under TypeKeys).
 */
public final class NameLookup {

    private NameLookup() {
    }

    /** The outcome of one lookup: the mode it ran in and the declarations found, nearest first. */
    public static final class ResultHolder {
        public final LookupMode mode;
        public final List<Node2> results;

        public ResultHolder(LookupMode mode, List<Node2> results) {
            this.mode = mode;
            this.results = results;
        }
    }

    /**
     * The declarations named name visible from node. Stops at the first scope that declares the
     * name, so an inner declaration hides outer ones. In QUALIFIED mode variables, parameters and
     * fields count before types; in PLAIN mode only types (and the type declarations themselves).
     */
    public static List<Node2> findNamedElements(Node2 node, String name, LookupMode mode) {
        List<Node2> found = new ArrayList<>();
        if (node == null || name == null) {
            return found;
        }
        // The walk starts at the parent, so the node itself is never a candidate, even if it
        // declares the name.
        for (Node2 scope = node.parent; scope != null; scope = scope.parent) {
            if (mode == LookupMode.QUALIFIED) {
                // Values come first: in QUALIFIED mode, a variable, parameter or field in this
                // scope wins over a type of the same name in the same scope.
                collect(scope, name, false, found);
                if (!found.isEmpty()) {
                    return found;
                }
            }
            collect(scope, name, true, found);
            if (!found.isEmpty()) {
                return found;
            }
        }
        return found;
    }

    private static void collect(Node2 scope, String name, boolean types, List<Node2> out) {
        // The scope node itself counts only as a type declaration, so a class is found by its own
        // name from inside its body.
        if (types && declares(scope, name, true)) {
            out.add(scope);
        }
        for (Node2 child = scope.firstChild; child != null; child = child.nextSibling) {
            if (declares(child, name, types)) {
                out.add(child);
            }
        }
    }

    /** Whether node declares name: a type when types is set, else a variable, parameter or field. */
    private static boolean declares(Node2 node, String name, boolean types) {
        if (types) {
            Annotation type = node.getValue(TypeKeys.KIND_KEY);
            // A Condition node that carries the type is never taken for its declaration.
            return type != null && name.equals(type.getName()) && !(node instanceof Condition);
        }
        ReferenceInfo variable = node.getValue(TypeKeys.NAME_KEY);
        if (variable != null && name.equals(variable.title)) {
            return true;
        }
        ContainerNode parameter = node.getValue(TypeKeys.TYPE_KEY);
        if (parameter != null && name.equals(parameter.name)) {
            return true;
        }
        Edge field = node.getValue(TypeKeys.LABEL_KEY);
        return field != null && name.equals(field.getName());
    }
}
