/*
 * Walks a whole tree3 tree depth-first. On the way back up, it flattens any group whose head holds
 * a single visible group that has tags but no attributes and no tail. Because all children are
 * visited before that check, a chain of such nested groups collapses from the innermost outwards
 * in one pass. visitAll is the helper for lists, and it tolerates null, so absent tag or attribute
 * lists are skipped.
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
import app.tree3.Reference;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Text;
import app.tree3.Value;
import app.tree3.Visitor;
import app.tree3.Wrapper;
import app.tree5.ChoiceNode;
import app.tree5.Chain;
import app.tree5.ScopedNode;
import app.util7.ItemList;

import java.util.ArrayList;
import java.util.List;

public class TreeWalker implements Visitor {
    /**
     * Skips a null list and visits the rest in list order.
     */
    public void visitAll(List<? extends Node> list) {
        if (list == null) {
            return;
        }
        for (Node item : list) {
            item.accept(this);
        }
    }

    @Override
    public void visitAssignment(Assignment node) {

    }

    @Override
    public void visitAttribute(Group.Attribute node) {

    }

    @Override
    public void visitBlank(Definition.Blank node) {

    }

    @Override
    public void visitBranch(Branch node) {
        node.inner.accept(this);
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
        Element expr = node.body;
        if (expr != null) {
            expr.accept(this);
        }
    }

    @Override
    public void visitDefinition(Definition node) {
        for (Definition.Clause pair : node.clauses) {
            pair.owner.accept(this);
        }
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
        // The cast means every group head must be a Sequence here.
        Sequence head = (Sequence) node.head;
        // Tags, head, attributes and tail are all visited before flattening, so nested groups are
        // already flattened by the time this group is checked.
        visitAll(node.tags);
        head.accept(this);
        visitAll(node.attributes);
        Element tail = node.tail;
        if (tail != null) {
            tail.accept(this);
        }
        // A group wrapping exactly one plain group takes over its head and tags
        if (head.size() == 1) {
            Node firstItem = head.getFirst();
            // The cast below assumes that a visible item is a ChoiceNode.
            if (firstItem.isVisible()) {
                ChoiceNode choiceSource = (ChoiceNode) node;
                ChoiceNode choiceHead = (ChoiceNode) firstItem;
                ItemList<Group.Attribute> headTags = choiceHead.tags;
                // Example: an outer group with head [inner], where inner has tags [t1] and head
                // [a, b]; the outer head becomes [a, b] and t1 joins the outer tags. An inner
                // group with attributes or a tail is left alone.
                if (headTags != null && choiceHead.attributes == null && choiceHead.tail == null) {
                    choiceSource.head = choiceHead.head;
                    ArrayList<Group.Attribute> sourceTags = choiceSource.tags;
                    if (sourceTags == null) {
                        // The outer group then holds the same list object as the inner one, so
                        // later additions to either list show in both.
                        choiceSource.tags = headTags;
                    } else {
                        // Inner tags are appended after the outer group's own.
                        sourceTags.addAll(headTags);
                    }
                }
            }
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
        Element expr = node.target;
        if (expr != null) {
            expr.accept(this);
        }
    }

    @Override
    public void visitNil(Nil node) {

    }

    @Override
    public void visitNote(Chain node) {
        Element expr = node.scope;
        if (expr != null) {
            expr.accept(this);
        }
    }

    @Override
    public void visitRaw(Raw node) {

    }

    @Override
    public void visitReference(Reference node) {

    }

    @Override
    public void visitRepeat(Repeat node) {

    }

    @Override
    public void visitReturn(Jump node) {

    }

    @Override
    public void visitReport(ScopedNode node) {
        Element parent = node.parent;
        if (parent != null) {
            parent.accept(this);
        }
    }

    @Override
    public void visitSequence(Sequence node) {
        for (Node item : node) {
            item.accept(this);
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
        Element expr = node.inner;
        if (expr != null) {
            expr.accept(this);
        }
    }
}
