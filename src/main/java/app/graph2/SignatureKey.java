/*
 * Builds a comparable, hashable key from a node's labels. Only labels whose owner ordinal is 4 or
 * 7 count; they are sorted, and each one's priority is appended followed by a one-char separator.
 * Keys order by signature length, then lexically. Equality and hashing use the signature alone, so
 * nodes with the same qualifying priorities share a key.
 */
package app.graph2;

import analysis.PrioritizedItem;
import app.tree7.GraphNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class SignatureKey implements Comparable {
  private static short[] encodedChars = {(short) 3372, (short) 18951,
      (short) 18987, (short) 18985, (short) 18996, (short) 18987,
      (short) 18999, (short) 18989, (short) 18992, (short) 18977,
      (short) 18950, (short) 18984, (short) 18987, (short) 18983,
      (short) 18991, (short) 18957, (short) 18976, (short) 18977,
      (short) 18986, (short) 18992, (short) 18989, (short) 18978,
      (short) 18989, (short) 18977, (short) 18998, (short) 18959,
      (short) 18977, (short) 19005, (short) 19007, (short) 18991,
      (short) 18977, (short) 19005, (short) 19065, (short) 19043};


  public final String signature;


  public SignatureKey(GraphNode node) {
    Collection<PrioritizedItem> label = node.labels;
    ArrayList<PrioritizedItem> items = new ArrayList<PrioritizedItem>();
    for (Iterator<PrioritizedItem> it =
        label.iterator(); it.hasNext(); ) {
      PrioritizedItem item = it.next();
      int owner = item.owner.ordinal();
      if (owner == 4 || owner == 7) {
        items.add(item);
      }
    }

    // Sorting by PrioritizedItem's natural order makes the signature independent of the label
    // set's iteration order.
    Collections.sort(items);

    StringBuilder builder = new StringBuilder();
    for (Iterator<PrioritizedItem> it = items.iterator(); it.hasNext(); ) {
      PrioritizedItem item = it.next();
      // For example, priorities 3 and 12 give 3, separator, 12, separator.
      builder.append(item.priority);
      builder.append(decodeChars(0, 1, 3330));
    }

    this.signature = builder.toString();
  }

  private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[start + i] ^ key);
    }
    return new String(result);
  }


  @Override
  public int compareTo(Object obj) {
    SignatureKey other = (SignatureKey) obj;
    if (other == this) return 0;

    // Shorter signatures sort first regardless of content. A two-char signature precedes any
    // three-char one, and only equal lengths fall back to String.compareTo.
    if (this.signature.length() < other.signature.length()) return -1;
    if (this.signature.length() > other.signature.length()) return 1;

    return this.signature.compareTo(other.signature);
  }


  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;

    // The exact class check means no subclass instance ever equals a SignatureKey.
    if (obj == null || SignatureKey.class != obj.getClass()) return false;

    SignatureKey other = (SignatureKey) obj;
    return this.signature.equals(other.signature);
  }


  @Override
  public int hashCode() {
    return this.signature.hashCode();
  }


  @Override
  public String toString() {
    // The decoded prefix goes to a_2.a, and the signature, a quote and a closing brace are
    // appended to its result.
    return androidx.activity.result.a_2.a(decodeChars(1, 34, 19012))
        .append(this.signature).append('\'').append('}').toString();
  }
}
