/*
 * Holds one styled item and writes it through a CodeWriter. apply writes any directives first,
 * then the flags joined by a decoded separator, then the type, the separator, the text as a
 * property and a decoded closing token, and last the content flow. onResult reports nothing to the
 * listener.
 */
package app.layout;

import java.util.EnumSet;

import analysis.Checks;
import app.config.DirectiveSet;
import app.config.ResultListener;
import app.output.CodeWriter;
import app.output.Transform;
import app.tree7.FlowNode;
import app.typemodel.Type;

public class StyledBlock implements ResultListener, Transform {
  private static short[] encodedChars = {2688, 8541, 8540, 8533};

  public final String text;

  public final EnumSet<StyleFlag> flags;

  public final Type style;

  public final FlowNode content;

  /**
   * May be null; apply then writes no directives.
   */
  public final DirectiveSet decorator;

  @Override
  public void onResult(androidx.activity.result.d_2 listener) {
  }

  public StyledBlock(String text, EnumSet<StyleFlag> flags, Type style, FlowNode content, DirectiveSet decorator) {
      super();
      this.text = text;
      this.flags = flags;
      this.style = style;
      this.content = content;
      this.decorator = decorator;
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
      char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
          buf[i] = (char)(encodedChars[start + i] ^ key);
      }
      return new String(buf);
  }

  @Override
  public CodeWriter apply(CodeWriter out) {
      DirectiveSet dirs = this.decorator;
      if (dirs != null) {
          dirs.apply(out);
      }

      EnumSet<StyleFlag> flagSet = this.flags;
      String sep = decode(0, 1, 2720);

      // Null or empty flags write nothing; otherwise the separator follows the joined flags so
      // they stay apart from the type.
      if (flagSet != null) {
          String joined = Checks.join(flagSet, sep);
          if (!joined.isEmpty()) {
              out.writeToken(joined);
              out.writeToken(sep);
          }
      }

      out.writeNode(this.style).writeToken(sep).writeProperty(this.text, null, false, true).writeToken(decode(1, 4, 8565));
      // Content is applied without a null check, so it must be set, and its output follows the
      // closing token.
      this.content.apply(out);

      return out;
  }
}
