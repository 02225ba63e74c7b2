/*
 * Decodes a lookupswitch operand array into one single-key Group per pair and keeps the default
 * target apart. The padding is recomputed from the address.
 */
package app.opcode;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A lookupswitch table read from the instruction's operand bytes (which start right after the
 * opcode): padding to a 4-byte boundary, the default offset, the pair count, then (key, offset)
 * pairs. Each pair is one case group, in table order; offsets are relative to the instruction.
 */
public class PairTable implements TableSource {
  public final int defaultTarget;
  public final List<Group> entries = new ArrayList<>();

  public PairTable(byte[] operands, int address) {
    ByteBuffer buffer = ByteBuffer.wrap(operands);
    // The outer % 4 turns a 4 into 0. Address 3 gives pad 0, and address 10 gives (4 - 3) % 4 = 1.
    int pad = (4 - (address + 1) % 4) % 4;
    defaultTarget = buffer.getInt(pad);
    int count = buffer.getInt(pad + 4);
    for (int i = 0; i < count; i++) {
      // Pair i starts 8i bytes after the count, with the key at pad + 8 + 8i and its offset four
      // bytes later. A count of 0 leaves entries empty.
      int key = buffer.getInt(pad + 8 + i * 8);
      entries.add(new Group(Collections.singletonList(key), buffer.getInt(pad + 12 + i * 8)));
    }
  }

  @Override
  public List<Group> getEntries() {
    return entries;
  }
}
