/*
 * Wraps a set of Tag values so that two wrappers are equal, and hash alike, exactly when their
 * sets are. The constructor stores the given set reference without copying it.
 */
package app.tags;

import java.util.Set;

import app.rewrite.NodeRewriter;

public final class TagSet {
  public final Set<Tag> tags;

  public TagSet(Set<Tag> tags) { this.tags = tags; }

  private static String decodeRange(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) result[i] = (char) (((int) encodedChars[start + i]) ^ key);
    return new String(result);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TagSet)) return false;
    TagSet other = (TagSet) o;
    // Equality comes from the set's own equals. For standard Set types this ignores order and
    // relies on each Tag's equals and hashCode.
    if (!NodeRewriter.nullSafeEquals(this.tags, other.tags)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // tags must be non-null. Changing the set after a TagSet is used as a map key changes this
    // value.
    return tags.hashCode();
  }

  @Override
  public String toString() {
    // Passes the prefix decoded from all 34 encodedChars entries to a, then appends the set and a
    // closing parenthesis.
    return androidx.activity.result.a_2.a(decodeRange(0, 34, 20190)).append(tags).append(')').toString();
  }

  private static short[] encodedChars = {20109, 20147, 20159, 20146, 20151, 20127, 20139, 20138, 20145, 20125, 20145, 20147, 20142, 20146, 20155, 20138, 20155, 20115, 20145, 20154, 20155, 20146, 20214, 20157, 20146, 20159, 20141, 20141, 20122, 20155, 20141, 20157, 20141, 20195};

}
