/*
 * Walks a pattern tree and a target tree together, depth first. Each node must match its target,
 * and then each pattern child is matched against whatever lookup returns for its index. Names
 * bound along the way stay in variables, where getVariable reads them after the match.
 */
package app.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches a pattern tree against a statement tree, binding the names that pattern nodes carry
 * to the matched objects.
 */
public class TreeParser {
   public final Node root;
   public final Map<String, Object> variables = new HashMap<>();

   public TreeParser(Node root) {
      this.root = root;
   }

   /** Binds a name once; a later binding of the same name must be the same object. */
   public boolean bindVariable(String name, Object value) {
      Object bound = this.variables.get(name);
      if (bound == null) {
         this.variables.put(name, value);
         return true;
      }
      // Values are compared with equals; a name bound to null counts as unbound and may be bound
      // again.
      return bound.equals(value);
   }

   public boolean match(PatternNode target) {
      // Cleared at the start so each match begins fresh; bindings left by a failed match stay
      // until the next call.
      this.variables.clear();
      return this.match(this.root, target);
   }

   private boolean match(Node pattern, PatternNode target) {
      if (!target.matches(pattern, this)) {
         return false;
      }
      for (int i = 0; i < pattern.children.size(); i++) {
         Node child = pattern.children.get(i);
         PatternNode selected = target.lookup(child, i);
         if (selected == null || !this.match(child, selected)) {
            return false;
         }
      }
      return true;
   }

   public Object getVariable(String name) {
      return this.variables.get(name);
   }
}
