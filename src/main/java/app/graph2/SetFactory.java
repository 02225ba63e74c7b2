/*
 * Creates a fresh, empty, insertion-ordered set for each key it is asked for. GraphUtil uses it as
 * the loader for the parents map.
 */
package app.graph2;

import java.util.LinkedHashSet;

import app.functional.Function2;
import app.tree7.GraphNode;

public class SetFactory implements Function2 {

  @Override
  public Object apply(Object o1) {
    GraphNode n = (GraphNode) o1;
    return new LinkedHashSet();
  }
}
