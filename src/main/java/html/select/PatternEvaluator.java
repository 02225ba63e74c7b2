/*
 * Matches a named group node whose base satisfies inner and whose group name fully matches the
 * regular expression, then captures the node under key. Only the two-argument constructor rejects
 * a null inner. Each pattern is compiled once at construction, so a malformed pattern fails there.
 */
package html.select;

import java.util.regex.Pattern;

import app.util8.CoreUtils;
import ast.NamedGroupNode;

public final class PatternEvaluator extends BaseEvaluator {
  public final String key;
  public final Pattern pattern;
  public final Evaluator inner;

  public PatternEvaluator(String key, Evaluator inner, String pattern) {
    this.key = key;
    this.inner = inner;
    this.pattern = Pattern.compile(pattern);
  }

  public PatternEvaluator(Evaluator inner, String pattern) {
    this.key = null;
    CoreUtils.checkNotNull(inner, decodeMessage(0, 6, 3575));
    this.inner = inner;
    this.pattern = Pattern.compile(pattern);
  }

  private static short[] encodedText = new short[]{
    (short) 0xd83,
    (short) 0xd96,
    (short) 0xd85,
    (short) 0xd90,
    (short) 0xd92,
    (short) 0xd83
  };

  private static String decodeMessage(int fromIndex, int toIndex, int keyMask) {
    char[] buf = new char[toIndex - fromIndex];
    for (int i = 0; i < toIndex - fromIndex; i++) {
      buf[i] = (char) (encodedText[fromIndex + i] ^ keyMask);
    }
    return new String(buf);
  }

  @Override
  public boolean matches2(Evaluator el, EvalContext ctx) {
    if (el instanceof NamedGroupNode) {
      NamedGroupNode pr = (NamedGroupNode) el;
      if (
        this.inner.matches2(pr.getBase(), ctx) && pattern.matcher(pr.getGroupName()).matches()) {
        ctx.capture(key, pr);
        return true;
      }
    }
    return false;
  }
}
