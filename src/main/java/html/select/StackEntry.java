/*
 * Pairs a traversal element with the capture mark recorded when it was pushed.
 */
package html.select;

public final class StackEntry {
  public final Evaluator element;
  public final int depth;

  public StackEntry(Evaluator elm, int d) {
    this.element = elm;
    this.depth = d;
  }
}
