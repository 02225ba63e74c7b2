/*
 * Defines an immutable token pairing a dexlib2 ClassDef with an optional label. equals and
 * hashCode combine the two fields, so Links can act as map keys, and toString wraps them in
 * decoded text. The two constructors differ: one requires a non-null type and always leaves label
 * null, while the other stores both arguments unchecked.
 */
package app.model5;

import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.rewrite.NodeRewriter;

public final class Link extends BaseToken 
{
	public final ClassDef kind;
	public final String label;

	/**
	 * The String and int arguments are discarded, so a Link built this way always has a null
	 * label.
	 */
	public Link(ClassDef type, String ignored, int flags) 
	{
		super(null);
		NodeRewriter.checkNotNullMessage(type, decode(0, 8, 1073));
		this.kind = type;
		this.label = null;
	}

	public Link(ClassDef type, String label) {
		super(null);
		this.kind = type;
		this.label = label;
	}

	/**
	 * Two Links are equal when both kind and label match under nullSafeEquals, so two null labels
	 * count as equal.
	 */
	public boolean equals(Object o) 
	{
		if (this == o) {
			return true;
		}
		if (!(o instanceof Link)) {
			return false;
		}
		Link token = (Link) o;
		if (!NodeRewriter.nullSafeEquals(this.kind, token.kind)) {
			return false;
		}
		return NodeRewriter.nullSafeEquals(this.label, token.label) ? true
				: false;
	}

	public int hashCode() 
	{
		// The result is kind's hash times 31 plus the label's hash, with 0 for a null label. Kind
		// is dereferenced here, so a Link built with a null kind through the two-argument
		// constructor throws NullPointerException.
		return (this.kind.hashCode() * 31)
				+ (this.label == null ? 0 : this.label.hashCode());
	}

	public java.lang.String toString() 
	{
		// The builder comes from a_2.a seeded with a decoded prefix; kind, a decoded separator,
		// label and a closing parenthesis are then appended in that order.
		StringBuilder builder = androidx.activity.result.a_2.a(decode(8, 30, 17192));
		builder.append((Object) this.kind);
		builder.append(decode(30, 46, 16491));
		builder.append((Object) this.label);
		builder.append(')');
		return builder.toString();
	}

	private static short[] BEEFU = new short[] {1106, 1117, 1104, 1090, 1090, 1141, 1108, 1111, 17275, 17221, 17225, 17220, 17217, 17263, 17223, 17244, 17223, 17260, 17229, 17230, 17152, 17227, 17220, 17225, 17243, 17243, 17260, 17229, 17230, 17173, 16455, 16459, 16399, 16398, 16397, 16431, 16398, 16408, 16392, 16409, 16386, 16411, 16415, 16388, 16409, 16470};

    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
