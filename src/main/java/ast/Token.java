/*
 * TokenType for ExpressionNode values that also keeps its non-null name text, the text's length
 * and a one-byte flags value.
 */
package ast;

import app.util8.CoreUtils;
import html.select.TokenType;

public final class Token extends TokenType<ExpressionNode>
{
  private static short[] encodedChars = { 7068, 7047, 7043, 7053, 7046 };

  public final String text;
  public final int length;
  public final byte flags;

  public Token(String s, int flags)
  {
    super(s, ExpressionNode.class, ExpressionNode.EMPTY);
    CoreUtils.checkNotNull(s, decodeString(0, 5, 7144));
    this.text = s;
    this.length = s.length();
    // Keeps the low eight bits: 1 stays 1, 256 becomes 0, 255 becomes -1.
    this.flags = (byte) (flags & 0xff);
  }

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }
}
