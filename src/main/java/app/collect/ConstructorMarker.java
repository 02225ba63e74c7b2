/*
 * Its only constructor is private, so no code outside the class can create one.
 */
package app.collect;

/**
 * Marks a constructor that only code of the same class calls; it has no instances.
 */
public final class ConstructorMarker {

   private ConstructorMarker() {
   }
}
