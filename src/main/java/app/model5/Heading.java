/*
 * Represents a heading in a parsed document: its title and the zero-based line index where it was
 * found, both kept in Node. The constructor discards its third argument and checks both strings
 * with checkNotNullMessage.
 */
package app.model5;

import app.rewrite.NodeRewriter;

public final class Heading extends app.model5.Node 
{

	public Heading(String title, int index, String ignored, int flags) 
	{
		super(title, index, null);
		// Bit 4 of flags alone decides the value checked on the next lines. When the bit is set,
		// as in ParsedDocument's call, the value is "" and passes; when the bit is clear, null is
		// passed to the check.
		if ((flags & 4) == 0) { ignored = null; } else { ignored = ""; }
		NodeRewriter.checkNotNullMessage(title, decode(0, 10, 5084));
		NodeRewriter.checkNotNullMessage(ignored, decode(10, 20, 1619));
	}

	private static short[] BEEFU = new short[] {5048, 5049, 5039, 5055, 5038, 5045, 5036, 5032, 5043, 5038, 1598, 1590, 1575, 1595, 1596, 1591, 1553, 1596, 1591, 1578};

    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
