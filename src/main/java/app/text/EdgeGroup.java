/*
 * Records one exception range as its protected blocks, its handler and its caught types, where a
 * null list stands for catch-all. typesOf builds the first list from one entry's type, addType
 * merges the types of later entries joined into the same range, and label joins them, so types A
 * and B give "A:B".
 */
package app.text;

import java.util.ArrayList;
import java.util.List;

/**
 * A range of blocks protected by one exception handler: the blocks, the handler block and the
 * exception types it catches (null for any, as a finally handler).
 */
public class EdgeGroup {
   public final List<GraphNode> members;
   public GraphNode handler;
   public List<String> types;

   public EdgeGroup(List<GraphNode> members, GraphNode handler, List<String> types) {
      this.members = members;
      this.handler = handler;
      this.types = types;
   }

   /** True when the handler catches anything (no type, or a finally range). */
   public boolean catchesAll() {
      return this.types == null;
   }

   /** The caught types joined into one text, or null for a handler that catches anything. */
   public String label() {
      return this.types == null ? null : String.join(":", this.types);
   }

   public void addType(String type) {
      if (type == null) {
         // Once a null type arrives the range stays catch-all: later types find a null list and
         // are not added.
         this.types = null;
      } else if (this.types != null && !this.types.contains(type)) {
         // A type already present is not added twice.
         this.types.add(type);
      }
   }

   public static List<String> typesOf(String type) {
      if (type == null) {
         return null;
      }
      List<String> types = new ArrayList<>();
      types.add(type);
      return types;
   }
}
