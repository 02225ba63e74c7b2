/*
 * Keeps per-method variable data in maps keyed by IntPair (index, version). setName and setType
 * overwrite any earlier entry for the same pair, and both lookups return null for a pair that was
 * never set.
 */
package graph;

import descriptor3.TypeDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The variables of one method: for each variable version (index, version) its name and type, and
 * the versions that are declared final.
 */
public class Context2 {
   public final Map<IntPair, String> names = new HashMap<>();
   public final Map<IntPair, TypeDescriptor> types = new HashMap<>();
   public final Set<IntPair> finals = new HashSet<>();
   /** The versions that stand for variables of an enclosing method (captured by a nested class). */
   public final List<IntPair> memberList = new ArrayList<>();
   /** The versions that hold "this" of a class, by the class name. */
   public final Map<IntPair, String> valueMap = new HashMap<>();

   public String nameFor(IntPair pair) {
      return this.names.get(pair);
   }

   /**
    * Returns the type that setType stored for the pair, or null when none was stored.
    */
   public TypeDescriptor nameOf(IntPair pair) {
      return this.types.get(pair);
   }

   public void setName(IntPair pair, String name) {
      this.names.put(pair, name);
   }

   public void setType(IntPair pair, TypeDescriptor type) {
      this.types.put(pair, type);
   }
}
