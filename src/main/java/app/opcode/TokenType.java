/*
 * Maps each opcode to the fixed facts that decoding and stack analysis need. fromCode finds an
 * entry by its byte through BY_CODE, which holds only entries with a real code, so the WIDE-made
 * and analysis-only forms are reached by name or alias alone. Decoding and stack effects both go
 * through the entry's Operator. The plain one reads operandLength bytes and returns the pops and
 * pushes listed here, while the dup family works out its effect from the live stack.
 */
package app.opcode;

import androidx.appcompat.widget.y_2;
import app.layout.ExecutionContext;
import app.serial.Operand;
import app.serial.Table;
import app.tree7.Instruction;
import app.typemodel.ColumnRef;
import app.typemodel.Kind;
import app.typemodel.TypeList;
import app.io.ByteReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The bytecode instruction table: each entry has its opcode byte (-1 for the forms that only the
 * WIDE prefix or the analysis makes), the length of its fixed operands, the stack kinds it pops
 * (top first) and pushes, the operator that decodes it, the result type of a conversion, and
 * whether it can run without throwing. Entries stand in the order the translator's case numbers
 * imply: mnemonic order ('_' before digits before letters), each widened form right after its
 * base, iconst_m1 first of the iconsts, the zero and null tests in opcode order. HEAD and TAIL
 * are the analysis's try and catch entries. The other names used by the analysis are START (the
 * no-op), SKIP (a goto it inserts), LABEL (athrow), COPY (monitorexit) and MARK (a widened aload).
 */
public enum TokenType {
  /**
   * The INT index sits on top of the array reference. This entry is false because the load can
   * throw, for example on a null array or a bad index.
   */
  AALOAD(50, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.OBJECT), Operator.PLAIN, null, false),
  /**
   * The stored value is on top, then the index, then the array reference. The store can throw, so
   * the entry is false.
   */
  AASTORE(83, 0, new TypeList(Kind.OBJECT, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  ACONST_NULL(1, 0, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  /**
   * Length 1 is the one-byte local index.
   */
  ALOAD(25, 1, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  /**
   * Code -1 keeps this entry out of BY_CODE. Its length of 3 is the repeated opcode after WIDE
   * plus a two-byte index. MARK names this entry.
   */
  ALOAD_WIDE(-1, 3, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  /**
   * The local index is part of the opcode, so there are no operand bytes.
   */
  ALOAD_0(42, 0, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  ALOAD_1(43, 0, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  ALOAD_2(44, 0, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  ALOAD_3(45, 0, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true),
  /**
   * The two operand bytes form a constant pool index of the element class, and the INT count is
   * popped.
   */
  ANEWARRAY(189, 2, new TypeList(Kind.INT), new TypeList(Kind.OBJECT), new OperandDecoder(6), null, false),
  /**
   * All the returns, ATHROW and RET share an OperandDecoder built with argument 9.
   */
  ARETURN(176, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, new OperandDecoder(9), null, true),
  ARRAYLENGTH(190, 0, new TypeList(Kind.OBJECT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  ASTORE(58, 1, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ASTORE_WIDE(-1, 3, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ASTORE_0(75, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ASTORE_1(76, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ASTORE_2(77, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ASTORE_3(78, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, true),
  /**
   * LABEL names this entry.
   */
  ATHROW(191, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, new OperandDecoder(9), null, false),
  BALOAD(51, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  BASTORE(84, 0, new TypeList(Kind.INT, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  BIPUSH(16, 1, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  CALOAD(52, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  CASTORE(85, 0, new TypeList(Kind.INT, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  CHECKCAST(192, 2, new TypeList(Kind.OBJECT), new TypeList(Kind.OBJECT), new OperandDecoder(6), null, false),
  /**
   * Only conversions have a resultType. Here the result type and the pushed kind agree.
   */
  D2F(144, 0, new TypeList(Kind.DOUBLE), new TypeList(Kind.FLOAT), Operator.PLAIN, ColumnRef.FLOAT, true),
  D2I(142, 0, new TypeList(Kind.DOUBLE), new TypeList(Kind.INT), Operator.PLAIN, ColumnRef.INT, true),
  D2L(143, 0, new TypeList(Kind.DOUBLE), new TypeList(Kind.LONG), Operator.PLAIN, ColumnRef.LONG, true),
  /**
   * A double is a single list entry here, though Shuffle treats the kind as two words.
   */
  DADD(99, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DALOAD(49, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, false),
  DASTORE(82, 0, new TypeList(Kind.DOUBLE, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  /**
   * Comparisons leave one INT, which is the kind the IF entries pop.
   */
  DCMPG(152, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  DCMPL(151, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  DCONST_0(14, 0, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DCONST_1(15, 0, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DDIV(111, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DLOAD(24, 1, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DLOAD_WIDE(-1, 3, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DLOAD_0(38, 0, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DLOAD_1(39, 0, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DLOAD_2(40, 0, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DLOAD_3(41, 0, TypeList.EMPTY, new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DMUL(107, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DNEG(119, 0, new TypeList(Kind.DOUBLE), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DREM(115, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  DRETURN(175, 0, new TypeList(Kind.DOUBLE), TypeList.EMPTY, new OperandDecoder(9), null, true),
  DSTORE(57, 1, new TypeList(Kind.DOUBLE), TypeList.EMPTY, Operator.PLAIN, null, true),
  DSTORE_WIDE(-1, 3, new TypeList(Kind.DOUBLE), TypeList.EMPTY, Operator.PLAIN, null, true),
  DSTORE_0(71, 0, new TypeList(Kind.DOUBLE), TypeList.EMPTY, Operator.PLAIN, null, true),
  DSTORE_1(72, 0, new TypeList(Kind.DOUBLE), TypeList.EMPTY, Operator.PLAIN, null, true),
  DSTORE_2(73, 0, new TypeList(Kind.DOUBLE), TypeList.EMPTY, Operator.PLAIN, null, true),
  DSTORE_3(74, 0, new TypeList(Kind.DOUBLE), TypeList.EMPTY, Operator.PLAIN, null, true),
  DSUB(103, 0, new TypeList(Kind.DOUBLE, Kind.DOUBLE), new TypeList(Kind.DOUBLE), Operator.PLAIN, null, true),
  /**
   * The lists are empty because Shuffle builds the effect from the stack. With an INT on top, dup
   * pops [INT] and pushes [INT, INT].
   */
  DUP(89, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("dup"), null, true),
  DUP_X1(90, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("dup_x1"), null, true),
  DUP_X2(91, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("dup_x2"), null, true),
  /**
   * On a LONG top, dup2 pops one entry and pushes it twice. On two narrow entries it pops both and
   * pushes four.
   */
  DUP2(92, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("dup2"), null, true),
  DUP2_X1(93, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("dup2_x1"), null, true),
  DUP2_X2(94, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("dup2_x2"), null, true),
  F2D(141, 0, new TypeList(Kind.FLOAT), new TypeList(Kind.DOUBLE), Operator.PLAIN, ColumnRef.DOUBLE, true),
  F2I(139, 0, new TypeList(Kind.FLOAT), new TypeList(Kind.INT), Operator.PLAIN, ColumnRef.INT, true),
  F2L(140, 0, new TypeList(Kind.FLOAT), new TypeList(Kind.LONG), Operator.PLAIN, ColumnRef.LONG, true),
  FADD(98, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FALOAD(48, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, false),
  FASTORE(81, 0, new TypeList(Kind.FLOAT, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  FCMPG(150, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  FCMPL(149, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  FCONST_0(11, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FCONST_1(12, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FCONST_2(13, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FDIV(110, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FLOAD(23, 1, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FLOAD_WIDE(-1, 3, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FLOAD_0(34, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FLOAD_1(35, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FLOAD_2(36, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FLOAD_3(37, 0, TypeList.EMPTY, new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FMUL(106, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FNEG(118, 0, new TypeList(Kind.FLOAT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FREM(114, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  FRETURN(174, 0, new TypeList(Kind.FLOAT), TypeList.EMPTY, new OperandDecoder(9), null, true),
  FSTORE(56, 1, new TypeList(Kind.FLOAT), TypeList.EMPTY, Operator.PLAIN, null, true),
  FSTORE_WIDE(-1, 3, new TypeList(Kind.FLOAT), TypeList.EMPTY, Operator.PLAIN, null, true),
  FSTORE_0(67, 0, new TypeList(Kind.FLOAT), TypeList.EMPTY, Operator.PLAIN, null, true),
  FSTORE_1(68, 0, new TypeList(Kind.FLOAT), TypeList.EMPTY, Operator.PLAIN, null, true),
  FSTORE_2(69, 0, new TypeList(Kind.FLOAT), TypeList.EMPTY, Operator.PLAIN, null, true),
  FSTORE_3(70, 0, new TypeList(Kind.FLOAT), TypeList.EMPTY, Operator.PLAIN, null, true),
  FSUB(102, 0, new TypeList(Kind.FLOAT, Kind.FLOAT), new TypeList(Kind.FLOAT), Operator.PLAIN, null, true),
  /**
   * The slot count depends on the referenced field, so the lists stay empty and stackEffect hands
   * the pool operands to the operator.
   */
  GETFIELD(180, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  GETSTATIC(178, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  /**
   * JUMP decodes this entry's signed two-byte target. SKIP names this entry.
   */
  GOTO(167, 2, TypeList.EMPTY, TypeList.EMPTY, Operator.JUMP, null, true),
  /**
   * The four-byte form is decoded by an OperandDecoder, not by JUMP.
   */
  GOTO_W(200, 4, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(3), null, true),
  /**
   * The stack kind stays INT, and the narrow type is kept only in resultType: BYTE here, CHAR and
   * SHORT for I2C and I2S.
   */
  I2B(145, 0, new TypeList(Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, ColumnRef.BYTE, true),
  I2C(146, 0, new TypeList(Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, ColumnRef.CHAR, true),
  I2D(135, 0, new TypeList(Kind.INT), new TypeList(Kind.DOUBLE), Operator.PLAIN, ColumnRef.DOUBLE, true),
  I2F(134, 0, new TypeList(Kind.INT), new TypeList(Kind.FLOAT), Operator.PLAIN, ColumnRef.FLOAT, true),
  I2L(133, 0, new TypeList(Kind.INT), new TypeList(Kind.LONG), Operator.PLAIN, ColumnRef.LONG, true),
  I2S(147, 0, new TypeList(Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, ColumnRef.SHORT, true),
  IADD(96, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  IALOAD(46, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  IAND(126, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  IASTORE(79, 0, new TypeList(Kind.INT, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  ICONST_M1(2, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ICONST_0(3, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ICONST_1(4, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ICONST_2(5, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ICONST_3(6, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ICONST_4(7, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ICONST_5(8, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  /**
   * Integer division can throw on a zero divisor, so IDIV and IREM are false while IADD is true.
   */
  IDIV(108, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  /**
   * Every conditional branch has a two-byte offset and shares an OperandDecoder built with
   * argument 1.
   */
  IF_ACMPEQ(165, 2, new TypeList(Kind.OBJECT, Kind.OBJECT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ACMPNE(166, 2, new TypeList(Kind.OBJECT, Kind.OBJECT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ICMPEQ(159, 2, new TypeList(Kind.INT, Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ICMPGE(162, 2, new TypeList(Kind.INT, Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ICMPGT(163, 2, new TypeList(Kind.INT, Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ICMPLE(164, 2, new TypeList(Kind.INT, Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ICMPLT(161, 2, new TypeList(Kind.INT, Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IF_ICMPNE(160, 2, new TypeList(Kind.INT, Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFEQ(153, 2, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFNE(154, 2, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFLT(155, 2, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFGE(156, 2, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFGT(157, 2, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFLE(158, 2, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFNULL(198, 2, new TypeList(Kind.OBJECT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  IFNONNULL(199, 2, new TypeList(Kind.OBJECT), TypeList.EMPTY, new OperandDecoder(1), null, true),
  /**
   * The two bytes are the local index and the signed increment. The stack is left untouched.
   */
  IINC(132, 2, TypeList.EMPTY, TypeList.EMPTY, Operator.PLAIN, null, true),
  /**
   * Length 5 after WIDE covers the repeated opcode, a two-byte index and a two-byte increment.
   */
  IINC_WIDE(-1, 5, TypeList.EMPTY, TypeList.EMPTY, Operator.PLAIN, null, true),
  ILOAD(21, 1, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ILOAD_WIDE(-1, 3, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ILOAD_0(26, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ILOAD_1(27, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ILOAD_2(28, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ILOAD_3(29, 0, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  IMUL(104, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  INEG(116, 0, new TypeList(Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  /**
   * Unlike CHECKCAST, this entry is marked as one that cannot throw.
   */
  INSTANCEOF(193, 2, new TypeList(Kind.OBJECT), new TypeList(Kind.INT), new OperandDecoder(6), null, true),
  /**
   * There are four operand bytes, the pool index plus two more, so the next instruction starts
   * five bytes on.
   */
  INVOKEDYNAMIC(186, 4, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(4), null, false),
  INVOKEINTERFACE(185, 4, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(4), null, false),
  /**
   * Argument counts come from the method descriptor, so the invoke entries leave pops and pushes
   * empty.
   */
  INVOKESPECIAL(183, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  INVOKESTATIC(184, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  INVOKEVIRTUAL(182, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  IOR(128, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  IREM(112, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  IRETURN(172, 0, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(9), null, true),
  ISHL(120, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ISHR(122, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  ISTORE(54, 1, new TypeList(Kind.INT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ISTORE_WIDE(-1, 3, new TypeList(Kind.INT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ISTORE_0(59, 0, new TypeList(Kind.INT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ISTORE_1(60, 0, new TypeList(Kind.INT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ISTORE_2(61, 0, new TypeList(Kind.INT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ISTORE_3(62, 0, new TypeList(Kind.INT), TypeList.EMPTY, Operator.PLAIN, null, true),
  ISUB(100, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  IUSHR(124, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  IXOR(130, 0, new TypeList(Kind.INT, Kind.INT), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  /**
   * JSR pushes its return address, which is kept as an OBJECT kind.
   */
  JSR(168, 2, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.JUMP, null, true),
  JSR_W(201, 4, TypeList.EMPTY, new TypeList(Kind.OBJECT), new OperandDecoder(3), null, true),
  L2D(138, 0, new TypeList(Kind.LONG), new TypeList(Kind.DOUBLE), Operator.PLAIN, ColumnRef.DOUBLE, true),
  L2F(137, 0, new TypeList(Kind.LONG), new TypeList(Kind.FLOAT), Operator.PLAIN, ColumnRef.FLOAT, true),
  L2I(136, 0, new TypeList(Kind.LONG), new TypeList(Kind.INT), Operator.PLAIN, ColumnRef.INT, true),
  LADD(97, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LALOAD(47, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.LONG), Operator.PLAIN, null, false),
  LAND(127, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LASTORE(80, 0, new TypeList(Kind.LONG, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  /**
   * LCMP pops two LONG entries and leaves an INT, as the float and double compares also do.
   */
  LCMP(148, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.INT), Operator.PLAIN, null, true),
  LCONST_0(9, 0, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LCONST_1(10, 0, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  /**
   * LDC takes a one-byte pool index and LDC_W takes a two-byte one. The pushed kind depends on the
   * constant, so pushes are empty.
   */
  LDC(18, 1, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(0), null, false),
  LDC_W(19, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  LDC2_W(20, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, true),
  LDIV(109, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, false),
  LLOAD(22, 1, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LLOAD_WIDE(-1, 3, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LLOAD_0(30, 0, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LLOAD_1(31, 0, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LLOAD_2(32, 0, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LLOAD_3(33, 0, TypeList.EMPTY, new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LMUL(105, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LNEG(117, 0, new TypeList(Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  /**
   * Length is 0 because the padded table's size varies, so the operator reads it.
   */
  LOOKUPSWITCH(171, 0, new TypeList(Kind.INT), TypeList.EMPTY, new OperandDecoder(5), null, true),
  LOR(129, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LREM(113, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, false),
  LRETURN(173, 0, new TypeList(Kind.LONG), TypeList.EMPTY, new OperandDecoder(9), null, true),
  /**
   * The INT shift count sits on top of the LONG it shifts. LSHR and LUSHR list the same pops.
   */
  LSHL(121, 0, new TypeList(Kind.INT, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LSHR(123, 0, new TypeList(Kind.INT, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LSTORE(55, 1, new TypeList(Kind.LONG), TypeList.EMPTY, Operator.PLAIN, null, true),
  LSTORE_WIDE(-1, 3, new TypeList(Kind.LONG), TypeList.EMPTY, Operator.PLAIN, null, true),
  LSTORE_0(63, 0, new TypeList(Kind.LONG), TypeList.EMPTY, Operator.PLAIN, null, true),
  LSTORE_1(64, 0, new TypeList(Kind.LONG), TypeList.EMPTY, Operator.PLAIN, null, true),
  LSTORE_2(65, 0, new TypeList(Kind.LONG), TypeList.EMPTY, Operator.PLAIN, null, true),
  LSTORE_3(66, 0, new TypeList(Kind.LONG), TypeList.EMPTY, Operator.PLAIN, null, true),
  LSUB(101, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LUSHR(125, 0, new TypeList(Kind.INT, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  LXOR(131, 0, new TypeList(Kind.LONG, Kind.LONG), new TypeList(Kind.LONG), Operator.PLAIN, null, true),
  MONITORENTER(194, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  /**
   * COPY names this entry.
   */
  MONITOREXIT(195, 0, new TypeList(Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  /**
   * The three bytes are a two-byte pool index and the dimension count. The number of INTs popped
   * depends on that count, so pops are empty.
   */
  MULTIANEWARRAY(197, 3, TypeList.EMPTY, new TypeList(Kind.OBJECT), new OperandDecoder(10), null, false),
  NEW(187, 2, TypeList.EMPTY, new TypeList(Kind.OBJECT), new OperandDecoder(6), null, false),
  /**
   * The single byte is the element type code, and only the INT count is popped.
   */
  NEWARRAY(188, 1, new TypeList(Kind.INT), new TypeList(Kind.OBJECT), Operator.PLAIN, null, false),
  /**
   * START names this entry. It does nothing and cannot throw.
   */
  NOP(0, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.PLAIN, null, true),
  /**
   * POP has its own OperandDecoder, while POP2 uses Shuffle, which checks whether the top is wide.
   */
  POP(87, 0, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(7), null, true),
  POP2(88, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.stack("pop2"), null, true),
  PUTFIELD(181, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  PUTSTATIC(179, 2, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(6), null, false),
  /**
   * RET takes a one-byte local index, and RET_WIDE takes the repeated opcode and a two-byte index.
   */
  RET(169, 1, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(9), null, true),
  RET_WIDE(-1, 3, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(9), null, true),
  RETURN(177, 0, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(9), null, true),
  SALOAD(53, 0, new TypeList(Kind.INT, Kind.OBJECT), new TypeList(Kind.INT), Operator.PLAIN, null, false),
  SASTORE(86, 0, new TypeList(Kind.INT, Kind.INT, Kind.OBJECT), TypeList.EMPTY, Operator.PLAIN, null, false),
  /**
   * The two bytes form a signed short constant.
   */
  SIPUSH(17, 2, TypeList.EMPTY, new TypeList(Kind.INT), Operator.PLAIN, null, true),
  /**
   * SWAP is handled by an OperandDecoder built with argument 8, not by Shuffle.
   */
  SWAP(95, 0, TypeList.EMPTY, TypeList.EMPTY, new OperandDecoder(8), null, true),
  /**
   * Length is 0 because TABLE works out the padding and the target count itself.
   */
  TABLESWITCH(170, 0, new TypeList(Kind.INT), TypeList.EMPTY, Operator.TABLE, null, true),
  /**
   * The prefix has no fixed operands of its own; the widened form's length sits in its _WIDE
   * entry.
   */
  WIDE(196, 0, TypeList.EMPTY, TypeList.EMPTY, new OpcodeDispatcher(), null, true),
  /**
   * HEAD and TAIL have no opcode, so fromCode never returns them. TAIL pushes the one OBJECT that
   * a catch entry starts with.
   */
  HEAD(-1, 0, TypeList.EMPTY, TypeList.EMPTY, Operator.PLAIN, null, true),
  TAIL(-1, 0, TypeList.EMPTY, new TypeList(Kind.OBJECT), Operator.PLAIN, null, true);

  /**
   * The aliases are the same constants, so SKIP == GOTO holds and a switch on either one hits a
   * single case.
   */
  public static final TokenType START = NOP;
  public static final TokenType SKIP = GOTO;
  public static final TokenType LABEL = ATHROW;
  public static final TokenType COPY = MONITOREXIT;
  public static final TokenType MARK = ALOAD_WIDE;

  /**
   * Keyed by unsigned opcode and filled once in the static block.
   */
  private static final Map<Integer, TokenType> BY_CODE = new HashMap<>();

  static {
    for (TokenType t : values()) {
      // Entries with code -1 are skipped. Each real code appears only once, so no put replaces
      // another.
      if (t.code >= 0) {
        BY_CODE.put(t.code, t);
      }
    }
  }

  /**
   * The unsigned opcode byte, or -1 when no byte maps to this entry.
   */
  public final int code;
  /**
   * The number of bytes after the opcode that decode reads. It is 0 for the variable-length
   * switches as well.
   */
  public final int operandLength;
  /**
   * The stack kinds popped; empty when the operator works them out.
   */
  public final TypeList pops;
  /**
   * The stack kinds pushed; empty when the operator works them out.
   */
  public final TypeList pushes;
  /** Decodes the instruction and gives its stack effect. */
  public final Operator decoder;
  /** The same operator, as the WIDE prefix calls it. */
  public final Operator handler;
  /** The type a conversion yields; null for other instructions. */
  public final ColumnRef resultType;
  /** True when the instruction cannot throw. */
  public final boolean nonEmitting;

  TokenType(int code, int operandLength, TypeList pops, TypeList pushes, Operator decoder, ColumnRef resultType,
      boolean nonEmitting) {
    this.code = code;
    this.operandLength = operandLength;
    this.pops = pops;
    this.pushes = pushes;
    this.decoder = decoder;
    // Both fields hold the one operator object that was passed in.
    this.handler = decoder;
    this.resultType = resultType;
    this.nonEmitting = nonEmitting;
  }

  /** The entry of an opcode byte (signed or unsigned). */
  public static TokenType fromCode(int code) {
    // The mask folds a signed byte onto 0..255, so -74 & 0xff is 182, INVOKEVIRTUAL. It also means
    // -1 becomes 255 and never finds HEAD or TAIL.
    TokenType t = BY_CODE.get(code & 0xff);
    if (t == null) {
      // A byte with no entry, such as 202, fails the load rather than returning null.
      throw new app.config.LoadException("unknown opcode " + (code & 0xff));
    }
    return t;
  }

  /** An instruction of this kind with no operand bytes, at the given offset. */
  public Instruction create(byte[] data, Table pool, int offset) {
    // Jump targets stay null, pool is not used, and the operand bytes are taken as given.
    return new Instruction(this, data, null, offset);
  }

  /** The stack effect: what the operator builds from the operands and the current stack. */
  public y_2 stackEffect(byte[] data, Operand[] operands, core.history.HistoryChain stack, ExecutionContext method) {
    // For PLAIN entries this is just the table's pops and pushes; Shuffle entries read the stack
    // instead.
    return this.decoder.buildResult(this, data, operands, stack, method);
  }
}
