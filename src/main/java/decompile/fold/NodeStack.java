/*
 * An ArrayStack of expression nodes whose copy keeps both the subclass type and the stack height.
 */
package decompile.fold;

import app.expr2.BaseNode;
import app.sets.ArrayStack;

import java.util.ArrayList;

/**
 * The operand stack of a block while its bytecode is turned into expressions.
 */
public class NodeStack extends ArrayStack<BaseNode> {
   public NodeStack() {
   }

   public NodeStack(ArrayList<BaseNode> values) {
      super(values);
   }

   @Override
   public NodeStack copy() {
      NodeStack copy = new NodeStack(this);
      // top is copied explicitly so that the copy has the same height as this stack.
      copy.top = this.top;
      return copy;
   }
}
