/*
 * Gives each instruction-table entry its decode and stack-effect rules. TokenType holds one
 * Operator per entry, calls decode to turn operand bytes into an Instruction, and reaches
 * buildResult through stackEffect. PLAIN, JUMP and TABLE keep no state and are shared by many
 * entries, while stack() makes a fresh Shuffle for each dup-family entry. Shuffle reads kinds off
 * the live stack and lists both pops and pushes top first.
 */
package app.opcode;

import androidx.appcompat.widget.y_2;
import app.io.ByteReader;
import app.layout.ExecutionContext;
import app.serial.Operand;
import app.serial.Table;
import app.tree7.Instruction;
import app.typemodel.Kind;
import app.typemodel.TypeList;
import core.history.HistoryChain;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes one instruction's operands and gives its stack effect. The plain operator reads the
 * table's fixed operand bytes and takes the table's pops and pushes; the others below handle the
 * short jumps, tableswitch and the dup family, and OperandDecoder and OpcodeDispatcher the rest.
 */
public class Operator {
  public static final Operator PLAIN = new Operator();
  public static final Operator JUMP = new Jump();
  public static final Operator TABLE = new TableSwitch();

  /** The dup-family operator of the given mnemonic (dup, dup_x1, dup_x2, dup2, dup2_x1, dup2_x2, pop2). */
  public static Operator stack(String form) {
    return new Shuffle(form);
  }

  /** Fixed operands, no jump (null offsets). */
  public Instruction decode(TokenType opcode, ByteReader buf, Table pool, int offset) {
    byte[] raw = opcode.operandLength != 0 ? buf.readBytes(opcode.operandLength, 1L) : null;
    return new Instruction(opcode, raw, null, offset);
  }

  public y_2 buildResult(TokenType opcode, byte[] data, Operand[] operands, HistoryChain stack, ExecutionContext method) {
    // Ignores the bytes, operands and stack, so the effect is just the entry's own pops and pushes
    // lists.
    return new y_2(opcode.pops, opcode.pushes);
  }

  /** The kinds of the stack slots at the given depths (0 is the top), in that order. */
  public static TypeList typesAt(HistoryChain stack, Integer... slots) {
    List<Kind> kinds = new ArrayList<>(slots.length);
    for (Integer slot : slots) {
      kinds.add(stack.slotAt(slot).owner);
    }
    return new TypeList(kinds);
  }

  /** goto and jsr: one signed 16-bit target, no fall-through. */
  static class Jump extends Operator {
    @Override
    public Instruction decode(TokenType opcode, ByteReader buf, Table pool, int offset) {
      // The raw bytes and the decoded target come from the same two bytes. readShort keeps the
      // sign, so a backward jump stays negative.
      byte[] raw = buf.readBytes(2, 1L);
      return new Instruction(opcode, raw, new int[] {buf.readShort(1L)}, offset);
    }
  }

  /** tableswitch: padding to 4 bytes, default, low, high, then high - low + 1 targets. */
  static class TableSwitch extends Operator {
    @Override
    public Instruction decode(TokenType opcode, ByteReader buf, Table pool, int offset) {
      // Padding counts from the byte after the opcode. At offset 5, (5 + 1) % 4 is 2, so pad is 2;
      // at offset 3 rem is 0 and there is no padding.
      int rem = (offset + 1) % 4;
      int pad = rem > 0 ? 4 - rem : 0;
      // Positions count from the opcode byte, so 1 + pad is the default offset, and low and high
      // are the next two words.
      int low = buf.readInt(1 + pad + 4);
      int high = buf.readInt(1 + pad + 8);
      int count = high - low + 1;
      // The raw bytes keep the padding, which is the same layout RangeTable decodes from operand
      // bytes and an address.
      byte[] raw = buf.readBytes(pad + 12 + count * 4, 1L);
      // Slot 0 holds the default target and slot i + 1 holds the target of value low + i.
      int[] targets = new int[count + 1];
      targets[0] = buf.readInt(1 + pad);
      for (int i = 0; i < count; i++) {
        targets[i + 1] = buf.readInt(1 + pad + 12 + i * 4);
      }
      return new Instruction(opcode, raw, targets, offset);
    }
  }

  /** The dup family and pop2: copies or drops stack slots by depth; a two-slot kind counts as two words. */
  static class Shuffle extends Operator {
    final String form;

    Shuffle(String form) {
      this.form = form;
    }

    /**
     * Depth counts stack entries, not words, so a long or a double is one entry that stands for
     * two words.
     */
    private static boolean wide(HistoryChain stack, int depth) {
      Kind k = stack.slotAt(depth).owner;
      return k == Kind.LONG || k == Kind.DOUBLE;
    }

    @Override
    public y_2 buildResult(TokenType opcode, byte[] data, Operand[] operands, HistoryChain stack, ExecutionContext method) {
      switch (this.form) {
        case "dup":
          return new y_2(typesAt(stack, 0), typesAt(stack, 0, 0));
        case "dup_x1":
          return new y_2(typesAt(stack, 0, 1), typesAt(stack, 0, 1, 0));
        case "dup_x2":
          // When the value under the top is wide, dup_x2 slips the copy below two entries instead
          // of three.
          if (wide(stack, 1)) {
            return new y_2(typesAt(stack, 0, 1), typesAt(stack, 0, 1, 0));
          }
          return new y_2(typesAt(stack, 0, 1, 2), typesAt(stack, 0, 1, 2, 0));
        case "dup2":
          if (wide(stack, 0)) {
            return new y_2(typesAt(stack, 0), typesAt(stack, 0, 0));
          }
          // Pushes are listed top first. For ..., v2, v1 the result ..., v2, v1, v2, v1 reads v1,
          // v2, v1, v2 from the top, which gives (0, 1, 0, 1).
          return new y_2(typesAt(stack, 0, 1), typesAt(stack, 0, 1, 0, 1));
        case "dup2_x1":
          if (wide(stack, 0)) {
            return new y_2(typesAt(stack, 0, 1), typesAt(stack, 0, 1, 0));
          }
          return new y_2(typesAt(stack, 0, 1, 2), typesAt(stack, 0, 1, 2, 0, 1));
        case "dup2_x2":
          // dup2_x2 has four shapes, chosen by which of the top three entries are wide. With all
          // of them narrow, four entries are popped and six are pushed.
          if (wide(stack, 0)) {
            if (wide(stack, 1)) {
              return new y_2(typesAt(stack, 0, 1), typesAt(stack, 0, 1, 0));
            }
            return new y_2(typesAt(stack, 0, 1, 2), typesAt(stack, 0, 1, 2, 0));
          }
          if (wide(stack, 2)) {
            return new y_2(typesAt(stack, 0, 1, 2), typesAt(stack, 0, 1, 2, 0, 1));
          }
          return new y_2(typesAt(stack, 0, 1, 2, 3), typesAt(stack, 0, 1, 2, 3, 0, 1));
        default: // pop2
          // pop2 drops either one wide entry or two narrow ones, and pushes nothing.
          return new y_2(wide(stack, 0) ? typesAt(stack, 0) : typesAt(stack, 0, 1), TypeList.EMPTY);
      }
    }
  }
}
