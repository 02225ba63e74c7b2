/*
 * Holds one decoded instruction and turns it into the analysis's Token: mapIndices converts its
 * byte offsets into token indexes through the address map, and createNode builds the Token with
 * its index and a coverage entry for its address. getLiteral reads a load's local slot from the
 * kind's name or from the first operand byte.
 */
package app.tree7;

import app.opcode.TokenType;
import app.serial.Operand;

/** One decoded bytecode instruction: its kind, operand bytes, jump offsets, address and pool operands. */
public class Instruction {
  public final TokenType type;
  public final byte[] data;
  /** Jump offsets relative to the instruction; null when it falls through, empty when it ends the run. */
  public final int[] offsets;
  /** The instruction's byte address in the code. */
  public final int level;
  public final Operand[] operands;

  public Instruction(TokenType type, byte[] data, int[] offsets, int level) {
    this(type, data, offsets, level, new Operand[0]);
  }

  public Instruction(TokenType type, byte[] data, int[] offsets, int level, Operand[] operands) {
    this.type = type;
    this.data = data;
    this.offsets = offsets;
    this.level = level;
    this.operands = operands;
  }

  /** Bytes the instruction takes: its opcode byte and its operand bytes. */
  public int getSize() {
    // Example: an instruction with two operand bytes takes 3.
    return 1 + (this.data == null ? 0 : this.data.length);
  }

  /** The local slot a load names (the operand byte, or the digit of the short forms); null for others. */
  public Integer getLiteral() {
    String name = this.type.name();
    int under = name.indexOf('_');
    // A load is a kind whose name ends in LOAD, or whose part before the first underscore does.
    if (!name.endsWith("LOAD") && !(under > 0 && name.substring(0, under).endsWith("LOAD"))) {
      return null;
    }
    // Without an underscore the slot is in the operand; no operand gives null.
    if (under < 0 && this.data == null) {
      return null;
    }
    if (under > 0) {
      String suffix = name.substring(under + 1);
      // Example: a name such as ILOAD_2 gives 2; a WIDE form gives null.
      return suffix.equals("WIDE") ? null : Integer.valueOf(suffix);
    }
    // Masked with 0xff so a byte above 127 gives its unsigned slot, as -56 gives 200.
    return this.data[0] & 0xff;
  }

  /**
   * The jump targets as token indexes (the next instruction for one that falls through); a target
   * with no decoded instruction throws FilterException.
   */
  public int[] mapIndices(int baseOffset, java.util.TreeMap<Integer, Integer> offsetToIndex) {
    // An instruction without offsets falls through to the one after it.
    int[] offsets = this.offsets != null ? this.offsets : new int[] {getSize()};
    // An empty offset array gives no targets.
    int[] targets = new int[offsets.length];
    for (int i = 0; i < offsets.length; i++) {
      // Offsets count from the instruction's address: base 10 with offset 3 looks up address 13.
      Integer index = offsetToIndex.get(baseOffset + offsets[i]);
      if (index == null) {
        throw new app.config.FilterException();
      }
      targets[i] = index;
    }
    return targets;
  }

  /** The analysis node of this instruction at the given token index. */
  public Token createNode(app.serial.Table pool, int index, app.coverage.CoverageSource coverage,
      app.layout.ExecutionContext method) {
    // The Link carries the token index; coverage is made for the instruction's address.
    return new Token(this.type, this.data, new Link(index), pool, this.operands, this.level,
        coverage.create(this.level, method));
  }
}
