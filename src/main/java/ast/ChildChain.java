/*
 * Walks upward from a starting node through parent links, yielding that node first and stopping
 * after the node whose parent is null; a null head yields nothing. Each iterator() call starts a
 * fresh walk.
 */
package ast;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.util8.CoreUtils;

/**
 * Iterates a node and then its ancestors along the parent links.
 */
public class ChildChain implements Iterable<Node2>
{
  public final Node2 head;

  public ChildChain(Node2 node)
  {
    super();
    head = node;
  }

  @Override
  public final Iterator<Node2> iterator()
  {
    return new Iterator<Node2>() {
      public Node2 cursor = head;

      @Override
      public Node2 next()
      {
        Node2 res = cursor;
        if (res == null) {
          throw new NoSuchElementException();
        }
        // Advancing before returning lets hasNext report whether the returned node has a parent.
        cursor = res.parent;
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
