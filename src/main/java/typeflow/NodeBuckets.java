/*
 * Keeps nodes in the slots of an array, each slot a singly linked chain through Node.parent sorted
 * by descending order, with size counting all stored nodes. insert keeps that sort, pollBelow
 * removes the first node whose order is at or below a limit, last returns the tail, and setTarget
 * updates the LinkNode of a given order.
 */
package typeflow;

import descriptor2.ClassType;

public class NodeBuckets {

    public int size;
    public Node[] buckets;

    public NodeBuckets() {
        this.buckets = new Node[10];
        this.size = 0;
    }

    public void insert(int index, Node node) {
        Node[] slots = this.buckets;
        if (index >= slots.length) {
            // Grows to twice the index; index 12 on 10 slots gives 24, and the node fills its
            // empty slot directly.
            this.buckets = new Node[index * 2];
            System.arraycopy(slots, 0, this.buckets, 0, slots.length);
            this.buckets[index] = node;
        } else {
            Node prev = slots[index];
            if (prev == null) {
                slots[index] = node;
            } else if (prev.order >= node.order) {
                // keep the chain sorted by descending order
                Node prev2 = prev;
                Node next;
                while (true) {
                    next = prev2.parent;
                    if (next == null || next.order <= node.order) {
                        break;
                    }
                    prev2 = next;
                }
                prev2.parent = node;
                node.parent = next;
            } else {
                // A node of higher order than the head becomes the new head.
                node.parent = prev;
                this.buckets[index] = node;
            }
        }
        this.size++;
    }

    public Node pollBelow(int index, int order) {
        Node[] slots = this.buckets;
        if (index < slots.length) {
            Node prev = slots[index];
            Node cur = null;
            while (prev != null) {
                // The chain is descending, so this is the largest order not above the limit; chain
                // 5,3,1 polled with 4 yields 3 and leaves 5,1.
                if (prev.order <= order) {
                    if (cur == null) {
                        this.buckets[index] = prev.parent;
                    } else {
                        cur.parent = prev.parent;
                    }
                    this.size--;
                    // Cleared so the removed node no longer points into the chain.
                    prev.parent = null;
                    return prev;
                }
                cur = prev;
                prev = prev.parent;
            }
            return null;
        }
        return null;
    }

    /**
     * The tail holds the smallest order in the slot.
     */
    public Node last(int index) {
        Node[] slots = this.buckets;
        if (index >= slots.length) {
            return null;
        }
        Node prev = slots[index];
        if (prev != null) {
            Node cur = prev;
            while (true) {
                Node next = cur.parent;
                if (next == null) {
                    return cur;
                }
                cur = next;
            }
        } else {
            return null;
        }
    }

    public void setTarget(int index, int order, ClassType type) {
        Node[] slots = this.buckets;
        if (index >= slots.length) {
            return;
        }
        Node cur = slots[index];
        while (cur != null) {
            if (cur.order != order) {
                cur = cur.parent;
            } else {
                ((LinkNode) cur).target = type;
                return;
            }
        }
    }
}
