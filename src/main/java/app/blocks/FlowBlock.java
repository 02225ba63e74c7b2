/*
 * Models the laid-out text as a chain of sections, each holding movable items before a fixed node.
 * rebalance grows or shrinks item values so the items fill the lines between the previous
 * section's fixed node and this one's. findFit walks back through the parents with a counting
 * visitor, and detachRange with insertForward or insertBackward moves items between sections while
 * counting the moves in a CallbackHolder. Sections link themselves into the chain as they are
 * built, so they must be created in order.
 */
package app.blocks;

import app.node2.BaseNode;
import app.node2.IndexedNode;
import app.pager.CallbackHolder;
import app.writer.CountingVisitor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * One section of the laid-out text: the movable nodes (items) that come before a fixed node
 * (bounds, null for the last section). Sections are chained: parent is the section before, child
 * the one after. count is the shortfall the layout loop computes for it.
 */
public class FlowBlock {
    public final List<BaseNode> items;
    public final IndexedNode bounds;
    public final FlowBlock parent;
    public FlowBlock child;
    public int count;

    public FlowBlock(List<BaseNode> items, IndexedNode bounds, FlowBlock parent) {
        this.items = items;
        this.bounds = bounds;
        this.parent = parent;
        // Building a section replaces whatever child the parent had, so the parent always points
        // to the newest section built on it.
        if (parent != null) {
            parent.child = this;
        }
    }

    /** The line where this section's fixed node starts, or -1 when it has none. */
    public int targetLine() {
        return bounds == null ? -1 : bounds.index;
    }

    /** The line after the previous section's fixed node (1 for the first section). */
    public int startLine() {
        if (parent == null || parent.bounds == null) {
            return 1;
        }
        return parent.bounds.index + parent.bounds.size;
    }

    /**
     * Moves the item values toward the lines the fixed node needs: values grow (up to their max)
     * when the section is too short and shrink (down to their min) when it is too long, the
     * heaviest items (tag) first. With force, the items left after the last fixed node go back to
     * their initial values. Returns whether any value changed.
     */
    public boolean rebalance(boolean force) {
        // The last section has no fixed node to fit, so it only resets values, and only when
        // forced.
        if (bounds == null) {
            if (!force) {
                return false;
            }
            boolean changed = false;
            for (BaseNode item : items) {
                if (item.value != item.initial) {
                    item.value = item.initial;
                    changed = true;
                }
            }
            return changed;
        }
        int current = 0;
        for (BaseNode item : items) {
            current += item.getValue();
        }
        int delta = targetLine() - startLine() - current;
        if (delta == 0) {
            return false;
        }
        List<BaseNode> order = new ArrayList<>(items);
        // List.sort is stable, so items with equal tags keep their list order.
        order.sort(Comparator.comparingInt((BaseNode n) -> n.tag).reversed());
        boolean changed = false;
        boolean progress = true;
        // Each pass steps every item by at most one. The loop ends once delta reaches 0 or a whole
        // pass moves nothing because every item is at its limit, so delta can stay nonzero.
        while (delta != 0 && progress) {
            progress = false;
            for (BaseNode item : order) {
                if (delta > 0 && item.increment(false)) {
                    delta--;
                    progress = true;
                } else if (delta < 0 && item.decrement(false)) {
                    delta++;
                    progress = true;
                }
                if (delta == 0) {
                    break;
                }
            }
            changed |= progress;
        }
        return changed;
    }

    /**
     * The nearest earlier section whose items, read from the end, close the counter's open block;
     * the counter's count then tells how many of its last items belong to that block.
     */
    public FlowBlock findFit(CountingVisitor counter) {
        counter.reset();
        for (FlowBlock block = parent; block != null; block = block.parent) {
            // The open-block state is reset once for the whole walk, but the count restarts for
            // each section, so the count left on return covers only the returned section's items.
            counter.count = 0;
            ListIterator<BaseNode> it = block.items.listIterator(block.items.size());
            while (it.hasPrevious()) {
                it.previous().accept(counter);
                if (counter.state == 0) {
                    return block;
                }
            }
        }
        // Null when no earlier section closes the open block.
        return null;
    }

    /** Takes the items from index from (inclusive) to to (exclusive) out of this section. */
    public List<BaseNode> detachRange(int from, int to) {
        List<BaseNode> range = items.subList(from, to);
        List<BaseNode> moved = new ArrayList<>(range);
        // Clearing the subList view removes the range from items itself, so items must be a
        // modifiable list; the copy made before the clear survives it.
        range.clear();
        return moved;
    }

    /** Puts moved items at the index, coming from a later section. */
    public void insertForward(CallbackHolder holder, int index, List<BaseNode> moved) {
        // The moved count grows by the number of inserted items, whichever direction they came
        // from.
        items.addAll(index, moved);
        holder.moved += moved.size();
    }

    /** Puts moved items at the index, coming from an earlier section. */
    public void insertBackward(CallbackHolder holder, int index, List<BaseNode> moved) {
        items.addAll(index, moved);
        holder.moved += moved.size();
    }
}
