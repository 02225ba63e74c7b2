/*
 * One node of a pattern tree: its kind, its attribute values by key, and its child patterns in
 * order. That order gives each child's position in PatternNode.lookup.
 */
package app.parser;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** One node of a pattern: kind 0 matches a statement, kind 1 an expression; attributes to check. */
public class Node {
   public final int kind;
   public final Map<PatternNode.Kind, Attribute<Object>> attributes = new EnumMap<>(PatternNode.Kind.class);
   public final List<Node> children = new ArrayList<>();

   public Node(int kind) {
      this.kind = kind;
   }

   public void addAttribute(PatternNode.Kind key, Object value) {
      // Each value is wrapped, and adding the same key again replaces the earlier value.
      this.attributes.put(key, new Attribute<>(value));
   }

   public Object getAttribute(PatternNode.Kind key) {
      Attribute<Object> attribute = this.attributes.get(key);
      // Null is returned both for a missing key and for a stored null.
      return attribute == null ? null : attribute.value;
   }

   public static class Attribute<T> {
      public final T value;

      public Attribute(T value) {
         this.value = value;
      }
   }
}
