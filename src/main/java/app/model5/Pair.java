/*
 * Defines an immutable token made of two non-null strings. The constructor rejects nulls, which
 * lets hashCode dereference both fields without a check, while equals still compares them with
 * nullSafeEquals. toString wraps both values in decoded text.
 */
package app.model5;

import app.rewrite.NodeRewriter;
import androidx.activity.result.a_2;

public final class Pair extends app.model5.BaseToken 
{
	public final String left;
	public final String right;

	public Pair(String l, String r)  
	{
		super(null);
		// Both values are checked before they are assigned, so the fields never hold null.
		NodeRewriter.checkNotNullMessage(l, decode(0, 9, 4522));
		NodeRewriter.checkNotNullMessage(r, decode(9, 17, 5376));
		this.left = l;
		this.right = r;
	}

	public boolean equals(Object o) 
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof Pair)) {
			return false;
		}
		Pair lhs = (Pair) o;
		if (!NodeRewriter.nullSafeEquals(this.left, lhs.left)) {
			return false;
		}
		// Equal only when both left and right match, and in the same order, so ("a","b") differs
		// from ("b","a").
		return NodeRewriter.nullSafeEquals(this.right, lhs.right) ? true : false;
	}

	public int hashCode() 
	{
		// Combines the two hashes in order: for "a" and "b" the result is 97 * 31 + 98 = 3105.
		return (this.left.hashCode() * 31) + this.right.hashCode();
	}

	public java.lang.String toString() 
	{
		// The builder comes from a_2.a seeded with a decoded prefix, followed by left, a decoded
		// separator, right and ')'.
		StringBuilder builder = a_2.a(decode(17, 39, 17823));
		builder.append(this.left);
		builder.append(decode(39, 50, 21936));
		builder.append(this.right);
		builder.append(')');
		return builder.toString();
	}

	private static short[] BEEFU = new short[] {4553, 4550, 4555, 4569, 4569, 4580, 4555, 4551, 4559, 5482, 5473, 5494, 5473, 5443, 5487, 5476, 5477, 17877, 17918, 17897, 17918, 17880, 17904, 17899, 17904, 17883, 17914, 17913, 17847, 17916, 17907, 17918, 17900, 17900, 17873, 17918, 17906, 17914, 17826, 21916, 21904, 21978, 21969, 21958, 21969, 22003, 21983, 21972, 21973, 21901};

    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
