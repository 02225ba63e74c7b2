/*
 * Holds an ordered list of BaseNode items and adjusts their values so that their sum matches a
 * capacity taken from the bounds node's index minus a start mark. FlowNodes form a chain: each
 * constructor links itself as its parent's child, and findFit searches upward through the parents.
 * rebalance sums getValue over the items and stores the gap in pending. It then groups adjustable
 * items into tag buckets with BucketIterator, and trimDownward or trimUpward use up pending one
 * unit per successful decrement or increment. detachRange, insertForward and insertBackward change
 * the list and call resetSums, which puts every value back to its initial value.
 */
package app.flow2;

import java.util.Iterator;

import app.node2.IndexedNode;
import app.node2.BaseNode;

public class FlowNode {

    /**
     * Read only through decodeString, which XORs a slice of it with a per-call key to build the
     * text pieces for toString.
     */
    private static short[] encodedTable = {21445, 21491, 21493, 21474, 21503, 21497, 21496, 21485, 21488, 21498, 21491, 21486, 21503, 21492, 21498, 21491, 21456, 21476, 21495, 21489, 21499, 21491, 21496, 21474, 21477, 21432, 21477, 21503, 21484, 21491, 21419, 21651, 21663, 21721, 21718, 21703, 21722, 21723, 21753, 21709, 21726, 21720, 21714, 21722, 21713, 21707, 21649, 21721, 21718, 21709, 21708, 21707, 21747, 21718, 21713, 21722, 21745, 21706, 21714, 21725, 21722, 21709, 21634, 22717, 22694, 22700, 22701, 22702, 22689, 22694, 22701, 22700, 16953, 16949, 16999, 17012, 16993, 17008, 16936, 16674};
    /**
     * Starts at 0 and is read here only by toString.
     */
    public int count = 0;
    /**
     * Units still to be used up by trimUpward or trimDownward; rebalance sets it to the gap
     * between capacity and the item sum.
     */
    public int pending;
    public final int capacity;
    public final IndexedNode bounds;
    /**
     * Total from the latest rebalance with non-null bounds, recorded before any adjustment; -1 at
     * first, so a non-forced call skips early only if the sum is exactly -1.
     */
    public int cachedSum = -1;
    public final app.util7.ItemList<BaseNode> items;
    /**
     * Set by a child's constructor, so it points to the most recently created child.
     */
    public FlowNode child;
    public final FlowNode parent;

    /**
     * Capacity is end.index minus a start mark, which is 1 for a root and otherwise the parent's
     * bounds.size; a root with end.index 10 gets capacity 9, and a null end gives 0.
     */
    public FlowNode(app.util7.ItemList<BaseNode> items, IndexedNode end, FlowNode parent) {
        this.items = items;
        this.bounds = end;
        this.parent = parent;
        int mark;
        if (parent == null) {
            mark = 1;
        } else {
            parent.child = this;
            mark = parent.bounds.size;
        }
        if (end == null) {
            this.capacity = 0;
        } else {
            this.capacity = end.index - mark;
        }
    }

    /**
     * Discards any adjustment a previous rebalance made to the item values.
     */
    public void resetSums() {
        for (BaseNode item : this.items) {
            item.value = item.initial;
        }
    }

    /**
     * Returns items[from, end) as a new list and removes them from items; the copy comes before
     * clear() because the sub-list is a view of items.
     */
    public java.util.List<BaseNode> detachRange(int from, int end) {
        resetSums();
        java.util.List<BaseNode> subList = this.items.subList(from, end);
        app.util7.ItemList<BaseNode> detached = new app.util7.ItemList<>(subList);
        subList.clear();
        return detached;
    }

    /**
     * Makes repeated passes over itemList, counting each increment(force) that returns true
     * against pending, and returns when pending reaches 0, is not positive, or a whole pass made
     * no progress.
     */
    public void trimUpward(app.util7.ItemList<BaseNode> itemList, boolean force) {
        int previous = Integer.MAX_VALUE;
        while (true) {
            int current = this.pending;
            // previous starts at Integer.MAX_VALUE so the first pass always runs when pending is
            // positive; a later pass runs only if the one before lowered pending.
            if (current > 0 && current < previous) {
                for (BaseNode node : itemList) {
                    if (node.increment(force)) {
                        int remaining = this.pending - 1;
                        this.pending = remaining;
                        if (remaining == 0) {
                            return;
                        }
                    }
                }
                previous = current;
            } else {
                return;
            }
        }
    }

    /**
     * Works like trimUpward but uses decrement(force); with pending 3 and two items whose
     * decrement succeeds once each and then fails, pass one leaves pending at 1 and pass two makes
     * no progress, so it stops at 1.
     */
    public void trimDownward(app.util7.ItemList<BaseNode> itemList, boolean force) {
        int previous = Integer.MAX_VALUE;
        while (true) {
            int current = this.pending;
            if (current > 0 && current < previous) {
                for (BaseNode node : itemList) {
                    if (node.decrement(force)) {
                        int remaining = this.pending - 1;
                        this.pending = remaining;
                        if (remaining == 0) {
                            return;
                        }
                    }
                }
                previous = current;
            } else {
                return;
            }
        }
    }

    /**
     * The visitor reads list from the end until its state becomes 0, and the split point is size =
     * list.size() + 1 - visitor.count. Both addAll calls use index, so the tail list[size..] lands
     * ahead of the head; 5 items and count 3 give size 3 and insert list[3], list[4], list[0],
     * list[1], list[2].
     */
    public void insertBackward(app.pager.CallbackHolder holder, int index, java.util.List<BaseNode> list) {
        app.writer.CountingVisitor visitor = holder.getForwardHandler();
        java.util.ListIterator listIterator = list.listIterator(list.size());
        visitor.reset();
        while (true) {
            if (!listIterator.hasPrevious()) {
                break;
            }
            ((BaseNode) listIterator.previous()).accept(visitor);
            if (visitor.state == 0) {
                break;
            }
        }
        int size = (list.size() + 1) - visitor.count;
        this.items.addAll(index, list.subList(0, size));
        this.items.addAll(index, list.subList(size, list.size()));
        resetSums();
    }

    /**
     * Feeds the visitor from the front until its state becomes 2, then splits at count - 1 and, as
     * insertBackward does, puts the tail ahead of the head; count 3 inserts list[2..] and then
     * list[0], list[1].
     */
    public void insertForward(app.pager.CallbackHolder holder, int index, java.util.List<BaseNode> list) {
        app.writer.CountingVisitor visitor = holder.getForwardHandler();
        visitor.reset();
        for (BaseNode node : list) {
            node.accept(visitor);
            if (visitor.state == 2) {
                break;
            }
        }
        int split = visitor.count - 1;
        this.items.addAll(index, list.subList(0, split));
        this.items.addAll(index, list.subList(split, list.size()));
        resetSums();
    }

    /**
     * Returns true only when pending ended below the gap it started from; false for null bounds,
     * an unchanged sum without force, or a sum already equal to capacity.
     */
    public boolean rebalance(boolean force) {
        if (this.bounds == null) {
            return false;
        }
        Iterator<BaseNode> values = this.items.iterator();
        int total = 0;
        while (values.hasNext()) {
            total += values.next().getValue();
        }
        if (!force && this.cachedSum == total) {
            return false;
        }
        this.cachedSum = total;
        int target = this.capacity;
        if (target == total) {
            return false;
        }
        BucketIterator buckets = new BucketIterator();
        app.util7.ItemList<BaseNode> itemList = new app.util7.ItemList<>(this.items.size());
        // With capacity 9 and values summing to 6, the deficit is 3, so up to three successful
        // decrements are used: first on items below their initial value, then on any bucketed
        // item.
        if (target > total) {
            int deficit = target - total;
            this.pending = deficit;
            // Only items still below max join a bucket, and buckets are keyed by tag so they are
            // visited in ascending tag order.
            for (BaseNode node : this.items) {
                if (node.getValue() < node.max) {
                    buckets.bucketFor(node.tag).add(node);
                }
            }
            Iterator<app.util7.ItemList<BaseNode>> bucketIt = buckets.iterator();
            while (bucketIt.hasNext()) {
                // itemList is reused for each bucket and cleared first, so it holds only that
                // bucket's items that are below their initial value.
                itemList.clear();
                for (BaseNode candidate : bucketIt.next()) {
                    if (candidate.getValue() < candidate.initial) {
                        itemList.add(candidate);
                    }
                }
                trimDownward(itemList, force);
                if (this.pending == 0) {
                    break;
                }
            }
            // The second pass offers whole buckets, again in tag order; iterator() resets the
            // shared BucketIterator to the first non-empty bucket, so the two passes cannot
            // overlap.
            if (this.pending > 0) {
                Iterator<app.util7.ItemList<BaseNode>> rest = buckets.iterator();
                do {
                    if (!rest.hasNext()) {
                        break;
                    }
                    trimDownward((app.util7.ItemList) rest.next(), force);
                } while (this.pending != 0);
            }
            if (deficit == this.pending) {
                return false;
            }
            return true;
        }
        // Mirrors the deficit branch: items above min are bucketed, and trimUpward is offered
        // items above their initial value first and then whole buckets.
        int excess = total - target;
        this.pending = excess;
        Iterator<BaseNode> nodes = this.items.iterator();
        while (nodes.hasNext()) {
            BaseNode next = nodes.next();
            if (next.min < next.getValue()) {
                buckets.bucketFor(next.tag).add(next);
            }
        }
        Iterator<app.util7.ItemList<BaseNode>> bucketIt = buckets.iterator();
        while (bucketIt.hasNext()) {
            itemList.clear();
            for (BaseNode candidate : bucketIt.next()) {
                if (candidate.getValue() > candidate.initial) {
                    itemList.add(candidate);
                }
            }
            trimUpward(itemList, force);
            if (this.pending == 0) {
                break;
            }
        }
        if (this.pending > 0) {
            for (app.util7.ItemList<BaseNode> bucket : buckets) {
                trimUpward(bucket, force);
                if (this.pending == 0) {
                    break;
                }
            }
        }
        if (excess == this.pending) {
            return false;
        }
        return true;
    }

    /**
     * Starts at parent rather than this node and returns the first ancestor whose items, read last
     * to first, drive the visitor's state to 0, or null; reset() runs once, and only count is
     * zeroed for each ancestor.
     */
    public FlowNode findFit(app.writer.CountingVisitor countingVisitor) {
        FlowNode start = this.parent;
        countingVisitor.reset();
        FlowNode node = start;
        while (node != null) {
            app.util7.ItemList<BaseNode> itemList = node.items;
            java.util.ListIterator<BaseNode> listIterator = itemList.listIterator(itemList.size());
            countingVisitor.count = 0;
            while (listIterator.hasPrevious()) {
                listIterator.previous().accept(countingVisitor);
                if (countingVisitor.state == 0) {
                    return node;
                }
            }
            node = node.parent;
        }
        return null;
    }

    @Override
    public java.lang.String toString() {
        // Joins decoded text pieces with the item count, the bounds index (or a decoded
        // placeholder when bounds is null) and count.
        StringBuilder builder = androidx.activity.result.a_2.a(decodeString(0, 31, 21398));
        builder.append(this.items.size());
        builder.append(decodeString(31, 63, 21695));
        IndexedNode indexedNode = this.bounds;
        builder.append(indexedNode == null ? decodeString(63, 72, 22728) : java.lang.Integer.valueOf(indexedNode.index));
        builder.append(decodeString(72, 79, 16917));
        return text.Formatter.appendAndBuild(builder, this.count, decodeString(79, 80, 16735));
    }

    // Groups items by tag; iterates the non-empty buckets in tag order.
    public class BucketIterator implements java.lang.Iterable<app.util7.ItemList<BaseNode>>, java.util.Iterator {
        /**
         * Slot of the next non-empty bucket, or buckets.length once none remain; iterator() and
         * next() keep it at one or the other.
         */
        public int index;
        /**
         * Begins with 21 slots, one per tag value.
         */
        public app.util7.ItemList[] buckets = new app.util7.ItemList[21];

        /**
         * tag must be non-negative; a tag past the end grows the array to tag + 10 slots, so tag
         * 25 with 21 slots gives 35, and a new bucket's capacity is the enclosing node's item
         * count.
         */
        public app.util7.ItemList<BaseNode> bucketFor(int tag) {
            app.util7.ItemList[] current = this.buckets;
            if (current.length <= tag) {
                app.util7.ItemList[] grown = new app.util7.ItemList[tag + 10];
                java.lang.System.arraycopy(current, 0, grown, 0, current.length);
                this.buckets = grown;
            }
            app.util7.ItemList<BaseNode> itemList = this.buckets[tag];
            if (itemList != null) {
                return itemList;
            }
            app.util7.ItemList<BaseNode> created = new app.util7.ItemList<>(FlowNode.this.items.size());
            this.buckets[tag] = created;
            return created;
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.index < this.buckets.length;
        }

        /**
         * Returns this same object after moving index to the first non-empty bucket, so each call
         * restarts the walk for every holder of the iterator.
         */
        @Override // java.lang.Iterable
        public java.util.Iterator<app.util7.ItemList<BaseNode>> iterator() {
            int length = this.buckets.length;
            for (int i = 0; i < length; i++) {
                this.index = i;
                if (this.buckets[i] != null) {
                    return this;
                }
            }
            this.index = length;
            return this;
        }

        /**
         * Does nothing: the iterator cannot remove buckets.
         */
        @Override // java.util.Iterator
        public void remove() {
        }

        /**
         * Returns the bucket at index, then moves index past empty slots so that hasNext shows
         * whether another non-empty bucket exists.
         */
        @Override // java.util.Iterator
        public Object next() {
            app.util7.ItemList[] current = this.buckets;
            int i = this.index;
            app.util7.ItemList<BaseNode> itemList = current[i];
            this.index = i + 1;
            int length = current.length;
            while (true) {
                int j = this.index;
                if (j >= length || this.buckets[j] != null) {
                    break;
                }
                this.index = j + 1;
            }
            return itemList;
        }
    }

    /**
     * to is an exclusive end, so the result has to - from chars, each a short XORed with key and
     * cut to a char; decodeString(72, 79, k) gives 7 chars.
     */
    private static String decodeString(int from, int to, int key) {
        char[] out = new char[to - from];
        for (int i = 0; i < to - from; i++) out[i] = (char) (encodedTable[from + i] ^ key);
        return new String(out);
    }
}
