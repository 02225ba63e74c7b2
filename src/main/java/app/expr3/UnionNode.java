/*
 * Union node with a table expression, a filter item, an optional order term and a list of branch
 * expressions. setLocation transforms the table and rewrites each branch in place in the list.
 * setScope substitutes each branch, and collectInto registers the table and every branch. apply
 * writes a header, the order when present, the table between two copies of one delimiter, the
 * branches with separators, a closing symbol, and raw text naming the second child.
 * ColumnNode.getSourceBuilder reads the filter when its context is a UnionNode.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.Checks;
import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.ScopeNode;
import app.coverage.Coverage;
import app.expr.Expression;
import app.expr.ExpressionNode;
import app.graph3.Node;
import app.model7.CopyContext;
import app.output.CodeWriter;

import java.util.ArrayList;
import java.util.List;

public class UnionNode extends BaseNode {
    public Expression table;
    public PrioritizedItem filter;
    public BinaryTerm order;
    public List<ExpressionNode> branches;

    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
        AccessMode mode = AccessMode.DEFAULT;
        table = visitor.transformExpression(table, bindings, owner, mode);
        // An index loop lets each rewritten branch replace the old one at the same position, so
        // the list must support set; the cast fails if the visitor returns something other than an
        // ExpressionNode.
        int n = branches.size();
        for (int i = 0; i < n; i++) {
            branches.set(i, (ExpressionNode)visitor.rewriteExpression(branches.get(i), bindings, owner, mode));
        }
    }

    @Override
    public void setScope(Environment2 scope, ConstraintMap bindings) {
        // Only the branches take part in this pass, and each is substituted in place rather than
        // replaced in the list.
        for (ExpressionNode branch : branches) {
            branch.substitute(scope, bindings, owner);
        }
    }

    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // A fresh list holds the mapped branches, so the copy does not share the list with this
        // node.
        List<ExpressionNode> copyBranches = new ArrayList<>();
        for (ExpressionNode branch : branches) {
            copyBranches.add((ExpressionNode) copyCtx.mapElement(branch));
        }
        // A null order is copied as null, as writing allows. The filter is shared, not mapped.
        return new UnionNode(context, (Expression) copyCtx.mapElement(table), filter,
                order == null ? null : new BinaryTerm(order.context, copyCtx.mapTarget(order.key), copyCtx.mapElement(order.value)),
                copyBranches);
    }

    @Override
    public Coverage getCoverage() {
        // Coverage combines this node, the branch list, the table and the order, which may be
        // null.
        return Coverage.combine(this, branches, table, order);
    }

    public Node getAnnotations() {
        return new ScopeNode(context, table, filter, order, branches);
    }

    public UnionNode(Coverage coverage, Expression table, PrioritizedItem filter, BinaryTerm order, List<ExpressionNode> branches) {
        super(coverage);
        this.table = table;
        this.filter = filter;
        this.order = order;
        this.branches = branches;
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
        if (UnionNode.class != clazz) {
            return false;
        }
        UnionNode that = (UnionNode)other;
        if (!checker.equalMatchers(this.table, that.table)) {
            return false;
        }
        // Table, order and branches decide a match; the filter is not compared.
        if (!checker.equalMatchers(this.order, that.order)) {
            return false;
        }
        // The checker is cast to DefaultEqualityChecker, so matches works only when it is given
        // that implementation.
        if (!((DefaultEqualityChecker) checker).equalCollections(this.branches, that.branches)) {
            return false;
        }

        return true;
    }

    private static short[] encodedChars = new short[] {
            6009, 6000, 5997, 5951, 4851, 3292, 3271, 8004, 8013, 7730, 7741, 7741, 7730, 7799, 7804, 7798, 7777,
            7730, 2815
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
        writer.writeToken(decodeChars(0, 4, 5919)).writeSymbol(decodeChars(4, 5, 4827));
        // The order is optional; when it is null nothing is written for it.
        if (order != null) {
            writer.apply(order);
        }
        // The same delimiter is written before and after the table.
        String delimiter = decodeChars(5, 7, 3303);
        writer.write(delimiter).apply(table).write(delimiter);
        boolean first = true;
        for (ExpressionNode branch : branches) {
            // The flag is true only for the first branch, which lets Checks.writeSeparator tell
            // the first branch from later ones.
            Checks.writeSeparator(first, writer);
            first = false;
            writer.apply(branch);
        }
        writer.writeSymbol(decodeChars(7, 9, 8045));
        // itemAt(1) is the second child, and its members' name is embedded in the raw text, so the
        // node needs at least two children when written.
        writer.writeRaw(decodeChars(9, 18, 7698) + itemAt(1).getMembers().getName() + decodeChars(18, 19, 2756)).writeSeparator();
        return writer;
    }

    public void collectInto(RefCollector scope) {
        table.setEnclosing(scope);

        for (ExpressionNode branch : branches) {
            branch.setEnclosing(scope);
        }
    }
}
