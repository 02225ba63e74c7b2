/*
 * Node that wraps one ClassType expression and delegates each pass to it. setLocation rewrites the
 * expression through the access visitor in default mode, and setScope substitutes it. Both store
 * the returned expression, so later passes see the rewritten one. collectInto hands the collector
 * to the expression, and apply writes the expression followed by a space. Coverage merges the
 * node's own coverage with the expression's.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.FlagStep;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import resolver.FeatureFilter;

/**
 * Wraps a single expression.
 */
public class ExpressionNode extends BaseNode {
    /**
     * The expression at this node.
     */
    public ClassType expression;

    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
        // The visitor may return a different expression; storing the result is what makes the
        // rewrite visible to later passes.
        this.expression = visitor.rewriteExpression(this.expression, bindings, owner, AccessMode.DEFAULT);
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {
        expression = expression.substitute(scope, bindings, owner);
    }

    /**
     * Copies this node through the given copy context.
     *
     * @return  the copy
     */
    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // The copy's coverage comes from the mapped expression, because the constructor reads
        // coverage from the expression rather than from this node.
        return new ExpressionNode(copyCtx.mapElement(expression));
    }

    @Override
    public Coverage getCoverage() {
        return Coverage.merge(this, expression);
    }

    @Override
    public Node getAnnotations() {
        return new FlagStep(context, expression, false);
    }

    public ExpressionNode(ClassType expression) {
        // Coverage is read from the expression, so the expression must be non-null at
        // construction.
        super(expression.getCoverage());
        this.expression = expression;
    }

    @Override
    public boolean matches(Object other, EqualityChecker checker) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        // This uses instanceof, unlike the exact class test in the sibling nodes, so instances of
        // subclasses can match too.
        if (!(other instanceof ExpressionNode)) {
            return false;
        }
        ExpressionNode that = (ExpressionNode)other;
        return checker.equalMatchers(this.expression, that.expression);
    }

    @Override
    public boolean isCompatible(FeatureFilter filter) {
        // Compatibility depends only on the wrapped expression.
        return expression.isSubclassOf(filter);
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        return expression.apply(writer).writeSpace();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        if (!(other instanceof ExpressionNode)) {
            return false;
        }
        ExpressionNode that = (ExpressionNode)other;
        // Unlike matches, this relies on the expression's own equals rather than the checker.
        if (!this.expression.equals(that.expression)) {
            return false;
        }
        return true;
    }

    public void collectInto(RefCollector scope) {
        expression.setEnclosing(scope);
    }
}
