/*
 * Walks a tree3 tree and deletes runs of elements from sequences, feeding each deleted element to
 * the dependency collector first. The depth and skipCount fields carry how many elements to delete
 * down the recursion. visitGroup raises depth by its tail length while it visits the body.
 * visitSequence then sets the count from its last element, trims, and visits the rest back to
 * front. The lazy group path returns with skipCount still set, which tells the enclosing sequence
 * loop to delete elements that follow the group. inTail comes from the visibility of an outermost
 * group's last tail item and decides whether a visible neighbour may take over the count.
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
import app.frames.FrameBuilder;
import nodes.BoolNode;

import java.util.List;

public class ReorderWalker implements Visitor {
    /**
     * Its visited set is cleared before each batch of deleted elements is fed to it.
     */
    public DependencyCollector collector = new DependencyCollector();
    /**
     * Sum of enclosing group tail lengths; a sequence ending in an indexed or nil element uses it
     * as its delete count.
     */
    public int depth;
    /**
     * True while the last item of an outermost group's tail is visible; a visible element before a
     * sequence's last one then does not take over the count.
     */
    public boolean inTail;
    /**
     * Count of elements still to delete in the sequence being visited; visitSequence gives its
     * caller's value back on exit.
     */
    public int skipCount;

    public ReorderWalker(FrameBuilder frames) {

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
        Element contents = node.body;
        if (contents != null) {
            contents.accept(this);
        }
    }

    @Override
    public void visitDefinition(Definition node) {
        for (Definition.Clause choice : node.clauses) {
            choice.owner.accept(this);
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
        Element contents = node.target;
        if (contents != null) {
            contents.accept(this);
        }
    }

    @Override
    public void visitGroup(Group node) {
        // Restored at the end, so only this group's body and tags see the value set below.
        boolean savedInTail = inTail;
        ChoiceNode group = (ChoiceNode) node;

        Sequence body = (Sequence) group.head;
        Sequence tail = (Sequence) group.tail;
        if (tail != null) {
            int size = tail.size();
            if (size != 0) {
                if (size != 1) {
                    for (Node expression : tail) {
                        expression.accept(this);
                    }
                } else {
                    tail.getFirst().accept(this);
                }
            }
            // Only a group at depth 0 sets inTail.
            if (depth == 0 && tail.size() > 0) {
                inTail = tail.getLast().isVisible();
            }
        }

        // While the body is visited, the tail length raises depth, so nested sequences ending in
        // an indexed or nil element delete that many more; e.g. depth 0 and a two-item tail give
        // depth 2.
        if (!group.optional && tail != null && tail.size() != 0) {
            // The eager path also raises skipCount and restores both fields afterwards.
            if (!group.lazy) {
                List<Group.Tag> tagList = node.attributes;
                int targetDepth = this.depth;
                int skip = skipCount;
                int len = tail.size();
                this.depth = len + targetDepth;
                this.skipCount += len;
                visitSequence(body);
                if (tagList != null) {
                    for (Group.Tag tag : tagList) {
                        tag.owner.accept(this);
                    }
                }
                this.depth = targetDepth;
                this.skipCount = skip;
                // A group that has tags loses its tail once it has been processed.
                if (node.tags != null) {
                    group.tail = null;
                }
            } else {
                List<Group.Tag> tagList = node.attributes;
                int savedDepth = this.depth;
                int len = tail.size();
                this.depth = len + savedDepth;
                visitSequence(body);
                // Left at the tail length on return, so the enclosing sequence loop deletes that
                // many elements after this group.
                this.skipCount = len;
                if (tagList != null) {
                    for (Group.Tag tag : tagList) {
                        tag.owner.accept(this);
                    }
                }
                this.depth = savedDepth;
                if (node.tags != null) {
                    group.tail = null;
                }
            }
        } else {
            visitSequence(body);
            List<Group.Tag> attributes = node.attributes;
            if (attributes != null) {
                for (Group.Tag attribute : attributes) {
                    attribute.accept(this);
                }
            }
        }

        inTail = savedInTail;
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
        Element el = node.target;
        if (el != null) el.accept(this);
    }

    @Override
    public void visitNil(Nil node) {

    }

    @Override
    public void visitNote(Chain node) {
        Element child = node.scope;
        if (child != null) {
            child.accept(this);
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
        Element element = node.parent;
        if (element != null) {
            element.accept(this);
        }
    }

    @Override
    public void visitSequence(Sequence node) {
        if (node.size() <= 0) {
            return;
        }

        // Restored at the end, so the caller's pending count survives this sequence.
        int OLD_skipCount = skipCount;
        int index = node.size();
        int size = index;
        Node piece = node.getLast();
        // The last element sets the count: indexed or nil sets it to depth, raw clears it, leaf or
        // text leave it alone, and a marker on a false boolean clears it after its target is
        // visited. Each of these cases keeps the last element out of the backward loop.
        if (piece.isIndexed() || piece.isNil()) {
            skipCount = depth;
            index -= 1;
        } else if (piece.isRaw()) {
            skipCount = 0;
            index -= 1;
        } else if (piece.isLeaf() || piece.isText()) {
            index -= 1;
        } else {
            Element tail = piece.isLabelled() ? ((Labelled) piece).body : piece;
            Marker marker = null;
            // A labelled last element is unwrapped to its body before the marker test.
            if (tail != null && tail.isMarker() && tail.getTarget().isBool() && !((BoolNode) tail.getTarget()).value) {
                marker = (Marker) tail;
            }

            if (marker != null) {
                skipCount = 0;
                index -= 1;
                marker.target.accept(this);
            }
        }

        if (skipCount > 0) {
            // Outside a visible tail, a visible element just before the excluded last one is
            // visited instead and takes over the count.
            if (!inTail && index > 0 && node.get(index - 1).isVisible()) {
                index -= 1;
                node.get(index).accept(this);
                this.skipCount = 0;
            } else {
                collector.visited.clear();
                // With enough elements, the count of them right before index, plus the last
                // element, go to the collector and the run is deleted; e.g. size 5, nil last and
                // depth 2 give index 4, and elements 2 and 3 go, leaving [0, 1, last].
                if (index > skipCount) {
                    List<Node> pieces = node.subList(index - skipCount, index);
                    for (Node p : pieces) {
                        p.accept(collector);
                    }
                    piece.accept(collector);
                    pieces.clear();
                    index -= skipCount;
                    skipCount = 0;
                } else {
                    // With too few elements, every one is collected and the sequence is emptied,
                    // and the last element is put back if it was excluded; e.g. size 3 and depth 5
                    // keep only the last, with 3 left uncounted.
                    for (Node p : node) {
                        p.accept(collector);
                    }
                    node.clear();
                    if (index < size) {
                        node.add(piece);
                    }
                    skipCount -= index;
                    index = 0;
                }
            }
        }

        // Visits the remaining elements back to front; a child that leaves skipCount set deletes
        // that many elements after it, but only if at least one element would stay beyond the run;
        // e.g. a child at 1 with count 2 in a size-5 sequence removes 2 and 3.
        while (index > 0) {
            index--;
            node.get(index).accept(this);
            if (skipCount > 0 && skipCount + index < node.size()) {
                node.subList(index + 1, index + 1 + skipCount).clear();
                skipCount = 0;
            }
        }

        skipCount = OLD_skipCount;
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
