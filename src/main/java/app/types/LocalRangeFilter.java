/*
 * Filter that keeps BASIC graph nodes whose span contains the offset of one fixed instruction.
 */
package app.types;

import analysis.frame.Instruction;
import app.collect.Filter;
import app.graph5.GraphNode;
import app.graph5.NodeKind;

public class LocalRangeFilter implements Filter {
  public final Instruction instruction;

  public LocalRangeFilter(ConstraintGraph graph, Instruction instruction) {
    this.instruction = instruction;
  }

  // Accepts locals whose live range covers the instruction's offset
  public boolean test(Object o) {
    GraphNode node = (GraphNode) o;
    if (node.kind == NodeKind.BASIC) {
      int offset = instruction.offset;
      // The start is inclusive and the end is exclusive at the offset after the end node. With
      // start 4 and the end node's next offset 10, offsets 4 through 9 pass.
      if (offset >= node.start.offset && offset < node.end.getNextOffset()) {
        return true;
      }
    }

    return false;
  }
}
