/*
 * Yields a node's direct children by following firstChild and then each nextSibling until null,
 * never the node itself; a childless node yields nothing and removal is unsupported.
 */
package ast;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.util8.CoreUtils;

/**
 * Iterates the children of a node, from its first child along the next-sibling links.
 */
public class NodeChain implements Iterable<Node2>
{
  public final Node2 head;

  public NodeChain(Node2 node)
  {
    super();
    head = node;
  }

  @Override
  public final Iterator<Node2> iterator()
  {
    return new Iterator<Node2>() {
      // Read when iterator() is called, so head must be non-null by then and each call restarts
      // from the current first child.
      public Node2 cursor = head.firstChild;

      @Override
      public Node2 next()
      {
        Node2 res = cursor;
        if (res == null) {
          throw new NoSuchElementException();
        }
        cursor = res.nextSibling;
        return res;
      }

      @Override
      public final boolean hasNext()
      {
        return cursor != null;
      }

      @Override
      public final void remove()
      {
        throw CoreUtils.createUnsupportedOperationException();
      }
    };
  }
}
