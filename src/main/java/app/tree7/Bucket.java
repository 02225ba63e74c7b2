/*
 * Holds a fixed position number and the distinct values seen for it.
 */
package app.tree7;

import app.model.ClassType;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The distinct values collected for one parameter position (count) over several call sites: a
 * position whose bucket holds a single value gets its name from that value.
 */
public class Bucket {
  public final int count;
  /**
   * LinkedHashSet drops a value equal to one already held and keeps first-seen order.
   */
  public final Set<ClassType> entries = new LinkedHashSet<>();

  public Bucket(int count) {
    this.count = count;
  }
}
