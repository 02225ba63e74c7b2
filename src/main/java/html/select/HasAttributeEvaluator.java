/*
 * Matches an expression node whose flag value is the same type as property; other nodes, and nodes
 * without a flag value, never match.
 */
package html.select;

import app.types.TypeNode;
import app.util8.CoreUtils;
import ast.ExprNode;
import ast.TypeKeys;

public final class HasAttributeEvaluator extends BaseEvaluator {
  public final TypeNode property;

  public HasAttributeEvaluator(TypeNode attr) {
    // Rejecting null here lets matches2 call isSameType without a check.
    CoreUtils.checkNotNull(attr, decodeText(0, 4, 428));
    this.property = attr;
  }

  private static short[] encodedText = new short[]{
    (short) 0x1d8,
    (short) 0x1d5,
    (short) 0x1dc,
    (short) 0x1c9
  };

  /**
   * XORs each stored short with keyMask over the given slice; the constructor decodes the whole
   * four-entry table as its null-check message.
   */
  private static String decodeText(int fromIndex, int toIndex, int keyMask) {
    char[] buf = new char[toIndex - fromIndex];
    for (int i = 0; i < toIndex - fromIndex; i++) {
      buf[i] = (char) (encodedText[fromIndex + i] ^ keyMask);
    }
    return new String(buf);
  }

  @Override
  public boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof ExprNode) {
      TypeNode flags = ((ExprNode) el).getValue(TypeKeys.FLAG_KEY);
      if (flags != null) {
        return this.property.isSameType(flags);
      }
    }
    return false;
  }
}
