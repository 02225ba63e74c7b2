/*
 * Acts as a raw Predicate that filters a class's simple-name to package map down to the imports to
 * write, reading the mapper's usedNames and packageName at each test.
 */
package filter;

import mapping.NameMapper;

import java.util.Map;
import java.util.function.Predicate;

/**
 * Chooses the imports a class needs from its simple name to package map: names not claimed as
 * written out in full, of classes that sit in a named package other than java.lang and the class's
 * own.
 */
public final class Edge implements Predicate {
   public final NameMapper mapper;

   public Edge(NameMapper mapper) {
      this.mapper = mapper;
   }

   @Override
   public boolean test(Object t) {
      // The unchecked cast assumes an entry of strings; any other element fails with
      // ClassCastException.
      Map.Entry<String, String> entry = (Map.Entry<String, String>)t;
      String pkg = entry.getValue();
      // An empty package marks a class with no package, which cannot be imported. E.g. List in
      // java.util passes unless List is in usedNames.
      return !this.mapper.usedNames.contains(entry.getKey()) && !pkg.isEmpty() && !"java.lang".equals(pkg)
         && !pkg.equals(this.mapper.packageName);
   }
}
