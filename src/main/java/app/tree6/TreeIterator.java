package app.tree6;

import java.util.Iterator;

import app.types.DataBuffer;

// Depth-first walk that yields the nodes interleaved with navigation markers.
public class TreeIterator implements Iterator<Object> {
  private static short[] encodedChars = {(short) 493, (short) 486, (short) 510,
      (short) 487, (short) 8652, (short) 8649, (short) 73, (short) 67,
      (short) 74};


  public boolean atStart;
  public Object start;
  public Object current;
  public DataBuffer pending;
  public Object siblingMarker;
  public Object endMarker;
  public Object childMarker;
  public Index tree;

  /**
   * Starts at the given node. The first next() returns it, and later calls mix nodes with child
   * markers, sibling markers and the end marker.
   */
  public TreeIterator(Index index, Object start) {
    this.atStart = true;
    this.tree = index;
    this.current = start;
    this.start = start;
    // pending works as a queue (list mode: pop takes the oldest entry). Anything pushed is returned
    // by later next() calls, in the order pushed, before the walk moves again.
    this.pending = new DataBuffer(2, null);

    this.childMarker = index.createToken(2, decodeChars(0, 4, 425));
    this.siblingMarker = index.createToken(3, decodeChars(4, 6, 8601));

    this.endMarker = index.createToken(-1, decodeChars(6, 9, 12));
  }

  private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[start + i] ^ key);
    }
    return new String(result);
  }


  @Override
  public boolean hasNext() {
    // Before the first next(), only a null start makes the walk empty.
    if (atStart) return start != null;
    if (pending != null && pending.size() > 0) return true;
    if (current == null) return false;
    if (tree.getChildCount(current) > 0) return true;
    return tree.getParent(current) != null;
  }

  @Override
  public Object next() {
    if (atStart) {
      atStart = false;
      // A start node without children is followed directly by the end marker.
      if (tree.getChildCount(current) == 0) {
        pending.push(endMarker);
      }
      return current;
    }

    if (pending != null && pending.size() > 0) {
      return pending.pop();
    }

    if (current == null) return endMarker;

    // Going down returns the child marker now and queues the first child, so the next call returns
    // that child.
    if (tree.getChildCount(current) > 0) {
      current = tree.getChild(current, 0);
      pending.push(current);
      return childMarker;
    }

    Object parent = tree.getParent(current);
    // Climbs while current is its parent's last child, queuing one sibling marker per level.
    // Climbing two levels queues two markers, which come out before the next node.
    while (parent != null && tree.getChildIndex(current) + 1 >= tree.getChildCount(parent)) {
      pending.push(siblingMarker);
      current = parent;
      parent = tree.getParent(current);
    }

    // Past the root, current becomes null so hasNext can finish. Any sibling markers already
    // queued come out before the end marker.
    if (parent == null) {
      current = null;
      pending.push(endMarker);
      return pending.pop();
    }

    // The next sibling is queued behind the sibling markers, so they come out first.
    int index = tree.getChildIndex(current) + 1;
    current = tree.getChild(parent, index);
    pending.push(current);
    return pending.pop();
  }


  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }
}
