/*
 * A Node that passes its work to a wrapped graph node, target. Writing, result handling and
 * listener attachment go to target; withArguments visits target and returns this node unchanged.
 * Copies share the same instance, equality depends only on target, and substitution is not
 * supported.
 */
package delegation;

import app.access.AccessMode;
import app.access.AccessVisitor;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;

import androidx.activity.result.d_2;

import text.codec.Order;

import app.model7.CopyContext;

import app.coverage.Coverage;

import app.expr.Node;

import app.graph3.NodeStack;

import app.location.TaggedNode;

import app.model.ClassType;
import app.model.TypeMembers;

import app.output.CodeWriter;

import traversal.TraversalListener;

import app.typeref.TypeRef;

public class DelegatingNode extends Node {
    /**
     * Public and mutable; copy returns this node, so every copy shares one target.
     */
    public app.graph3.Node target;

    public DelegatingNode(TypeRef typeRef, app.graph3.Node target) {
        super(Coverage.ABSENT, typeRef);
        this.target = target;
    }

    @Override
    public void setEnclosing(RefCollector enclosingClass) {
        // Only a TraversalListener enclosing class attaches to target; any other RefCollector is
        // ignored and nothing is stored.
        if (enclosingClass instanceof TraversalListener) {
            TraversalListener listener = (TraversalListener) enclosingClass;
            target.attachListener(listener);
        }
    }

    @Override
    public Order getStyle() {
        return Order.DEFAULT;
    }

    @Override
    public CodeWriter writeBody(CodeWriter writer) {
        // Returns whatever writer target.apply hands back, not necessarily the one passed in.
        return target.apply(writer);
    }

    @Override
    public ClassType substitute(Environment2 signature, ConstraintMap constraints, TypeMembers args) {
        // Callers must avoid substitute on this node, as it always throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public ClassType withArguments(AccessVisitor output, ConstraintMap constraints, TypeMembers args, AccessMode mode) {
        // The stack is seeded with target before TaggedNode visits it; constraints, args and mode
        // go unused, and the visit runs for its effect on output.
        NodeStack nodeStack = new NodeStack();
        nodeStack.push(target);
        TaggedNode visitor = new TaggedNode(output);
        visitor.visit(target, nodeStack);

        return this;
    }

    @Override
    public ClassType copy(CopyContext context) {
        // No copy is made: context is ignored and this same instance is returned.
        return this;
    }

    @Override
    public void onResult(d_2 cell) {
        target.onResult(cell);
    }

    @Override
    public boolean equals(Object o) {
        //noinspection SimplifiableIfStatement
        if (this == o) return true;
        // Exact class comparison, so a subclass instance never equals a DelegatingNode.
        if (o == null || DelegatingNode.class != o.getClass()) return false;

        DelegatingNode other = (DelegatingNode) o;

        return target.equals(other.target);
    }

    @Override
    public final boolean matches(Object o, EqualityChecker c) {
        if (o == null) return false;
        if (o == this) return true;
        if (DelegatingNode.class != o.getClass()) return false;

        DelegatingNode item = (DelegatingNode) o;

        // Target comparison goes through the checker, not target.equals, so the checker's rules
        // decide matches.
        if (!c.equalObjects(target, item.target)) return false;

        return true;
    }


    @Override
    public Coverage getCoverage() {
        // Matches the ABSENT coverage given to the superclass constructor.
        return Coverage.ABSENT;
    }
}
