/*
 * Join node holding a condition item, a left member, a right expression and an alias member. The
 * visitor and substitution passes rewrite only left and right, replacing each field with the
 * result; condition and alias pass through unchanged. The annotation is a GuardNode over
 * condition, left and right, and getSuperType returns left. apply writes a keyword and symbol, an
 * extra token when left is final, the left member, a symbol, the right expression, and raw text
 * holding the second child's name.
 */
package app.expr3;

import app.model.ClassNode;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.GuardNode;
import app.coverage.Coverage;
import app.graph3.Node;
import app.model.ClassType;
import app.model.MemberType;
import app.model7.CopyContext;
import app.output.CodeWriter;

/**
 * Represents a join.
 */
public class JoinNode2 extends BaseNode {
    public PrioritizedItem condition;

    public MemberType left;

    public ClassType right;

    public MemberType alias;

    /**
     * Creates a new join node.
     *
     * @param coverage   the coverage for this node
     * @param condition  the join condition
     * @param left       the left-hand member
     * @param right      the right-hand expression
     * @param alias      the alias member
     */
    public JoinNode2(Coverage coverage, PrioritizedItem condition, MemberType left, ClassType right, MemberType alias) {
        super(coverage);
        this.condition = condition;
        this.left = left;
        this.right = right;
        this.alias = alias;
    }

    @Override
    public void setLocation(AccessVisitor visitor, ConstraintMap bindings) {
        // Left is visited as a member and right is rewritten as an expression, both in default
        // access mode.
        left = visitor.visitMember(left, bindings, owner, AccessMode.DEFAULT);
        right = visitor.rewriteExpression(right, bindings, owner, AccessMode.DEFAULT);
    }

    public void setScope(Environment2 scope, ConstraintMap bindings) {
        // Both sides are substituted and replaced by their results.
        left = left.substituteWith(scope, bindings, owner);
        right = right.substitute(scope, bindings, owner);
    }

    @Override
    public ClassNode copy(CopyContext copyCtx) {
        // The condition is shared; left and alias are mapped as targets and right as an element.
        return new JoinNode2(context, condition, copyCtx.mapTarget(left), copyCtx.mapElement(right), copyCtx.mapTarget(alias));
    }

    /**
     * Gets the coverage for this node.
     *
     * @return  the coverage derived from the right-hand expression
     */
    @Override
    public Coverage getCoverage() {
        // The right expression is given to choose first and this node second.
        return Coverage.choose(right, this);
    }

    @Override
    public Node getAnnotations() {
        return new GuardNode(context, condition, left, right);
    }

    @Override
    public MemberType getSuperType() {
        return left;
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
        if (JoinNode2.class != clazz) {
            return false;
        }
        JoinNode2 that = (JoinNode2)other;
        // Only left and right decide a match; condition and alias are not compared.
        if (!checker.equalObjects(this.left, that.left)) {
            return false;
        }
        if (!checker.equalMatchers(this.right, that.right)) {
            return false;
        }
        return true;
    }

    private static short[] encodedChars = new short[] {
            4574, 4567, 4554, 4504, 8514, 8444, 8435, 8436, 8443, 8438, 8378, 5031, 5053, 5031, 8259, 8607, 8592,
            8592, 8607, 8666, 8657, 8667, 8652, 8607, 8302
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
        writer.writeToken(decodeChars(0, 4, 4536)).writeSymbol(decodeChars(4, 5, 8554));
        // The extra token is written only when the left member is final.
        if (left.isFinal()) {
            writer.writeToken(decodeChars(5, 11, 8346));
        }
        writer.apply(left).writeSymbol(decodeChars(11, 14, 4999)).apply(right).writeSymbol(decodeChars(14, 15, 8298));
        // itemAt(1) is the second child, and its members' name is embedded in the raw text, so the
        // node needs at least two children when written.
        writer.writeRaw(decodeChars(15, 24, 8639) + itemAt(1).getMembers().getName() + decodeChars(24, 25, 8277)).writeSeparator();
        return writer;
    }

    public void collectInto(RefCollector scope) {
        // Only the right expression is registered with the collector.
        right.setEnclosing(scope);
    }
}
