/*
 * Orders graph nodes by ascending index. Integer.compare avoids the overflow that subtracting
 * extreme index values could cause.
 */
package app.types;

import app.graph5.GraphNode;
import java.util.Comparator;

public final class SlotOrderComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    GraphNode v1 = (GraphNode) o1;
    GraphNode v2 = (GraphNode) o2;
    return Integer.compare(v1.index, v2.index);
  }
}
