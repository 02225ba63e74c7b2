/*
 * Models an intersection bound. Name, signature and erasure all go to the erased bound, and only
 * getDisplayName shows every part.
 */
package app.types;

import java.util.List;

/**
 * An intersection of types, such as the bound of {@code T extends Base & A & B}: an optional
 * primary (class) bound and the other bounds. It erases to the primary bound, or to the first
 * bound when there is none.
 */
public final class CompoundType extends TypeNode {

   public final TypeNode primaryBound;
   public final List<TypeNode> bounds;

   public CompoundType(TypeNode primaryBound, List<TypeNode> bounds) {
      this.primaryBound = primaryBound;
      this.bounds = bounds;
   }

   /** The type this intersection erases to. */
   public TypeNode getErasedBound() {
      // Without a primary bound the list must be non-empty, or get(0) throws.
      return this.primaryBound != null ? this.primaryBound : this.bounds.get(0);
   }

   @Override
   public boolean isIntersection() {
      return true;
   }

   @Override
   public String getName() {
      return getErasedBound().getName();
   }

   @Override
   public String getFullName() {
      return getErasedBound().getFullName();
   }

   @Override
   public String getDisplayName() {
      // A primary Base with bounds [A, B] gives "Base & A & B"; without a primary it gives "A &
      // B".
      StringBuilder sb = new StringBuilder();
      if (this.primaryBound != null) {
         sb.append(this.primaryBound.getDisplayName());
      }
      for (TypeNode bound : this.bounds) {
         if (sb.length() > 0) {
            sb.append(" & ");
         }
         sb.append(bound.getDisplayName());
      }
      return sb.toString();
   }

   @Override
   public StringBuilder appendName(StringBuilder sb, boolean fullName, boolean dotted) {
      return getErasedBound().appendName(sb, fullName, dotted);
   }

   @Override
   public StringBuilder appendSignature(StringBuilder sb) {
      return getErasedBound().appendSignature(sb);
   }

   @Override
   public StringBuilder appendErasure(StringBuilder sb) {
      return getErasedBound().appendErasure(sb);
   }

   @Override
   @SuppressWarnings("unchecked")
   public <R, P> R accept(androidx.activity.result.d_2 visitor, P p) {
      return (R) visitor.W(this, p);
   }
}
