package app.util3;

/**
 * Placeholder that Lazy holds until its initializer has run.
 */
final class Unset {

  static final Unset INSTANCE = new Unset();

  private Unset() {
  }
}
