/*
 * Finds the member list for a named entry of a class. With a name registry, it takes the prefixed
 * name as a key into the registry's classes and returns that context's memberList. A missing
 * context returns null when a registry option is enabled and throws otherwise. Without a registry,
 * some class entries get a placeholder list instead. lookupEntries first finds the class entry by
 * class name.
 */
package app.expr2;

import app.remap.ClassLookup;
import app.remap.ClassRegistry;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import app.sets.IndexedList;
import app.sets.Utils;
import graph.IntPair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ResultLookup {
   private static short[] encodedUnits = new short[]{4133, 4208, 4215, 4208, 4205, 4135, 6279, 6279, 6284, 6461, 6417, 6416, 6413, 6410, 6412, 6411, 6429, 6410, 6417, 6412, 6494, 9968, 17, 95, 94, 69, 17, 87, 94, 68, 95, 85};

   public static List<IntPair> resolveEntries(ClassLookup.ClassEntry classEntry, String name, int count) {
      TypeIndex nameRegistry = classEntry.wrapper;
      List<IntPair> matchedMembers = null;
      if (nameRegistry != null) {
         IndexedList<ClassContext, String> classes = nameRegistry.classes;
         String prefix = decode(0, 6, 4121);
         // The lookup key is the decoded prefix followed by the name.
         String key = Utils.concat(prefix, name);
         ClassContext context = classes.getByKey(key);
         if (context == null) {
            // A missing entry becomes null only when this option is enabled; otherwise the
            // exception names the class, the prefix and the name.
            if (ClassRegistry.isEnabled(decode(6, 9, 6382))) {
               return null;
            }
            throw new RuntimeException(androidx.activity.result.a_2.a(decode(9, 21, 6526)).append(classEntry.classFile.className).append(decode(21, 22, 9950)).append(prefix).append(name).append(decode(22, 32, 49)).toString());
         }

         // Returns the context's own list object, so callers see any later changes to it.
         matchedMembers = context.memberList;
      } else if (count > 0 && classEntry.kind == 1 && (classEntry.flags & 8) == 0) {
         // placeholder list whose first slot marks an unresolved entry
         matchedMembers = new ArrayList<>(Collections.nCopies(count, null));
         matchedMembers.set(0, new IntPair(-1, 0));
      }

      return matchedMembers;
   }

   public static List<IntPair> lookupEntries(String className, String name, int count) {
      ClassLookup.ClassEntry classEntry = ClassRegistry.lookup().entries.get(className);
      // An unknown class name yields null before any member lookup.
      return classEntry != null ? resolveEntries(classEntry, name, count) : null;
   }

   // XOR-decodes the slice [start, end) of the encoded table
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(encodedUnits[start + i] ^ key);
      }

      return new String(chars);
   }
}
