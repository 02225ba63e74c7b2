/*
 * Wraps a ContentBlock for output under a label that can be overridden. The constructor turns the
 * block's constant literal, if there is one, into an expression through the AccessVisitor. write
 * emits the block in non-inline form under the current label, then a decoded token and that
 * expression, then a space. The label falls back to the block's display name when no override is
 * set.
 */
package app.layout;

import app.access.AccessVisitor;
import app.expr.ConstantNode;
import app.fold.Literal;
import app.model.ClassType;
import app.output.CodeWriter;

public class ElementWriter {
  private static short[] encodedChars = {9400, 9381, 9400};

  /**
   * Null means getLabel uses defaultLabel.
   */
  public String label;

  public final ContentBlock node;

  /** The field, as the class-level rewrites name it. */
  public final ContentBlock info;

  /**
   * Rewritten form of the block's constant; stays null when the block has none, and then write
   * adds no initializer.
   */
  public ClassType icon;

  public boolean hidden;

  public boolean collapsed;

  public ElementWriter(ContentBlock node, AccessVisitor factory) {
      super();
      this.node = node;
      this.info = node;
      Literal fontRef = node.fontRef;
      if (fontRef != null) {
          // The three extra arguments are passed as null.
          this.icon = factory.rewriteExpression(new ConstantNode(fontRef), null, null, null);
      } else {
          this.icon = null;
      }

      this.hidden = false;
      this.collapsed = false;
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
      char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
          buf[i] = (char)(encodedChars[start + i] ^ key);
      }
      return new String(buf);
  }

  public void write(CodeWriter out, ClassInfo emitter) {
      // Inline is false here, so the modifiers are written before the type.
      this.node.write(out, this.getLabel(), emitter, false);
      if (this.icon != null) {
          out.writeToken(decode(0, 3, 9368)).apply(this.icon);
      }

      out.writeSpace();
  }

  public String getLabel() {
      String label = this.label;
      if (label != null) {
          return label;
      }

      return this.defaultLabel();
  }

  public String defaultLabel() {
      return this.node.getDisplayName();
  }

  public boolean isHidden() {
      // True when either flag is set; both start false.
      return this.hidden || this.collapsed;
  }

  /** The name the field is written with. */
  public String getName() {
      return this.getLabel();
  }

  /** The field's name in the class file. */
  public String getRawName() {
      return this.node.title;
  }
}
