/*
 * Wraps one text value as an immutable tag whose equality and hash follow that text.
 */
package app.tags;

import app.rewrite.NodeRewriter;

public final class Tag {
  public final String text;

  public Tag(String text) { this.text = text; }

  private static String decodeRange(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) result[i] = (char) (((int) encodedChars[start + i]) ^ key);
    return new String(result);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof Tag)) return false;
    Tag other = (Tag) o;
    // Two tags are equal exactly when their texts match under NodeRewriter.nullSafeEquals.
    if (!NodeRewriter.nullSafeEquals(this.text, other.text)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // text must be non-null here, because this call dereferences it.
    return text.hashCode();
  }

  @Override
  public String toString() {
    // Passes the prefix decoded from all 20 encodedChars entries to a, then appends text and a
    // closing parenthesis to the result.
    return androidx.activity.result.a_2.a(decodeRange(0, 20, 24159)).append(text).append(')').toString();
  }

  private static short[] encodedChars = {24076, 24114, 24126, 24115, 24118, 24092, 24115, 24126, 24108, 24108, 24091, 24122, 24108, 24124, 24183, 24113, 24126, 24114, 24122, 24162};

}
