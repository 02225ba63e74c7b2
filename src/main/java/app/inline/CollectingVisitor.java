/*
 * Gathers into a set the owner nodes reached while walking a tree, skipping any owner whose root
 * flag is set. The mode decides where collection happens and how far the walk goes. In mode 0,
 * each owned node visited adds its owner, and type terms are not entered. In mode 1, an owner is
 * added only from a tagged statement whose left side is ready and whose label matches a decoded
 * string, and many element visits stop after their first child. Callers construct the visitor, run
 * it over a tree, then read getCollected; clear empties the set for reuse.
 */
package app.inline;

import typeflow.Node;

import app.tree.BranchNode;

import app.tree3.Branch;
import app.tree3.Conditional;
import app.tree3.Definition;
import app.tree3.Element;
import app.tree3.Fragment;
import app.tree3.Group;
import app.tree3.Marker;
import app.tree3.Value;
import app.tree3.Wrapper;

import app.tree5.Chain;
import app.tree5.ScopedNode;

import descriptor2.ClassType;
import descriptor2.EmptyTerm;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PrimitiveType;
import descriptor2.TermList;
import descriptor2.WildcardTerm;

import holder.BaseVisitor;

import nodes.ExprNode;
import nodes.IntLiteral;
import nodes.TaggedNode;

import nodes2.OwnedNode;

import java.util.HashSet;

public class CollectingVisitor extends BaseVisitor {

    /**
     * Single-entry table read by decode. The static initializer below fills it, so it is set
     * before any instance can call decode.
     */
    private static short[] encoded;
    /**
     * Every switch branches on this value. Any value other than 0 or 1 takes the default branch
     * everywhere: the full element walk, entry into type terms, and base handling of owned nodes.
     */
    public final int mode;
    /**
     * Owners gathered so far. Being a HashSet, it does not add an owner equal to one it already
     * holds. It is public, so callers can read it directly as well as through getCollected.
     */
    public HashSet<Node> collected = new HashSet<>();

    /**
     * Stores the mode. The field initializer has already created an empty set, so every mode
     * starts with nothing collected.
     */
    public CollectingVisitor(int mode) {
        this.mode = mode;
        if (mode != 1) {
            this.collected = new HashSet<>();
            return;
        }
    }

    /**
     * Empties the set in place so the same visitor can walk another tree. A reference obtained
     * earlier from getCollected sees the emptied set too.
     */
    public void clear() {
        switch (this.mode) {
            case 0:
                this.collected.clear();
                return;
            default:
                this.collected.clear();
                return;
        }
    }

    /**
     * In mode 1 this is where owners are collected, and the check runs before either side is
     * walked. Every mode then visits left before right, and both must be non-null.
     */
    @Override
    public void visitStatement(TaggedNode node) {
        switch (this.mode) {
            case 1:
                // The label is compared with a one-character string that decode rebuilds from the
                // static table. The call is made on label, so label must be non-null.
                if (node.left.isReady() && node.label.equals(CollectingVisitor.decode(0, 1, 7448))) {
                    // Reached only when both checks pass. The left side is cast to OwnedNode here,
                    // so it must be one, or a ClassCastException is thrown.
                    Node owner = ((OwnedNode) node.left).owner;
                    if (!owner.root) {
                        this.collected.add(owner);
                    }
                }
                node.left.accept(this);
                node.right.accept(this);
                return;
            default:
                node.left.accept(this);
                node.right.accept(this);
                return;
        }
    }

    /**
     * Mode 1 visits only the test and never enters the body. Other modes visit the test, then the
     * body. Either part may be null and is then skipped.
     */
    @Override
    public void visitConditional(Conditional node) {
        switch (this.mode) {
            case 1:
                ExprNode test = node.test;
                if (test != null) {
                    test.accept(this);
                    return;
                }
                return;
            default:
                ExprNode test2 = node.test;
                if (test2 != null) {
                    test2.accept(this);
                }
                Element body = node.body;
                if (body != null) {
                    body.accept(this);
                    return;
                }
                return;
        }
    }

    /**
     * Mode 0 does not descend into the literal's type, in line with the type-term visits below
     * that also stop in mode 0. Other modes walk the type.
     */
    @Override
    public void visitIntLiteral(IntLiteral node) {
        switch (this.mode) {
            case 0:
                return;
            default:
                node.type.acceptVisitor(this);
                return;
        }
    }

    /**
     * Mode 1 visits only the type. Other modes visit the scope, then the type, then the parent
     * when it is present. Scope and type are dereferenced without a check.
     */
    @Override
    public void visitReport(ScopedNode node) {
        switch (this.mode) {
            case 1:
                node.type.accept(this);
                return;
            default:
                node.scope.acceptVisitor(this);
                node.type.accept(this);
                Element parent = node.parent;
                if (parent != null) {
                    parent.accept(this);
                }
                return;
        }
    }

    /**
     * Returns the live set in every mode, so later visits and clear change what the caller holds.
     */
    public HashSet<Node> getCollected() {
        switch (this.mode) {
            case 0:
                return this.collected;
            default:
                return this.collected;
        }
    }

    static {
        // Runs when the class is initialised, before any instance method can call decode.
        CollectingVisitor.encoded = new short[]{7461};
    }

    /**
     * Mode 0 stops at this type term. Other modes look through to its inner term.
     */
    @Override
    public void visitWildcard(OptionalTerm term) {
        switch (this.mode) {
            case 0:
                return;
            default:
                term.inner.acceptVisitor(this);
                return;
        }
    }

    /**
     * Same rule as visitWildcard: in mode 0 nothing inside is visited.
     */
    @Override
    public void visitIntersection(NegatedTerm term) {
        switch (this.mode) {
            case 0:
                return;
            default:
                term.inner.acceptVisitor(this);
                return;
        }
    }

    /**
     * Mode 1 walks only the source. Other modes walk the source, then the inner element when
     * present. The source is dereferenced unguarded in both cases.
     */
    @Override
    public void visitWrapper(Wrapper node) {
        switch (this.mode) {
            case 1:
                node.source.accept(this);
                return;
            default:
                node.source.accept(this);
                Element inner = node.inner;
                if (inner != null) {
                    inner.accept(this);
                }
                return;
        }
    }

    /**
     * Same split as visitWrapper: mode 1 follows only the source, and other modes also follow a
     * non-null target.
     */
    @Override
    public void visitMarker(Marker node) {
        switch (this.mode) {
            case 1:
                node.source.accept(this);
                return;
            default:
                node.source.accept(this);
                Element target = node.target;
                if (target != null) {
                    target.accept(this);
                }
                return;
        }
    }

    /**
     * Mode 1 visits only the definition's name. Other modes defer to the BaseVisitor walk.
     */
    @Override
    public void visitDefinition(Definition node) {
        switch (this.mode) {
            case 1:
                node.name.accept(this);
                return;
            default:
                super.visitDefinition(node);
                return;
        }
    }

    /**
     * Mode 0 ignores class types. Other modes hand only the type argument to walk.
     */
    @Override
    public void visitClass(ClassType term) {
        switch (this.mode) {
            case 0:
                return;
            default:
                this.walk(term.typeArgument);
                return;
        }
    }

    /**
     * Mode 0 collects here: every owned node reached adds its owner unless that owner is a root.
     * Other modes use the base handling, so mode 1 relies on visitStatement to add owners.
     */
    @Override
    public void visitOwned(OwnedNode node) {
        switch (this.mode) {
            case 0:
                Node owner = node.owner;
                if (!owner.root) {
                    this.collected.add(owner);
                    return;
                }
                return;
            default:
                super.visitOwned(node);
                return;
        }
    }

    /**
     * Same split as visitWrapper: source only in mode 1, then a non-null target in other modes.
     */
    @Override
    public void visitFragment(Fragment node) {
        switch (this.mode) {
            case 1:
                node.source.accept(this);
                return;
            default:
                node.source.accept(this);
                Element target = node.target;
                if (target != null) {
                    target.accept(this);
                }
                return;
        }
    }

    /**
     * Mode 1 follows only the branch source. Other modes defer to the BaseVisitor walk.
     */
    @Override
    public void visitBranch(Branch node) {
        switch (this.mode) {
            case 1:
                node.source.accept(this);
                return;
            default:
                super.visitBranch(node);
                return;
        }
    }

    /**
     * Every mode visits annotation, left, operand and right in that order, each only when
     * non-null. Modes other than 1 also visit the scope last.
     */
    @Override
    public void visitNote(Chain node) {
        switch (this.mode) {
            case 1:
                BranchNode annotation = node.annotation;
                if (annotation != null) {
                    annotation.accept(this);
                }
                ExprNode left = node.left;
                if (left != null) {
                    left.accept(this);
                }
                ExprNode operand = node.operand;
                if (operand != null) {
                    operand.accept(this);
                }
                ExprNode right = node.right;
                if (right != null) {
                    right.accept(this);
                    return;
                }
                return;
            default:
                BranchNode annotation2 = node.annotation;
                if (annotation2 != null) {
                    annotation2.accept(this);
                }
                ExprNode left2 = node.left;
                if (left2 != null) {
                    left2.accept(this);
                }
                ExprNode operand2 = node.operand;
                if (operand2 != null) {
                    operand2.accept(this);
                }
                ExprNode right2 = node.right;
                if (right2 != null) {
                    right2.accept(this);
                }
                Element scope = node.scope;
                if (scope != null) {
                    scope.accept(this);
                }
                return;
        }
    }

    /**
     * Both branches walk the content, so the mode has no effect here, and the content must be
     * non-null.
     */
    @Override
    public void visitValue(Value node) {
        switch (this.mode) {
            case 1:
                node.content.accept(this);
                return;
            default:
                node.content.accept(this);
                return;
        }
    }

    /**
     * Builds a string of end - start characters by XOR-ing each table entry from index start with
     * key and narrowing the result to char. For example, start 2 and end 5 would read entries 2, 3
     * and 4. It needs 0 <= start <= end <= encoded.length; otherwise an array exception is thrown.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; ++i) {
            chars[i] = (char) (CollectingVisitor.encoded[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Mode 1 does not enter groups at all. Other modes use the base walk.
     */
    @Override
    public void visitGroup(Group node) {
        switch (this.mode) {
            case 1:
                return;
            default:
                super.visitGroup(node);
                return;
        }
    }

    /**
     * Mode 0 skips bounded types. Other modes use the base walk.
     */
    @Override
    public void visitBoundedType(TermList term) {
        switch (this.mode) {
            case 0:
                return;
            default:
                super.visitBoundedType(term);
                return;
        }
    }

    /**
     * Array type terms are leaves for this visitor in every mode.
     */
    @Override
    public void visitArrayType(EmptyTerm term) {
    }

    /**
     * Type variables are leaves in every mode.
     */
    @Override
    public void visitTypeVariable(Literal term) {
    }

    /**
     * Primitive types are leaves in every mode.
     */
    @Override
    public void visitPrimitive(PrimitiveType term) {
    }

    /**
     * Mode 0 skips inner-class terms, as it does the other type terms.
     */
    @Override
    public void visitInnerClass(descriptor2.Group term) {
        switch (this.mode) {
            case 0:
                return;
            default:
                super.visitInnerClass(term);
                return;
        }
    }

    /**
     * Unbounded wildcards carry nothing to walk in any mode.
     */
    @Override
    public void visitUnbounded(WildcardTerm term) {
    }
}
