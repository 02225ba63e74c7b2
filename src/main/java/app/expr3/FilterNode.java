/*
 * Node pairing a table expression with a nested ClassNode. Each pass handles the table first and
 * then forwards to the inner node: setLocation transforms the table and then recurses, setScope
 * substitutes it and then recurses, and collectInto registers it and then recurses. apply writes a
 * keyword, then the table between two symbols, then the inner node's output. The annotation is a
 * FieldStep whose body is a flow over the inner node's annotations. Both fields take part in
 * matches and equals.
 */
package app.expr3;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.ast2.FieldStep;
import app.ast2.SequenceNode2;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import resolver.FeatureFilter;
import app.tree7.FlowNode;

public class FilterNode extends BaseNode {
    /**
     * The table expression of the filter.
     */
    public Expression table;

    /**
     * The nested node.
     */
    public ClassNode inner;

    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
        table = visitor.transformExpression(table, bindings, owner, AccessMode.DEFAULT);
        inner.setLocation(visitor, bindings);
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {
        ClassType result = table.substitute(scope, bindings, owner);
        // The result is stored only when it is a different object, and it is cast to Expression;
        // the cast fails if substitution yields any other kind of ClassType.
        if (result != table) {
            table = (Expression)result;
        }
        inner.setScope(scope, bindings);
    }

    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // The table is mapped through the context, and the inner node is copied recursively with
        // the same context.
        return new FilterNode(context, (Expression) copyCtx.mapElement(table), inner.copy(copyCtx));
    }

    @Override
    public Coverage getCoverage() {
        // Coverage spans this node, the table and the inner node.
        return Coverage.merge(this, table, inner);
    }

    public Node getAnnotations() {
        // The inner node's annotations become a one-element sequence, which is wrapped in a
        // FlowNode to form the body of the step.
        return new FieldStep(context, table, new FlowNode(SequenceNode2.of(false, inner.getAnnotations())));
    }

    public FilterNode(Coverage coverage, Expression table, ClassNode inner) {
        super(coverage);
        this.table = table;
        this.inner = inner;
    }

    @Override
    public boolean matches(Object other, EqualityChecker checker) {
        if (other == null) {
            return false;
        }
        if (other == this) {
            return true;
        }
        Class<?> clazz = other.getClass();
        if (FilterNode.class != clazz) {
            return false;
        }
        FilterNode that = (FilterNode)other;
        if (!checker.equalMatchers(this.table, that.table)) {
            return false;
        }
        if (!checker.equalMatchers(this.inner, that.inner)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isCompatible(FeatureFilter filter) {
        // The node is compatible when either the table or the inner node is compatible with the
        // filter.
        return table.isSubclassOf(filter) || inner.isCompatible(filter);
    }

    private static short[] encodedChars = new short[] {
            1458, 1469, 1531, 5855, 2496, 2505
    };

    // Decodes a range of the XOR-masked character table.
    private static String decodeChars(int start, int end, int salt) {
        char[] charBuf = new char[end - start];
        for (int i = 0; i < end - start; i += 1) {
            charBuf[i] = (char)(encodedChars[start + i] ^ salt);
        }
        return new String(charBuf);
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        // The chained calls finish with the closing symbol, and the inner node then writes to the
        // same writer, so its text follows that symbol.
        writer.writeToken(decodeChars(0, 3, 1499)).writeSymbol(decodeChars(3, 4, 5879)).apply(table).writeSymbol(decodeChars(4, 6, 2537));
        inner.apply(writer);
        return writer;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || FilterNode.class != other.getClass())
            return false;

        FilterNode that = (FilterNode)other;

        // Two null tables count as equal; inner is dereferenced directly, so it must be non-null
        // here.
        if (table != null ? !table.equals(that.table) : that.table != null)
            return false;
        if (!inner.equals(that.inner))
            return false;

        return true;
    }

    public void collectInto(RefCollector scope) {
        // The table is handed to the collector before the inner node recurses.
        table.setEnclosing(scope);

        inner.collectInto(scope);
    }
}
