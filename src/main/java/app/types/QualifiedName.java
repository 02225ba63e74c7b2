/*
 * A dotted name stored as a chain from leaf to root: each node keeps its last segment and a link
 * to the parent prefix. parse builds the chain, asString joins it with a fixed separator and
 * caches the result, and equals and hashCode walk the chain segment by segment.
 */
package app.types;

import app.collect.Strings;
import app.util8.CoreUtils;

public class QualifiedName {
  private static short[] encoded = {
      4897, 4910, 4898, 4906, 4873, 4870, 4874, 4866, 1289, 1293, 1305, 1300, 1297, 1310, 1297, 1309, 1308,
      1334, 1305, 1301, 1309, 2828
  };
  public final QualifiedName parent;
  public final String simpleName;
  public String fullName;
  public static final QualifiedName ROOT = new QualifiedName();
  
  public static QualifiedName parse(String name) {
    CoreUtils.checkNotNull(name, decode(8, 21, 1400));
    var index = 1;
    // Both '.' and '/' split segments, so "a/b.c" gives a, b, c; the first segment gets a null
    // parent, not ROOT.
    var parts = Strings.split(name, true, '.', '/');
    // Input with no segments yields the shared ROOT.
    if (parts.isEmpty()) {
      return ROOT;
    }
    var result = new QualifiedName(parts.get(0));
    while (index < parts.size()) {
      result = new QualifiedName(result, parts.get(index));
      index++;
    }
    return result;
  }
  
  public final String asString() {
    if (fullName == null) {
      // A node whose parent is null or equal to ROOT prints as its bare segment.
      fullName = (parent == null || parent.equals(ROOT))
          ? simpleName
          : parent.asString() + decode(21, 22, 2850) + simpleName;
    }
    return fullName;
  }
  public QualifiedName() {
    parent = null;
    simpleName = "";
  }
  public QualifiedName(QualifiedName parent, String simpleName) {
    this.parent = parent;
    CoreUtils.checkNotNull(simpleName, decode(0, 4, 4943));
    this.simpleName = simpleName;
  }
  
  public QualifiedName(String simpleName) {
    this.parent = null;
    CoreUtils.checkNotNull(simpleName, decode(4, 8, 4967));
    this.simpleName = simpleName;
  }
  
  private static String decode(int offset, int limit, int mask) {
    char[] arr$ = new char[limit - offset];
    for (var i$ = 0; i$ < limit - offset; i$++) {
      arr$[i$] = (char) (encoded[(offset + i$)] ^ mask);
    }
    return new String(arr$);
  }
  
  @Override
  public boolean equals(Object obj) {
    // A node under ROOT and one with a null parent differ here, even when asString gives the same
    // text.
    return (this == obj) || (
        (obj instanceof QualifiedName other)
            && simpleName.equals(other.simpleName)
            && (parent == null ? other.parent == null : parent.equals(other.parent)));
  }
  
  @Override
  public int hashCode() {
    return 31
        * ((parent == null)
        ? 0
        : parent.hashCode())
        + simpleName.hashCode();
  }
}
