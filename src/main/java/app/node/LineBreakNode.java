/*
 * A jump-target label: render records this node with the emitter as the definition of its name,
 * then writes the colon after the name.
 */
package app.node;

import app.codec2.Emitter;

/**
 * A label in a method body's bytecode tree: the place jumps go to. It writes itself as "name:".
 */
public final class LineBreakNode extends Node {

   public String name;

   public LineBreakNode(String name) {
      this.name = name;
   }

   @Override
   public void render(Emitter emitter) {
      emitter.appendDefinition(this.name, this);
      emitter.writeChar(':');
   }
}
