package app.remap;

import app.pelvivik.ArchiveLoader;
import app.pelvivik.ClassFile;
import app.pelvivik.MethodEntry;
import app.expr2.Block;
import app.rename.TypeIndex;
import mapping.IndexMap;
import mapping.NameMapper;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The classes processor: one ClassEntry per loaded class (filled by ClassRemapper.applyRemapping),
 * nested entries under their outer class, and the writing of a top-level class with all the
 * classes nested in it.
 */
public class ClassLookup {
   public final ArchiveLoader archive;
   public final Map<String, ClassEntry> entries = new HashMap<>();

   public ClassLookup(ArchiveLoader archive) {
      this.archive = archive;
   }

   /**
    * Writes a top-level class with the classes nested in it: the package line, the imports its
    * text needs, then the class. Nested classes are written inside their top-level class only.
    */
   public void writeClass(ClassFile classFile, WrappingTextBuilder out) {
      ClassEntry root = this.entries.get(classFile.className);
      if (root == null || root.kind != 0) {
         return;
      }
      ClassRegistry registry = ClassRegistry.context();
      NameMapper previousImporter = registry.importer;
      registry.importer = new NameMapper(root);
      try {
         MethodProcessor.processClass(root);
         // companions compiled from the same source (Outer$1 and the like) that are written on
         // their own are read by this class's statements, e.g. a switch on an enum
         String name = classFile.className;
         String outermost = name.indexOf('$') > 0 ? name.substring(0, name.indexOf('$')) : name;
         for (ClassEntry other : this.entries.values()) {
            if (other.wrapper == null && other.kind == 0 && other.classFile.className.startsWith(outermost + "$")) {
               MethodProcessor.processClass(other);
            }
         }
         WrappingTextBuilder body = new WrappingTextBuilder();
         new InvokeEmitter().writeClass(root, body, 0, new IndexMap());
         String packageName = registry.importer.packageName;
         if (!packageName.isEmpty()) {
            out.buffer.append("package ").append(packageName).append(';');
            out.newLine();
            out.newLine();
         }
         if (registry.importer.writeRenames(out) > 0) {
            out.newLine();
         }
         out.append(body);
      } finally {
         registry.importer = previousImporter;
      }
   }

   /** One InnerClasses record as applyRemapping collects it: simple name, kind and access flags. */
   public static class Mapping {
      public String name;
      public int kind;
      public int flags;

      public Mapping(Object unused) {
      }
   }

   /**
    * A class in the nesting tree. Kinds: 0 top-level, 1 member, 2 anonymous, 4 local, 8 lambda.
    */
   public static class ClassEntry {
      public int kind;
      public int flags;
      public String simpleName;
      public TypeDescriptor superType;
      public final ClassFile classFile;
      public final List<ClassEntry> children = new ArrayList<>();
      public ClassEntry parent;
      public final Set<String> outerClasses = new HashSet<>();
      /** Name and descriptor key of the method that encloses a lambda. */
      public String key;
      public LambdaInfo lambda;
      public TypeIndex wrapper;
      /** For an anonymous class: the constructor call its creation passes on to the super class. */
      public Block block;

      public ClassEntry(int kind, ClassFile classFile) {
         this.kind = kind;
         this.classFile = classFile;
      }

      /**
       * A lambda or method reference of classFile: the implementation method (owner, name,
       * descriptor, handle kind) and the functional interface type with its method name and
       * descriptor.
       */
      public ClassEntry(String implOwner, String implName, String implDescriptor, int handleKind, String interfaceName, String samName,
            String samDescriptor, ClassFile classFile) {
         this.kind = 8;
         this.classFile = classFile;
         this.superType = new TypeDescriptor(interfaceName, true);
         LambdaInfo info = new LambdaInfo();
         info.ownerName = implOwner;
         info.methodName = implName;
         info.implDescriptor = implDescriptor;
         info.handleKind = handleKind;
         info.samName = samName;
         info.samDescriptor = samDescriptor;
         info.methodKey = Utils.concat(implName, implDescriptor);
         // 6 is REF_invokeStatic
         info.isStatic = handleKind == 6;
         // A lambda body is a synthetic method of this class; anything else is a method reference.
         MethodEntry body = classFile.className.equals(implOwner) ? classFile.getMethod(implName, implDescriptor) : null;
         info.isMethodRef = body == null || !body.isSynthetic();
         this.lambda = info;
         this.flags = 0;
      }

      public TypeIndex getIndex() {
         return this.wrapper;
      }

      /** This entry or the nested entry of the given class name. */
      public ClassEntry find(String className) {
         if (this.classFile.className.equals(className)) {
            return this;
         }
         for (ClassEntry child : this.children) {
            ClassEntry found = child.find(className);
            if (found != null) {
               return found;
            }
         }
         return null;
      }

      @Override
      public String toString() {
         return this.classFile.className;
      }

      public static class LambdaInfo {
         public String ownerName;
         public String methodName;
         public String implDescriptor;
         public String samName;
         public String samDescriptor;
         public String methodKey;
         public int handleKind;
         public boolean isStatic;
         public boolean isMethodRef;
      }
   }
}
