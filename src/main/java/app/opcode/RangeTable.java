/*
 * Decodes a tableswitch operand array into one single-value Group per value from low to high, and
 * keeps low and the default target for callers.
 */
package app.opcode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tableswitch table read from the instruction's operand bytes (which start right after the
 * opcode): padding to a 4-byte boundary, the default offset, low, high, then high - low + 1
 * offsets. Each value from low to high is one case group; offsets are relative to the instruction.
 */
public class RangeTable implements TableSource {
  public final int defaultTarget;
  public final int low;
  public final List<Group> entries = new ArrayList<>();

  public RangeTable(byte[] operands, int address) {
    ByteBuffer buffer = ByteBuffer.wrap(operands);
    int pad = (4 - (address + 1) % 4) % 4;
    defaultTarget = buffer.getInt(pad);
    low = buffer.getInt(pad + 4);
    int high = buffer.getInt(pad + 8);
    // Offset i sits at pad + 12 + 4i and belongs to value low + i. With low 3 and high 5 this
    // makes three groups, for 3, 4 and 5; a high below low makes none.
    for (int i = 0; i <= high - low; i++) {
      entries.add(new Group(Collections.singletonList(low + i), buffer.getInt(pad + 12 + i * 4)));
    }
  }

  @Override
  public List<Group> getEntries() {
    return entries;
  }
}
