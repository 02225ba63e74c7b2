/*
 * Parse source backed by an Index tree. It exposes children by position, its token stream, the
 * index, and a key for a start and token pair.
 */
package app.tree6;

import app.parse.Source;
import app.parse.TokenStream;

public interface TreeAccess extends Source {
  public abstract Object childAt(int index);

  public abstract TokenStream getContext();

  public abstract Index getTree();

  public abstract String keyOf(Object start, Object token);
}
