/*
 * Describes a reference as two InstructionRanges, an enclosing one and a name one, plus a kind
 * code and an optional TypeNode, and orders such references by position. create builds kind 1 and
 * requires all three parts. createUntyped builds kind 2 with a null type and checks only the name.
 * isFirstKind and isSecondKind test those two codes, and toString delegates to DescriptorPrinter.
 */
package analysis.frame;

import app.util8.CoreUtils;
import app.codec2.DescriptorPrinter;
import app.codec2.StringEmitter;
import app.types.TypeNode;

public final class MemberRef implements Comparable {
  private static short[] encoded = {7893, 7891, 7896, 7907, 7885, 7886, 7874, 7882, 761, 752, 767, 757, 765, 756, 739, 723, 765, 766, 754, 762, 273, 275, 262, 273, 282, 294, 267, 258, 279, 741, 748, 739, 745, 737, 744, 767, 719, 737, 738, 750, 742};
  public final InstructionRange enclosing;
  public final InstructionRange name;
  public final int kind;
  public final TypeNode type;

  @Override
  public int compareTo(Object other) {
    // Order is name start ascending, then enclosing start ascending, then enclosing end
    // descending, then name end descending, so at equal starts the wider range comes first.
    // Example: with equal starts and enclosing ends 10 and 20, the reference ending at 20 sorts
    // earlier. A null argument counts as smaller and gives 1.
    MemberRef otherRef = (MemberRef)other;
    int result;
    if (otherRef == null) {
      result = 1;
    } else {
      InstructionRange ownName = this.name;
      InstructionRange otherName = otherRef.name;
      result = ownName.start.compareTo(otherName.start);
      if (result == 0) {
        InstructionRange ownEnclosing = this.enclosing;
        InstructionRange otherEnclosing = otherRef.enclosing;
        result = ownEnclosing.start.compareTo(otherEnclosing.start);
        if (result == 0) {
          result = otherEnclosing.end.compareTo(ownEnclosing.end);
          if (result == 0) {
            result = otherName.end.compareTo(ownName.end);
          }
        }
      }
    }

    return result;
  }

  public MemberRef(InstructionRange enclosing, InstructionRange name, int kind, TypeNode type) {
    this.enclosing = enclosing;
    this.name = name;
    this.kind = kind;
    this.type = type;
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];

    for(int index = 0; index < end - start; ++index) {
      chars[index] = (char)(encoded[start + index] ^ key);
    }

    return new String(chars);
  }

  public static MemberRef create(InstructionRange enclosing, InstructionRange name, TypeNode type) {
    CoreUtils.checkNotNull(enclosing, decode(0, 8, 7841));
    CoreUtils.checkNotNull(name, decode(8, 20, 657));
    CoreUtils.checkNotNull(type, decode(20, 29, 370));
    return new MemberRef(enclosing, name, 1, type);
  }

  public static MemberRef createUntyped(InstructionRange enclosing, InstructionRange name) {
    // The enclosing range is not checked here and may be null.
    CoreUtils.checkNotNull(name, decode(29, 41, 653));
    return new MemberRef(enclosing, name, 2, null);
  }

  public final boolean isFirstKind() {
    return this.kind == 1;
  }

  public final boolean isSecondKind() {
    return this.kind == 2;
  }

  @Override
  public final String toString() {
    StringEmitter emitter = new StringEmitter();
    DescriptorPrinter.appendMemberRef(emitter, this);
    return emitter.toString();
  }
}
