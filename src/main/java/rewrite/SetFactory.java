/*
 * Ignores its key and returns a new empty HashSet on every call.
 */
package rewrite;

import java.util.HashSet;

import app.functional.Function2;
import app.tree7.GraphNode;

public class SetFactory implements Function2 {
   @Override
   public Object apply(Object key) {
      GraphNode node = (GraphNode)key;
      return new HashSet();
   }
}
