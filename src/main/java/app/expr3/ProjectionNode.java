/*
 * Node wrapping an argument-list expression whose head decides how the node registers for events.
 * The constructor merges the source's info into the head's declared kind. setLocation and setScope
 * forward to the source without reassigning the field. bindEvents registers the source under a
 * member type taken from the head, but only for a column spec, a reference node or an empty node.
 * Copies are built through the constructor, so the merge runs again on the mapped source.
 */
package app.expr3;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.EventRegistry;
import analysis.RefCollector;
import app.ast2.FlagStep;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.ArgListExpr;
import app.expr.ColumnSpec;
import app.expr.EmptyNode;
import app.expr.RefNode;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;

import java.util.Objects;

/**
 * A projection element.
 */
public class ProjectionNode extends BaseNode {
    /**
     * The node corresponding to the expression upon which to perform a projection.
     */
    public ArgListExpr source;

    public ProjectionNode(Coverage coverage, ArgListExpr source) {
        super(coverage);
        this.source = source;
        // This runs on every construction, copies included, so the head's declared kind receives
        // the source's info each time a node is made.
        source.head.getDeclaredKind().merge(this.source.info);
    }

    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
        // The source field is never reassigned; any change has to come from the call acting on the
        // source itself.
        source.withArguments(visitor, bindings, owner, AccessMode.DEFAULT);
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {
        source.substitute(scope, bindings, owner);
    }

    @Override
    public void bindEvents(EventRegistry registry) {
        ArgListExpr src = source;
        ClassType expr = src.head;
        TypeMembers<ClassNode> members = owner;
        // The registry is checked before the head is inspected, so a null registry throws even for
        // a head that would otherwise be skipped.
        Objects.requireNonNull(registry);
        MemberType type;
        // A column spec yields its column and a RefNode its ref. An EmptyNode still registers,
        // with a null type. Any other head returns without registering.
        if (expr instanceof ColumnSpec) {
            type = ((ColumnSpec)expr).column;
        }
        else if (expr instanceof RefNode) {
            type = ((RefNode)expr).ref;
        }
        else if (expr instanceof EmptyNode) {
            type = null;
        }
        else {
            return;
        }

        // The whole source and the owner are registered under the chosen type.
        registry.register(type, src, members);
    }

    public ClassNode copy(CopyContext ctx) {
        // The mapped source must still be an ArgListExpr for the cast, and the constructor repeats
        // the kind merge on it.
        return new ProjectionNode(context, (ArgListExpr) ctx.mapElement(source));
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.merge(this, source);
    }

    public Node getAnnotations() {
        return new FlagStep(context, source, false);
    }

    @Override
    public final boolean matches(Object other, EqualityChecker checker) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        Class<?> clazz = other.getClass();
        if (ProjectionNode.class != clazz) {
            return false;
        }
        ProjectionNode that = (ProjectionNode)other;
        // Only the source decides a match.
        if (!checker.equalMatchers(this.source, that.source)) {
            return false;
        }

        return true;
    }

    private static short[] encodedChars = new short[] {
            2102, 2147, 2148, 2147, 2174, 2100
    };

    // Decodes a range of the XOR-masked character table.
    private static String decodeChars(int start, int end, int salt) {
        char[] charBuf = new char[end - start];
        for (int i = 0; i < end - start; i += 1) {
            charBuf[i] = (char)(encodedChars[start + i] ^ salt);
        }
        return new String(charBuf);
    }

    public CodeWriter apply(CodeWriter writer) {
        // A fixed six-character prefix is written first, then the source, then a space.
        return writer.write(decodeChars(0, 6, 2058)).apply(source).writeSpace();
    }

    public void collectInto(RefCollector scope) {
        source.setEnclosing(scope);
    }
}
