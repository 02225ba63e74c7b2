/*
 * Only LOOP and SWITCH are constructed with active true; the four others get false.
 */
package analysis;

/**
 * The kind of block a block label (PrioritizedItem) names. active is true for the blocks a
 * break can leave (loops and switches).
 */
public enum Script {
  /** A try block. */
  TRY(false),
  /** A synchronized block. */
  DEFAULT(false),
  /** The taken branch of an if. */
  INLINE(false),
  /** The other branch of an if. */
  ELSE(false),
  LOOP(true),
  SWITCH(true);

  public final boolean active;

  Script(boolean active) {
    this.active = active;
  }
}
