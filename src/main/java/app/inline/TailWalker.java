/*
 * Follows a tree3 tree only through end positions, reaching each sequence's last element. Branches
 * visit both arms. Groups visit head, attributes and tail. Definitions, fragments, tags and
 * wrappers pass on to their children. Every other node type ends the walk, including conditionals
 * and markers, whose bodies are not followed here.
 */
package app.inline;

import app.tree3.Assignment;
import app.tree3.Branch;
import app.tree3.Comment;
import app.tree3.Conditional;
import app.tree3.Definition;
import app.tree3.Dispatch;
import app.tree3.Element;
import app.tree3.Empty;
import app.tree3.Fragment;
import app.tree3.Group;
import app.tree3.Jump;
import app.tree3.Labelled;
import app.tree3.Marker;
import app.tree3.Nil;
import app.tree3.Node;
import app.tree3.Raw;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Text;
import app.tree3.Value;
import app.tree3.Wrapper;
import app.tree5.Chain;
import app.tree5.ScopedNode;

import holder.BaseVisitor;

public class TailWalker extends BaseVisitor {
    @Override
    public void visitAssignment(Assignment node) {

    }

    @Override
    public void visitAttribute(Group.Attribute node) {

    }

    @Override
    public void visitBranch(Branch node) {
        // inner is null-checked, but alternative is visited directly.
        Element branch = node.inner;
        if (branch != null) {
            branch.accept(this);
        }
        node.alternative.accept(this);
    }

    @Override
    public void visitBreak(Jump node) {

    }

    @Override
    public void visitComment(Comment node) {

    }

    @Override
    public void visitConditional(Conditional node) {

    }

    @Override
    public void visitDefinition(Definition node) {
        walk(node.clauses);
    }

    @Override
    public void visitDispatch(Dispatch node) {

    }

    @Override
    public void visitEmpty(Empty node) {

    }

    @Override
    public void visitFragment(Fragment node) {
        Element child = node.target;
        if (child != null) {
            child.accept(this);
        }
    }

    @Override
    public void visitGroup(Group node) {
        // Head, attributes and tail are each followed, and every sequence among them is cut down
        // to its real last element.
        node.head.accept(this);
        walk(node.attributes);
        Element expression = node.tail;
        if (expression != null) {
            expression.accept(this);
        }
    }

    @Override
    public void visitGroupItems(Definition.Group node) {
        node.owner.accept(this);
    }

    @Override
    public void visitJump(Jump node) {

    }

    @Override
    public void visitLabelled(Labelled node) {

    }

    @Override
    public void visitLeaf(Definition.Leaf node) {

    }

    @Override
    public void visitMarker(Marker node) {

    }

    @Override
    public void visitNil(Nil node) {

    }

    @Override
    public void visitNote(Chain node) {

    }

    @Override
    public void visitRaw(Raw node) {

    }

    @Override
    public void visitRepeat(Repeat node) {

    }

    @Override
    public void visitReturn(Jump node) {

    }

    @Override
    public void visitReport(ScopedNode node) {

    }

    @Override
    public void visitSequence(Sequence node) {
        // Trailing comments are dropped; only the last real element is visited
        if (!node.isEmpty()) {
            Node last = node.getLast();
            // The test is on the exact class, so a subclass of Comment counts as a real element
            // and is visited.
            if (last.getClass() == Comment.class) {
                node.removeLast();
                // Recurses once per trailing comment; a sequence that holds only comments ends up
                // empty.
                visitSequence(node);
            } else {
                last.accept(this);
            }
        }
    }

    @Override
    public void visitSingle(Definition.Single node) {
        node.item.accept(this);
    }

    @Override
    public void visitTag(Group.Tag node) {
        Element child = node.owner;
        if (child != null) {
            child.accept(this);
        }
    }

    @Override
    public void visitText(Text node) {

    }

    @Override
    public void visitValue(Value node) {

    }

    @Override
    public void visitWrapper(Wrapper node) {
        Element inner = node.inner;
        if (inner != null) {
            inner.accept(this);
        }
    }
}
