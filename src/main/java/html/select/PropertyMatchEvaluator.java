/*
 * Matches a non-top-level condition by mapping it to an evaluation result and comparing the
 * result's type with property. A global flag decides whether that comparison is a same-type check
 * or a convertibility check. Each match is captured under a fixed packed label.
 */
package html.select;

import eval.EvalResult;
import app.types.BitFlags;
import app.types.TypeNode;
import app.types.TypeUtils;
import app.util8.CoreUtils;
import ast.Condition;
import ast.Node2;
import functional.Mapper;

public class PropertyMatchEvaluator extends BaseEvaluator {
  public final Mapper<Node2, EvalResult> mapper;
  public final TypeNode property;

  public PropertyMatchEvaluator(String label, TypeNode property, Mapper<Node2, EvalResult> weight) {
    // property must be non-null, while the mapper is stored unchecked and is called on every
    // candidate condition.
    CoreUtils.checkNotNull(property, decodeHint(0, 14, 3149));
    this.property = property;
    this.mapper = weight;
  }

  @Override
  public final boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof Condition && !el.isTopLevel()) {
      EvalResult result = mapper.apply((Condition) el);
      // A null result, or a result without a type, never matches.
      if (result != null && result.type != null) {
        // BitFlags.isEnabled(0, 1) picks checkSameType on property and result.type, or
        // isAssignable with result.type first. Flags 2 and 3 supply the third argument.
        if (BitFlags.isEnabled(0, 1) ?
          TypeUtils.checkSameType(property, result.type, BitFlags.isEnabled(0, 2)) :
        TypeUtils.isConvertible(result.type, property, BitFlags.isEnabled(0, 3))) {
          ctx.capture(decodeHint(14, 27, 1440), el);
          return true;
        }
      }
    }
    return false;
  }

  private static short[] encodedHints = new short[]{
    3112, 3125, 3133, 3135, 3112, 3134, 3134, 3108, 3106, 3107, 3097, 3124, 3133, 3112,
    1478, 1481, 1490, 1491, 1492, 1505, 1490, 1479, 1493, 1485, 1477, 1486, 1492
  };

  /**
   * Slice 0 to 14 holds the constructor's null-check message and slice 14 to 27 the capture key;
   * each short is XORed with keyMask.
   */
  private static String decodeHint(int fromIndex, int toIndex, int keyMask) {
    char[] buf = new char[toIndex - fromIndex];
    for (int i = 0; i < toIndex - fromIndex; i++) {
      buf[i] = (char) (encodedHints[fromIndex + i] ^ keyMask);
    }
    return new String(buf);
  }
}
