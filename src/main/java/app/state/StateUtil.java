/*
 * Turns a one-based iterator state into its zero-based ordinal.
 */
package app.state;

/**
 * Maps the int state of an on-demand iterator (1 ready, 2 not ready, 3 done, 4 failed) to the
 * ordinal of that state in declaration order, which its hasNext switches on.
 */
public final class StateUtil {

  private StateUtil() {
  }

  public static int ordinal(int state) {
    // Example: state 3 (done) gives 2, and state 1 (ready) gives 0.
    return state - 1;
  }
}
