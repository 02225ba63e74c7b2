/*
 * Holds one equivalence and answers same by delegating to it, so callers compare values under a
 * chosen rule.
 */
package f4;

import app.collect.Equivalence;

/**
 * Compares values through an equivalence instead of their own equals.
 */
public final class EquivalenceWrapper<T> {

   public final Equivalence<? super T> equivalence;

   public EquivalenceWrapper(Equivalence<? super T> equivalence) {
      this.equivalence = equivalence;
   }

   public boolean same(T a, T b) {
      return this.equivalence.equivalent(a, b);
   }
}
