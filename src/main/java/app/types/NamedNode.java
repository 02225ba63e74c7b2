/*
 * Base for nodes that carry a name and a required type, plus an index that stays -1 until a list
 * places the node.
 */
package app.types;

import app.collect.Strings;
import app.util8.CoreUtils;

public abstract class NamedNode implements Nameable {
  private static short[] encoded = {
      1817, 1800, 1819, 1800, 1796, 1804, 1821, 1804, 1819, 1853, 1808, 1817, 1804, 6538
  };
  public String name;
  public TypeNode type;
  public int index = -1;

  public NamedNode(String name, TypeNode type) {
    this.name = (name == null) ? "" : name;
    // A null type is rejected.
    CoreUtils.checkNotNull(type, decode(0, 13, 1897));
    this.type = type;
  }

  private static String decode(int offset, int limit, int mask) {
    char[] chars = new char[limit - offset];
    for (int i = 0; i < limit - offset; i++) {
      chars[i] = (char) (encoded[(offset + i)] ^ mask);
    }
    return new String(chars);
  }

  /** The name to show (the same as getDisplayName). */
  public String getName() {
    return getDisplayName();
  }

  /**
   * Without a name, a node that has an index is shown as a fixed one-character prefix followed by
   * the index, so index 3 gives that prefix then 3; with index -1 the empty name itself is
   * returned.
   */
  public String getDisplayName() {
    if (Strings.isNullOrEmpty(name)) {
      return (index < 0)
          ? name
          : androidx.activity.result.a_2.a(decode(13, 14, 6650))
              .append(index)
              .toString();
    } else {
      return name;
    }
  }

  public TypeNode getType() {
    return type;
  }
  public final boolean hasName() {
    return !Strings.isNullOrEmpty(name);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
