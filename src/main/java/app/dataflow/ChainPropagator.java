/*
 * Responds to edge-pair events for a block. When the block holds exactly one vertex and that
 * vertex is a jump, it looks up each of the block's predecessors by index in the shared blocks
 * list and points it at the block's successor. The PropagationState argument is not stored.
 */
package app.dataflow;

import java.util.ArrayList;
import java.util.BitSet;

import app.code.Opcode;

import app.graph.ConverterContext;
import app.graph.Vertex;

public class ChainPropagator implements ConverterContext.Listener {
  public final ArrayList blocks;

  public ChainPropagator(PropagationState state, ArrayList list) {
    this.blocks = list;
  }

  @Override
  public void onEdgePair(ConverterContext block, ConverterContext other) {
    ArrayList<Vertex> vertices = block.vertices;
    if (vertices.size() == 1) {
      int i = 0;
      // a block holding a single jump: point each predecessor past it
      if (vertices.get(0).getOpcode() == Opcode.JUMP) {
        // The predecessor set is cloned, so changes made through replaceSuccessor cannot alter the
        // bits being walked.
        BitSet set = (BitSet) block.predecessors.clone();
        while (true) {
          // nextSetBit returns -1 after the last set bit, which ends the walk; i++ resumes the
          // search one past the bit just handled.
          i = set.nextSetBit(i);
          if (i < 0) {
            return;
          }
          ((ConverterContext) this.blocks.get(i)).replaceSuccessor(block.index, block.successor);
          i++;
        }
      }
    }
  }
}
