/*
 * Two values are equivalent when Objects.equals holds, so two nulls match and null never matches a
 * non-null value.
 */
package f4;

import app.collect.Equivalence;
import java.util.Objects;

/**
 * Equivalence by equals.
 */
public final class DefaultEquivalence<T> implements Equivalence<T> {

   @Override
   public boolean equivalent(T a, T b) {
      return Objects.equals(a, b);
   }
}
