/*
 * Represents a class read from a class file, or a type built in code, and answers questions about
 * it from its own fields. The is* tests read single bits of flags. order and isLocal use
 * ownerMethod and the outer link, and isAnonymous searches the class's own attributes for its
 * entry. isLoaded tells the two origins apart by whether a constant pool was kept.
 */
package app.types;

import analysis.frame.ClassFile;
import annotations.AnnotationValue;
import app.protocol.NamedEntry;
import app.protocol.NamedEntryListPacket;
import app.protocol.NodeUpdater;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A type declaration: the class read from a class file (or a fixed type such as a primitive), the
 * object that the type cache hands out. Its members, nested types and type variables are kept in
 * lists that the class-file loader fills.
 */
public class Annotation extends TypeNode implements Sized {

   /** The resolver that loaded this type; lookups from its members go through it. */
   public TypeVisitor resolver;
   /** Where the class bytes came from, asked again when a method body is needed. */
   public ReaderCheck readerCheck;
   /** The constant pool of the class file, kept for reading method bodies later. */
   public ClassFile classFile;
   /**
    * The class-file access flags, tested one bit at a time by the is* methods below.
    */
   public long flags;
   /** Class-file version, major << 16 | minor. */
   public int version;
   /** Dotted package name, "" for the default package. */
   public String packageName = "";
   public TypeNode superclass;
   /** The method that declares this (local or anonymous) type, if any. */
   public MethodSignature ownerMethod;
   public final List<TypeNode> interfaces = new ArrayList<>();
   /** Fields. */
   public final List<Edge> members = new ArrayList<>();
   public final List<MethodSignature> methods = new ArrayList<>();
   /** Member types. */
   public final List<Annotation> nested = new ArrayList<>();
   public final NodeList typeVariables = new NodeList(this);
   public final List<AnnotationValue> annotationValues = new ArrayList<>();
   /** The class's attributes. */
   public final List<NodeUpdater> subPackets = new ArrayList<>();

   @Override
   public String getDisplayName() {
      return this.name;
   }

   @Override
   public String getFullName() {
      return this.packageName;
   }

   @Override
   public Annotation getClassData() {
      return this;
   }

   /** A declaration resolves to itself (TypeNode's lookup through the outer type gives null for a top-level one). */
   @Override
   public Annotation resolveAnnotation() {
      return this;
   }

   @Override
   @SuppressWarnings("unchecked")
   public List<TypeVariable> getAnnotations() {
      // The cast checks no element, so an element of the wrong type would only fail where it is
      // read.
      return (List<TypeVariable>) (List<?>) this.typeVariables;
   }

   @Override
   public List<AnnotationValue> getAnnotationValues() {
      // A read-only view: callers cannot add to it, yet later additions to annotationValues show
      // through it.
      return Collections.unmodifiableList(this.annotationValues);
   }

   @Override
   public long getSize() {
      return this.flags;
   }

   @Override
   public boolean isSealed() {
      return BitFlags.hasFlag(this.flags, 0x1000L);
   }

   public boolean isInterface() {
      return BitFlags.hasFlag(this.flags, 0x200L);
   }

   public boolean isAnnotation() {
      return BitFlags.hasFlag(this.flags, 0x2000L);
   }

   public boolean isEnum() {
      return BitFlags.hasFlag(this.flags, 0x4000L);
   }

   public boolean isAbstract() {
      return BitFlags.hasFlag(this.flags, 0x400L);
   }

   public boolean isFinal() {
      return BitFlags.hasFlag(this.flags, 0x10L);
   }

   public boolean isStatic() {
      return BitFlags.hasFlag(this.flags, 0x8L);
   }

   public boolean isPublic() {
      return BitFlags.hasFlag(this.flags, 0x1L);
   }

   /** Where this type is declared. */
   public NodeOrder order() {
      // ownerMethod is tested first, so a local type that also has an outer link is LOCAL.
      if (this.ownerMethod != null) {
         return NodeOrder.LOCAL;
      }
      return this.outer != null ? NodeOrder.MEMBER : NodeOrder.FILE_LEVEL;
   }

   /** Declared inside a method body. */
   public boolean isLocal() {
      return this.ownerMethod != null;
   }

   /** An anonymous class: its own InnerClasses entry names no simple name. */
   @Override
   public boolean isAnonymous() {
      // Rebuilds the internal name: the package a.b and the name C$1 give a/b/C$1, and the default
      // package uses the name alone.
      String internalName = this.packageName.isEmpty() ? this.name : this.packageName.replace('.', '/') + '/' + this.name;
      for (NodeUpdater attribute : this.subPackets) {
         if (attribute instanceof NamedEntryListPacket) {
            for (NamedEntry entry : ((NamedEntryListPacket) attribute).entries) {
               if (internalName.equals(entry.name)) {
                  // The first matching entry decides; a type with no matching entry is not
                  // anonymous.
                  return entry.uri == null;
               }
            }
         }
      }
      return false;
   }

   /** Read from a class file, as against a fixed type made in code. */
   public boolean isLoaded() {
      return this.classFile != null;
   }

   /** The newest release whose class-file format the major version (version >>> 16) covers; V1_1 below that. */
   public ClassVersion getLevel() {
      // Every release is tried and the last supported one is kept, so the result is the last match
      // in ClassVersion's declaration order.
      ClassVersion level = ClassVersion.V1_1;
      for (ClassVersion release : ClassVersion.values()) {
         if (release.isSupportedBy(this.version >>> 16)) {
            level = release;
         }
      }
      return level;
   }

   @Override
   public boolean isDeclared() {
      return true;
   }

   @Override
   @SuppressWarnings("unchecked")
   public <R, P> R accept(androidx.activity.result.d_2 visitor, P p) {
      return (R) visitor.V(this, p);
   }
}
