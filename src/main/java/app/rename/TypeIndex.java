/*
 * Indexes the names of one class file: a plain set of names, plus indexed lists for field nodes,
 * method nodes and method contexts. findClass looks up a context by the concatenation of owner
 * name and descriptor, the same key form that NestedLinker and ParamMapper build with
 * Utils.concat.
 */
package app.rename;

import app.expr2.BaseNode;
import app.sets.IndexedList;
import app.sets.Utils;
import app.pelvivik.ClassFile;

import java.util.HashSet;
import java.util.Set;

public class TypeIndex {
   public final ClassFile owner;
   public final Set<String> names = new HashSet<String>();
   public final IndexedList<BaseNode, String> fieldNames = new IndexedList();
   public final IndexedList<BaseNode, String> methodNames = new IndexedList();
   public final IndexedList<ClassContext, String> classes = new IndexedList();

   public TypeIndex(ClassFile owner) {
      super();
      this.owner = owner;
   }

   public ClassContext findClass(String ownerName, String descriptor) {
      return this.classes.getByKey(Utils.concat(ownerName, descriptor));
   }

   @Override
   public String toString() {
      return this.owner.className;
   }
}
