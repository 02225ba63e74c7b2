/*
 * Defines how every member writes its text forms. Subclasses supply the three append methods, and
 * the getters here wrap each one in a fresh StringBuilder, so getQualifiedName, getRawName and
 * getDescriptorText differ only in the flags they pass.
 */
package app.types;

import annotations.AnnotationValue;
import java.util.Collections;
import java.util.List;

/**
 * Base of every member of the type model: types, methods and fields. A member has a name, an
 * outer (declaring) type, and the text forms that its subclasses append.
 */
public abstract class Attribute {

   public abstract String getName();

   /** The declaring type, or null for a top-level type. */
   public abstract TypeNode getOuter();

   /** The member's type (a method's return type, a field's type); null where a member has none. */
   public TypeNode getType() {
      // Members without a type keep this null default unless they override it.
      return null;
   }

   public abstract StringBuilder appendSignature(StringBuilder sb);

   public abstract StringBuilder appendErasure(StringBuilder sb);

   public abstract StringBuilder appendName(StringBuilder sb, boolean fullName, boolean dotted);

   public String getSignature() {
      return appendSignature(new StringBuilder()).toString();
   }

   /** The erased form, as class files write it. */
   public String getDescriptor() {
      return appendErasure(new StringBuilder()).toString();
   }

   /** The package of the declaring type; "" for none. */
   public String getPackageName() {
      TypeNode outer = getOuter();
      // Recurses through the outer types until one overrides this method; a member with no outer
      // gives an empty package name.
      return outer != null ? outer.getPackageName() : "";
   }

   /** The dotted name with the declaring type: "a.b.C.member". */
   public String getQualifiedName() {
      return appendName(new StringBuilder(), true, true).toString();
   }

   public String getRawName() {
      return appendName(new StringBuilder(), true, false).toString();
   }

   /** Text that identifies the member: its qualified name. */
   public String getDescriptorText() {
      // Gives the same text as getQualifiedName unless a subclass overrides one of the two.
      return appendName(new StringBuilder(), true, true).toString();
   }

   /** The annotations written on the member; none unless a subclass keeps them. */
   public List<AnnotationValue> getAnnotationValues() {
      return Collections.emptyList();
   }

   /** The members here are canonical objects, so the base test is identity. */
   public boolean isSameType(Attribute other) {
      // Identity, so two separate objects for the same member compare unequal unless a subclass
      // overrides this.
      return other == this;
   }
}
