/*
 * Walks up from a node's parent through successive parent links, never yielding the node itself,
 * so a root yields nothing. It differs from ChildChain only in starting at head.parent, which
 * needs a non-null head when iterator() is called.
 */
package ast;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.util8.CoreUtils;

/**
 * Iterates the ancestors of a node, starting at its parent.
 */
public class SiblingChain implements Iterable<Node2>
{
  public final Node2 head;

  public SiblingChain(Node2 key)
  {
    super();
    head = key;
  }

  @Override
  public final Iterator<Node2> iterator()
  {
    return new Iterator<Node2>() {
      public Node2 cursor = head.parent;

      @Override
      public Node2 next()
      {
        Node2 res = cursor;
        if (res == null) {
          throw new NoSuchElementException();
        }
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
