/*
 * Represents a page entry found on a given zero-based line of a parsed document; the position and
 * name are kept by Node.
 */
package app.model5;

import app.rewrite.NodeRewriter;

public final class Page extends app.model5.Node 
{

	public Page(String name, int pos)  
	{
		super(name, pos, null);
		// The name is checked only after super has stored it, so a null name fails here, once the
		// Node fields are already set.
		NodeRewriter.checkNotNullMessage(name, decode(0, 10, 3244));
	}

	private static short[] BEEFU = new short[] {3272, 3273, 3295, 3279, 3294, 3269, 3292, 3288, 3267, 3294};

    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
