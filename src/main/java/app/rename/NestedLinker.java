/*
 * Attaches generated nested entries to a tree of class entries, working depth first. For class
 * files of version 52 or later that have a non-empty attribute table, it marks the table entries
 * whose owner and name match fixed strings, then scans each method's instructions for
 * invokedynamic call sites that use a marked entry. Each such site yields a new child entry,
 * registered in the global lookup under a built name. Afterwards, children of kind 8 are also
 * linked under the nested entry whose method key matches their own.
 */
package app.rename;

import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.constant.ConstantMethodRef;
import app.constant.ConstantValueRef;
import app.remap.ClassLookup;
import app.remap.ClassLookup.ClassEntry;
import app.remap.ClassRegistry;
import app.sets.Utils;
import app.pelvivik.ClassFile;
import app.pelvivik.MethodEntry;
import descriptor3.MethodDescriptor;
import table.parse.HandlerTable;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;

public class NestedLinker {
   private static short[] encoded = new short[]{5956, 5993, 5993, 6002, 6005, 6002, 6004, 5991, 6006, 5963, 5987, 6002, 5998, 5993, 5986, 6005, 1524, 1535, 1512, 1535, 1457, 1522, 1535, 1520, 1529, 1457, 1527, 1520, 1512, 1521, 1525, 1531, 1457, 1490, 1535, 1523, 1532, 1530, 1535, 1491, 1531, 1514, 1535, 1528, 1535, 1533, 1514, 1521, 1516, 1511, 3663, 3655, 3670, 3651, 3652, 3651, 3649, 3670, 3661, 3664, 3675, 7350, 7355, 7331, 7322, 7346, 7331, 7350, 7345, 7350, 7348, 7331, 7352, 7333, 7342, 8053, 8053, 7962, 7991, 7995, 7988, 7986, 7991, 7945, 7137};

   public NestedLinker() {
      super();
   }

   public void linkInheritedMembers(ClassEntry entry) {
      for (ClassEntry child : entry.children) {
         // Recursion finishes first, so entries added further down are created after the existing
         // children have been linked, and they are not recursed into themselves.
         this.linkInheritedMembers(child);
      }

      ClassLookup lookup = ClassRegistry.lookup();
      ClassFile classFile = entry.classFile;
      if (classFile.getVersion() < 52) {
         return;
      } else {
         HandlerTable table = (HandlerTable)classFile.attributes.get(decode(0, 16, 5894));
         // A missing or empty table ends the method with no changes.
         if (table != null && table.classes.size() != 0) {
            BitSet matching = new BitSet();

            for(int i = 0; i < table.classes.size(); ++i) {
               ConstantMethodRef ref = table.classes.get(i);
               String owner = ref.owner;
               if (decode(16, 50, 1438).equals(owner) && (decode(50, 61, 3618).equals(ref.name) || decode(61, 75, 7383).equals(ref.name))) {
                  // Bits are set by table index and are tested later against each call site's
                  // classIndex.
                  matching.set(i);
               }
            }

            if (matching.isEmpty()) {
               return;
            } else {
               HashMap keyToName = new HashMap();

               for (MethodEntry method : classFile.methods) {
                  // Each method's code is parsed before the scan and released after it, even when
                  // its instruction list is null or empty.
                  method.parseCode();
                  InsnList insns = method.graph;
                  if (insns != null && insns.size() > 0) {
                     int count = insns.size();

                     for(int j = 0; j < count; ++j) {
                        Insn insn = insns.get(j);
                        // invokedynamic
                        if (insn.opcode == 186) {
                           ConstantMethodRef callSite = classFile.loadConstantPool().R(insn.operands[0]);
                           if (matching.get(callSite.classIndex)) {
                              int index = callSite.classIndex;
                              // Argument list of the matched table entry: index 1 holds the target
                              // method reference, and the value of the constant at index 2 is used
                              // as the signature.
                              List args = table.bounds.get(index);
                              String returnClass = MethodDescriptor.parse(callSite.descriptor).returnType.className;
                              String name = callSite.name;
                              String signature = (String)((ConstantValueRef)args.get(2)).value;
                              ConstantMethodRef target = (ConstantMethodRef)args.get(1);
                              ClassEntry nested = new ClassEntry(target.owner, target.name, target.descriptor, target.classIndex, returnClass, name, signature, classFile);
                              // The name joins the class name, a fixed separator, the call site's
                              // classIndex, another separator and its nameAndTypeIndex, so it
                              // differs for each distinct pair of indices.
                              nested.simpleName = classFile.className + decode(75, 84, 8022) + callSite.classIndex + decode(84, 85, 7102) + callSite.nameAndTypeIndex;
                              nested.key = Utils.concat(method.ownerName, method.descriptor);
                              entry.children.add(nested);
                              nested.parent = entry;
                              lookup.entries.put(nested.simpleName, nested);
                              ClassEntry.LambdaInfo detail = nested.lambda;
                              // Only entries that are not method references are recorded, keyed by
                              // method key, so that kind-8 children can be reattached below.
                              if (!detail.isMethodRef) {
                                 keyToName.put(detail.methodKey, nested.simpleName);
                              }
                           }
                        }
                     }
                  }

                  method.releaseCode();
               }

               // This loop also sees the newly added entries. A kind-8 child whose key matches a
               // recorded method key is added to that nested entry's children and takes it as
               // parent, while it stays in this entry's children list.
               for (ClassEntry child : entry.children) {
                  if (child.kind == 8) {
                     String outerName = (String)keyToName.get(child.key);
                     if (outerName != null) {
                        ClassEntry outer = lookup.entries.get(outerName);
                        outer.children.add(child);
                        child.parent = outer;
                     }
                  }
               }
            }
         }

      }
   }

   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encoded[start + i] ^ key);
      }

      return new String(chars);
   }
}
