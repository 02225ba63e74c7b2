/*
 * Each constant ties an opcode to four kind numbers taken from the nested Kind holder. The static
 * block files the constants into OPCODES and WIDE_OPCODES by code, so a decoder can map a byte to
 * its tag. isJump, isTerminal and isFallThrough read only flowKind and pushKind. stackDelta reads
 * the two stack kinds through SLOTS. isLoad and isStore rely on declaration order, so constants
 * must not be reordered or inserted inside those runs.
 */
package analysis.frame;

/**
 * The bytecode instructions, in class-file opcode order up to BREAKPOINT (WIDE is not an
 * instruction of its own: its forms follow as the *_W constants), then the two pseudo
 * instructions that close protected regions (FIRST_ARM leaves a try block for its finally
 * handler, SECOND_ARM ends a finally handler). Each tag carries its code, operand format, flow
 * kind and stack behaviour. The three kinds are kept as ints, each the ordinal of its kind plus one
 * (0 stands for none), so callers switch on Checks.ordinalOf(kind).
 */
public enum ElementTag {
   /**
    * Opcode 0x00 takes no operand and leaves the stack alone, so its stackDelta is 0.
    */
   PLACEHOLDER(0x00, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSH0),
   /**
    * PUSHA counts one slot, so stackDelta is +1.
    */
   ACONST_NULL(0x01, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   ICONST_M1(0x02, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ICONST_0(0x03, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ICONST_1(0x04, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ICONST_2(0x05, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ICONST_3(0x06, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ICONST_4(0x07, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ICONST_5(0x08, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   /**
    * Long constants push two slots, so stackDelta is +2.
    */
   LCONST_0(0x09, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   LCONST_1(0x0A, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   FCONST_0(0x0B, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   FCONST_1(0x0C, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   FCONST_2(0x0D, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   DCONST_0(0x0E, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   DCONST_1(0x0F, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   /**
    * The one signed byte operand is pushed as an int.
    */
   BIPUSH(0x10, Kind.I1, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   /**
    * The operand here is a signed two-byte value.
    */
   SIPUSH(0x11, Kind.I2, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   /**
    * LDC has a one-byte pool index; LDC_W takes a two-byte index for the same one-slot push.
    */
   LDC(0x12, Kind.CONSTANT, Kind.NEXT, Kind.POP0, Kind.PUSH1),
   LDC_W(0x13, Kind.WIDE_CONSTANT, Kind.NEXT, Kind.POP0, Kind.PUSH1),
   /**
    * Only LDC2_W pushes two slots, for long and double constants.
    */
   LDC2_W(0x14, Kind.WIDE_CONSTANT, Kind.NEXT, Kind.POP0, Kind.PUSH2),
   /**
    * The explicit-index loads take a one-byte local index; the _0 to _3 forms below carry the
    * index in the opcode and have no operand.
    */
   ILOAD(0x15, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   LLOAD(0x16, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   FLOAD(0x17, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   DLOAD(0x18, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   ALOAD(0x19, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   ILOAD_0(0x1A, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ILOAD_1(0x1B, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ILOAD_2(0x1C, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   ILOAD_3(0x1D, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   LLOAD_0(0x1E, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   LLOAD_1(0x1F, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   LLOAD_2(0x20, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   LLOAD_3(0x21, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   FLOAD_0(0x22, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   FLOAD_1(0x23, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   FLOAD_2(0x24, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   FLOAD_3(0x25, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   DLOAD_0(0x26, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   DLOAD_1(0x27, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   DLOAD_2(0x28, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   DLOAD_3(0x29, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   ALOAD_0(0x2A, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   ALOAD_1(0x2B, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   ALOAD_2(0x2C, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   ALOAD_3(0x2D, Kind.NONE, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   /**
    * Array loads pop an array reference and an int index, two slots: IALOAD then pushes one slot
    * (-1), and LALOAD pushes two (0).
    */
   IALOAD(0x2E, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHI),
   LALOAD(0x2F, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHI8),
   FALOAD(0x30, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHR4),
   DALOAD(0x31, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHR8),
   AALOAD(0x32, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHA),
   BALOAD(0x33, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHI),
   CALOAD(0x34, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHI),
   SALOAD(0x35, Kind.NONE, Kind.NEXT, Kind.POPA_POPI, Kind.PUSHI),
   /**
    * Stores mirror the loads: LSTORE pops POPI8, two slots, so its stackDelta is -2.
    */
   ISTORE(0x36, Kind.LOCAL, Kind.NEXT, Kind.POPI, Kind.PUSH0),
   LSTORE(0x37, Kind.LOCAL, Kind.NEXT, Kind.POPI8, Kind.PUSH0),
   FSTORE(0x38, Kind.LOCAL, Kind.NEXT, Kind.POPR4, Kind.PUSH0),
   DSTORE(0x39, Kind.LOCAL, Kind.NEXT, Kind.POPR8, Kind.PUSH0),
   ASTORE(0x3A, Kind.LOCAL, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   ISTORE_0(0x3B, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSH0),
   ISTORE_1(0x3C, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSH0),
   ISTORE_2(0x3D, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSH0),
   ISTORE_3(0x3E, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSH0),
   LSTORE_0(0x3F, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSH0),
   LSTORE_1(0x40, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSH0),
   LSTORE_2(0x41, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSH0),
   LSTORE_3(0x42, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSH0),
   FSTORE_0(0x43, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSH0),
   FSTORE_1(0x44, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSH0),
   FSTORE_2(0x45, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSH0),
   FSTORE_3(0x46, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSH0),
   DSTORE_0(0x47, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSH0),
   DSTORE_1(0x48, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSH0),
   DSTORE_2(0x49, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSH0),
   DSTORE_3(0x4A, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSH0),
   ASTORE_0(0x4B, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   ASTORE_1(0x4C, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   ASTORE_2(0x4D, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   ASTORE_3(0x4E, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   /**
    * Array stores pop reference, index and value: IASTORE gives -3, LASTORE and DASTORE give -4.
    */
   IASTORE(0x4F, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPI, Kind.PUSH0),
   LASTORE(0x50, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPI8, Kind.PUSH0),
   FASTORE(0x51, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPR4, Kind.PUSH0),
   DASTORE(0x52, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPR8, Kind.PUSH0),
   AASTORE(0x53, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPA, Kind.PUSH0),
   BASTORE(0x54, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPI, Kind.PUSH0),
   CASTORE(0x55, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPI, Kind.PUSH0),
   SASTORE(0x56, Kind.NONE, Kind.NEXT, Kind.POPA_POPI_POPI, Kind.PUSH0),
   /**
    * POP2 drops two slots: either one long or double, or two one-slot values.
    */
   POP(0x57, Kind.NONE, Kind.NEXT, Kind.POP1, Kind.PUSH0),
   POP2(0x58, Kind.NONE, Kind.NEXT, Kind.POP2, Kind.PUSH0),
   /**
    * The DUP family counts slots, not values: DUP +1, DUP_X1 +1 (pops 2, pushes 3), DUP2 +2,
    * DUP2_X2 +2 (pops 4, pushes 6).
    */
   DUP(0x59, Kind.NONE, Kind.NEXT, Kind.POP1, Kind.PUSH1_PUSH1),
   DUP_X1(0x5A, Kind.NONE, Kind.NEXT, Kind.POP1_POP1, Kind.PUSH1_PUSH1_PUSH1),
   DUP_X2(0x5B, Kind.NONE, Kind.NEXT, Kind.POP1_POP2, Kind.PUSH1_PUSH2_PUSH1),
   DUP2(0x5C, Kind.NONE, Kind.NEXT, Kind.POP2, Kind.PUSH2_PUSH2),
   DUP2_X1(0x5D, Kind.NONE, Kind.NEXT, Kind.POP2_POP1, Kind.PUSH2_PUSH1_PUSH2),
   DUP2_X2(0x5E, Kind.NONE, Kind.NEXT, Kind.POP2_POP2, Kind.PUSH2_PUSH2_PUSH2),
   /**
    * SWAP pops and pushes two slots, so its stackDelta is 0.
    */
   SWAP(0x5F, Kind.NONE, Kind.NEXT, Kind.POP1_POP1, Kind.PUSH1_PUSH1),
   /**
    * Two-operand arithmetic: IADD pops 2 slots and pushes 1, giving -1; LADD pops 4 and pushes 2,
    * giving -2.
    */
   IADD(0x60, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LADD(0x61, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   FADD(0x62, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHR4),
   DADD(0x63, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHR8),
   ISUB(0x64, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LSUB(0x65, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   FSUB(0x66, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHR4),
   DSUB(0x67, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHR8),
   IMUL(0x68, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LMUL(0x69, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   FMUL(0x6A, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHR4),
   DMUL(0x6B, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHR8),
   IDIV(0x6C, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LDIV(0x6D, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   FDIV(0x6E, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHR4),
   DDIV(0x6F, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHR8),
   IREM(0x70, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LREM(0x71, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   FREM(0x72, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHR4),
   DREM(0x73, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHR8),
   /**
    * Negation pops and pushes the same width, so its stackDelta is 0.
    */
   INEG(0x74, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHI),
   LNEG(0x75, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSHI8),
   FNEG(0x76, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSHR4),
   DNEG(0x77, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSHR8),
   ISHL(0x78, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   /**
    * Long shifts pop a long and an int count, three slots, and push two, giving -1.
    */
   LSHL(0x79, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI, Kind.PUSHI8),
   ISHR(0x7A, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LSHR(0x7B, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI, Kind.PUSHI8),
   IUSHR(0x7C, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LUSHR(0x7D, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI, Kind.PUSHI8),
   IAND(0x7E, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LAND(0x7F, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   IOR(0x80, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LOR(0x81, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   IXOR(0x82, Kind.NONE, Kind.NEXT, Kind.POPI_POPI, Kind.PUSHI),
   LXOR(0x83, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI8),
   /**
    * IINC has a local index byte and a signed increment byte and does not touch the stack; IINC_W
    * widens both.
    */
   IINC(0x84, Kind.LOCAL_I1, Kind.NEXT, Kind.POP0, Kind.PUSH0),
   /**
    * Conversions change width: I2L gives +1, L2I -1, and I2B and its kin 0.
    */
   I2L(0x85, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHI8),
   I2F(0x86, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHR4),
   I2D(0x87, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHR8),
   L2I(0x88, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSHI),
   L2F(0x89, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSHR4),
   L2D(0x8A, Kind.NONE, Kind.NEXT, Kind.POPI8, Kind.PUSHR8),
   F2I(0x8B, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSHI),
   F2L(0x8C, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSHI8),
   F2D(0x8D, Kind.NONE, Kind.NEXT, Kind.POPR4, Kind.PUSHR8),
   D2I(0x8E, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSHI),
   D2L(0x8F, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSHI8),
   D2F(0x90, Kind.NONE, Kind.NEXT, Kind.POPR8, Kind.PUSHR4),
   I2B(0x91, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHI),
   I2C(0x92, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHI),
   I2S(0x93, Kind.NONE, Kind.NEXT, Kind.POPI, Kind.PUSHI),
   /**
    * LCMP pops two longs, four slots, and pushes one int, giving -3.
    */
   LCMP(0x94, Kind.NONE, Kind.NEXT, Kind.POPI8_POPI8, Kind.PUSHI),
   FCMPL(0x95, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHI),
   FCMPG(0x96, Kind.NONE, Kind.NEXT, Kind.POPR4_POPR4, Kind.PUSHI),
   DCMPL(0x97, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHI),
   DCMPG(0x98, Kind.NONE, Kind.NEXT, Kind.POPR8_POPR8, Kind.PUSHI),
   /**
    * Conditional branches carry a two-byte target offset; the IFEQ group pops one int (-1) and the
    * IF_ICMP group two (-2).
    */
   IFEQ(0x99, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   IFNE(0x9A, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   IFLT(0x9B, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   IFGE(0x9C, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   IFGT(0x9D, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   IFLE(0x9E, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   IF_ICMPEQ(0x9F, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI_POPI, Kind.PUSH0),
   IF_ICMPNE(0xA0, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI_POPI, Kind.PUSH0),
   IF_ICMPLT(0xA1, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI_POPI, Kind.PUSH0),
   IF_ICMPGE(0xA2, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI_POPI, Kind.PUSH0),
   IF_ICMPGT(0xA3, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI_POPI, Kind.PUSH0),
   IF_ICMPLE(0xA4, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPI_POPI, Kind.PUSH0),
   IF_ACMPEQ(0xA5, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPA_POPA, Kind.PUSH0),
   IF_ACMPNE(0xA6, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPA_POPA, Kind.PUSH0),
   /**
    * GOTO is a BRANCH that pushes no address, so isJump is true and control does not fall through.
    */
   GOTO(0xA7, Kind.BRANCH_TARGET, Kind.BRANCH, Kind.POP0, Kind.PUSH0),
   /**
    * JSR is also a BRANCH, but PUSH_ADDRESS makes isJump false, so the instruction after it still
    * counts as reachable; its stackDelta is +1.
    */
   JSR(0xA8, Kind.BRANCH_TARGET, Kind.BRANCH, Kind.POP0, Kind.PUSH_ADDRESS),
   /**
    * RET names a local as its operand, and as a plain BRANCH it counts as a jump.
    */
   RET(0xA9, Kind.LOCAL, Kind.BRANCH, Kind.POP0, Kind.PUSH0),
   /**
    * Switches are conditional branches on one int key: they end a block, yet isFallThrough still
    * reports true.
    */
   TABLESWITCH(0xAA, Kind.SWITCH, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   LOOKUPSWITCH(0xAB, Kind.SWITCH, Kind.CONDITIONAL_BRANCH, Kind.POPI, Kind.PUSH0),
   /**
    * Returns end a block and never fall through; LRETURN pops two slots.
    */
   IRETURN(0xAC, Kind.NONE, Kind.RETURN, Kind.POPI, Kind.PUSH0),
   LRETURN(0xAD, Kind.NONE, Kind.RETURN, Kind.POPI8, Kind.PUSH0),
   FRETURN(0xAE, Kind.NONE, Kind.RETURN, Kind.POPR4, Kind.PUSH0),
   DRETURN(0xAF, Kind.NONE, Kind.RETURN, Kind.POPR8, Kind.PUSH0),
   ARETURN(0xB0, Kind.NONE, Kind.RETURN, Kind.POPA, Kind.PUSH0),
   RETURN(0xB1, Kind.NONE, Kind.RETURN, Kind.POP0, Kind.PUSH0),
   /**
    * Field instructions take a two-byte field reference; GETFIELD pops the object reference,
    * PUTFIELD pops the reference and the value.
    */
   GETSTATIC(0xB2, Kind.FIELD_REFERENCE, Kind.NEXT, Kind.POP0, Kind.PUSH1),
   PUTSTATIC(0xB3, Kind.FIELD_REFERENCE, Kind.NEXT, Kind.POP1, Kind.PUSH0),
   GETFIELD(0xB4, Kind.FIELD_REFERENCE, Kind.NEXT, Kind.POPA, Kind.PUSH1),
   PUTFIELD(0xB5, Kind.FIELD_REFERENCE, Kind.NEXT, Kind.POP1_POPA, Kind.PUSH0),
   /**
    * Calls use VAR_POP and VAR_PUSH, which count 0 slots, so stackDelta is 0 and the real change
    * has to come from the method descriptor.
    */
   INVOKEVIRTUAL(0xB6, Kind.METHOD_REFERENCE, Kind.CALL, Kind.VAR_POP, Kind.VAR_PUSH),
   INVOKESPECIAL(0xB7, Kind.METHOD_REFERENCE, Kind.CALL, Kind.VAR_POP, Kind.VAR_PUSH),
   INVOKESTATIC(0xB8, Kind.METHOD_REFERENCE, Kind.CALL, Kind.VAR_POP, Kind.VAR_PUSH),
   INVOKEINTERFACE(0xB9, Kind.METHOD_REFERENCE, Kind.CALL, Kind.VAR_POP, Kind.VAR_PUSH),
   /**
    * INVOKEDYNAMIC has its own format, DYNAMIC_CALL_SITE, which names a call-site entry.
    */
   INVOKEDYNAMIC(0xBA, Kind.DYNAMIC_CALL_SITE, Kind.CALL, Kind.VAR_POP, Kind.VAR_PUSH),
   NEW(0xBB, Kind.TYPE_REFERENCE, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   /**
    * NEWARRAY's operand is a one-byte primitive type code, not a pool index.
    */
   NEWARRAY(0xBC, Kind.PRIMITIVE_TYPE_CODE, Kind.NEXT, Kind.POPI, Kind.PUSHA),
   ANEWARRAY(0xBD, Kind.TYPE_REFERENCE, Kind.NEXT, Kind.POPI, Kind.PUSHA),
   ARRAYLENGTH(0xBE, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSHI),
   /**
    * ATHROW is a THROW: it ends a block and never falls through; its VAR_POP gives stackDelta 0.
    */
   ATHROW(0xBF, Kind.NONE, Kind.THROW, Kind.VAR_POP, Kind.PUSH0),
   CHECKCAST(0xC0, Kind.TYPE_REFERENCE, Kind.NEXT, Kind.POPA, Kind.PUSHA),
   INSTANCEOF(0xC1, Kind.TYPE_REFERENCE, Kind.NEXT, Kind.POPA, Kind.PUSHI),
   MONITORENTER(0xC2, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   MONITOREXIT(0xC3, Kind.NONE, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   /**
    * Code 0xC4 is the WIDE prefix and has no constant, so OPCODES[0xC4] stays null.
    * MULTIANEWARRAY's VAR_POP counts 0, so its stackDelta is +1, from the pushed reference alone.
    */
   MULTIANEWARRAY(0xC5, Kind.TYPE_REFERENCE_U1, Kind.NEXT, Kind.VAR_POP, Kind.PUSHA),
   IFNULL(0xC6, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPA, Kind.PUSH0),
   IFNONNULL(0xC7, Kind.BRANCH_TARGET, Kind.CONDITIONAL_BRANCH, Kind.POPA, Kind.PUSH0),
   /**
    * Wide jumps take a four-byte offset; GOTO_W and JSR_W answer every query the way GOTO and JSR
    * do.
    */
   GOTO_W(0xC8, Kind.BRANCH_TARGET_WIDE, Kind.BRANCH, Kind.POP0, Kind.PUSH0),
   JSR_W(0xC9, Kind.BRANCH_TARGET_WIDE, Kind.BRANCH, Kind.POP0, Kind.PUSH_ADDRESS),
   /**
    * BREAKPOINT has its own flow kind and is neither a branch nor an exit, so it falls through.
    */
   BREAKPOINT(0xCA, Kind.NONE, Kind.BREAKPOINT, Kind.POP0, Kind.PUSH0),
   /**
    * WIDE forms put 0xC4 in the high byte and the wrapped opcode in the low byte, as in 0xC415 for
    * ILOAD; their local index is two bytes.
    */
   ILOAD_W(0xC415, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHI),
   LLOAD_W(0xC416, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHI8),
   FLOAD_W(0xC417, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHR4),
   DLOAD_W(0xC418, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHR8),
   ALOAD_W(0xC419, Kind.LOCAL, Kind.NEXT, Kind.POP0, Kind.PUSHA),
   ISTORE_W(0xC436, Kind.LOCAL, Kind.NEXT, Kind.POPI, Kind.PUSH0),
   LSTORE_W(0xC437, Kind.LOCAL, Kind.NEXT, Kind.POPI8, Kind.PUSH0),
   FSTORE_W(0xC438, Kind.LOCAL, Kind.NEXT, Kind.POPR4, Kind.PUSH0),
   DSTORE_W(0xC439, Kind.LOCAL, Kind.NEXT, Kind.POPR8, Kind.PUSH0),
   ASTORE_W(0xC43A, Kind.LOCAL, Kind.NEXT, Kind.POPA, Kind.PUSH0),
   IINC_W(0xC484, Kind.LOCAL_I2, Kind.NEXT, Kind.POP0, Kind.PUSH0),
   /**
    * RET_W counts as a jump, the same as RET.
    */
   RET_W(0xC4A9, Kind.LOCAL, Kind.BRANCH, Kind.POP0, Kind.PUSH0),
   /**
    * Negative codes are not real opcodes, so neither table maps a byte to these two; as BRANCH
    * kinds that push no address they count as jumps.
    */
   FIRST_ARM(-1, Kind.NONE, Kind.BRANCH, Kind.POP0, Kind.PUSH0),
   SECOND_ARM(-2, Kind.NONE, Kind.BRANCH, Kind.POP0, Kind.PUSH0);

   /** The kind numbers: each the ordinal of its kind plus one. */
   static final class Kind {
      // operand formats
      static final int NONE = 1;
      /**
       * NEWARRAY's one-byte element type code.
       */
      static final int PRIMITIVE_TYPE_CODE = 2;
      /**
       * A two-byte class pool index.
       */
      static final int TYPE_REFERENCE = 3;
      /**
       * A two-byte class index followed by a one-byte dimension count.
       */
      static final int TYPE_REFERENCE_U1 = 4;
      /**
       * A two-byte pool index, followed by two zero bytes in the instruction.
       */
      static final int DYNAMIC_CALL_SITE = 5;
      /**
       * A two-byte method reference index; INVOKEINTERFACE shares this format, although its
       * instruction adds a count byte and a zero byte.
       */
      static final int METHOD_REFERENCE = 6;
      static final int FIELD_REFERENCE = 7;
      /**
       * Signed offsets from the branch opcode: two bytes here, and four for BRANCH_TARGET_WIDE.
       */
      static final int BRANCH_TARGET = 8;
      static final int BRANCH_TARGET_WIDE = 9;
      /**
       * I1 and I2 are signed immediates of one and two bytes.
       */
      static final int I1 = 10;
      static final int I2 = 11;
      static final int I8 = 12;
      /**
       * CONSTANT is a one-byte pool index and WIDE_CONSTANT a two-byte one.
       */
      static final int CONSTANT = 13;
      static final int WIDE_CONSTANT = 14;
      /**
       * Padded to a four-byte boundary, then a default offset followed by the jump table or the
       * key pairs.
       */
      static final int SWITCH = 15;
      /**
       * One byte normally and two behind WIDE; both forms share this kind.
       */
      static final int LOCAL = 16;
      /**
       * IINC's operands are a local index and then a signed increment, one byte each here and two
       * bytes each for LOCAL_I2.
       */
      static final int LOCAL_I1 = 17;
      static final int LOCAL_I2 = 18;

      // flow kinds
      static final int BRANCH = 1;
      /**
       * BREAKPOINT, CALL, META and NEXT are all counted as falling through by isJump.
       */
      static final int BREAKPOINT = 2;
      static final int CALL = 3;
      static final int CONDITIONAL_BRANCH = 4;
      static final int META = 5;
      static final int RETURN = 6;
      static final int NEXT = 7;
      static final int THROW = 8;

      // stack behaviours: pops, then pushes; VAR_POP and VAR_PUSH depend on the operand
      static final int POP0 = 1;
      /**
       * Pop kinds run from 1 to 25 and push kinds from 26 to 42, so both index the single SLOTS
       * table as kind - 1 without overlap.
       */
      static final int POP1 = 2;
      static final int POP2 = 3;
      static final int POP1_POP1 = 4;
      static final int POP1_POP2 = 5;
      static final int POP1_POPA = 6;
      static final int POP2_POP1 = 7;
      static final int POP2_POP2 = 8;
      static final int POPA = 9;
      static final int POPA_POPA = 10;
      static final int POPI = 11;
      static final int POPI_POPI = 12;
      static final int POPR4 = 13;
      static final int POPR4_POPR4 = 14;
      static final int POPI8_POPI = 15;
      static final int POPI8_POPI8 = 16;
      static final int POPI8 = 17;
      static final int POPR8_POPR8 = 18;
      static final int POPR8 = 19;
      static final int POPA_POPI_POPI = 20;
      static final int POPA_POPI_POPI8 = 21;
      static final int POPA_POPI_POPR4 = 22;
      static final int POPA_POPI_POPR8 = 23;
      static final int POPA_POPI_POPA = 24;
      static final int POPA_POPI = 25;
      static final int PUSH0 = 26;
      static final int PUSH1 = 27;
      static final int PUSH1_PUSH1 = 28;
      static final int PUSH1_PUSH1_PUSH1 = 29;
      static final int PUSH1_PUSH2_PUSH1 = 30;
      static final int PUSH2 = 31;
      static final int PUSH2_PUSH2 = 32;
      static final int PUSH2_PUSH1_PUSH2 = 33;
      static final int PUSH2_PUSH2_PUSH2 = 34;
      static final int PUSHI = 35;
      static final int PUSHI8 = 36;
      static final int PUSHR4 = 37;
      static final int PUSHR8 = 38;
      static final int PUSHA = 39;
      static final int PUSH_ADDRESS = 40;
      /**
       * Both count 0 slots in SLOTS, because the real count depends on the operand.
       */
      static final int VAR_POP = 41;
      static final int VAR_PUSH = 42;
   }

   /** Stack slots taken or given by each stack behaviour, by ordinal. */
   private static final int[] SLOTS = {0, 1, 2, 2, 3, 2, 3, 4, 1, 2, 1, 2, 1, 2, 3, 4, 2, 4, 2, 3, 4, 3, 4, 3, 2, 0, 1, 2, 3, 4, 2, 4, 5, 6, 1, 2, 1, 2, 1, 1, 0, 0};

   /** The tags of the one-byte opcodes, indexed by opcode. */
   public static final ElementTag[] OPCODES = new ElementTag[256];
   /** The WIDE forms, indexed by the opcode that follows the WIDE prefix. */
   public static final ElementTag[] WIDE_OPCODES = new ElementTag[256];

   static {
      for (ElementTag tag : values()) {
         // One-byte codes fill OPCODES; codes with no tag, such as 0xC4 and 0xCB to 0xFF, stay
         // null.
         if (tag.code >= 0 && tag.code <= 0xFF) {
            OPCODES[tag.code] = tag;
         } else if ((tag.code & 0xFF00) == 0xC400) {
            WIDE_OPCODES[tag.code & 0xFF] = tag;
         }
      }
   }

   public final int code;
   public final int format;
   public final int flowKind;
   public final int popKind;
   public final int pushKind;

   ElementTag(int code, int format, int flowKind, int popKind, int pushKind) {
      this.code = code;
      this.format = format;
      this.flowKind = flowKind;
      this.popKind = popKind;
      this.pushKind = pushKind;
   }

   /** A form behind the WIDE prefix. */
   public boolean isWide() {
      // Negative codes give 0xFF00 here, so FIRST_ARM and SECOND_ARM are not wide.
      return (this.code & 0xFF00) == 0xC400;
   }

   /** Bytes taken by the opcode itself: two for a WIDE form. */
   public int getBaseSize() {
      // Counts the WIDE prefix byte plus the opcode; operand bytes are not included.
      return isWide() ? 2 : 1;
   }

   public boolean isLoad() {
      int o = ordinal();
      // Relies on declaration order: the run ILOAD..ALOAD_3 holds the five explicit-index loads
      // and their _0.._3 forms and stops before IALOAD, so array loads do not count as loads here.
      return o >= ILOAD.ordinal() && o <= ALOAD_3.ordinal() || o >= ILOAD_W.ordinal() && o <= ALOAD_W.ordinal();
   }

   public boolean isStore() {
      int o = ordinal();
      // The same holds for stores: ISTORE..ASTORE_3 ends before IASTORE, and IINC is in neither
      // run.
      return o >= ISTORE.ordinal() && o <= ASTORE_3.ordinal() || o >= ISTORE_W.ordinal() && o <= ASTORE_W.ordinal();
   }

   /** Stack slots pushed less stack slots popped; 0 where the operand decides. */
   public int stackDelta() {
      // Kinds are 1-based, hence the -1: IADD gives SLOTS[34] - SLOTS[11] = 1 - 2 = -1, and DUP
      // gives 2 - 1 = +1.
      return SLOTS[this.pushKind - 1] - SLOTS[this.popKind - 1];
   }

   public boolean isConditional() {
      return this.flowKind == Kind.CONDITIONAL_BRANCH;
   }

   /** A jump of either kind: it names another instruction to go to. */
   public boolean isBranch() {
      // Also covers switches and JSR, since they carry a target.
      return this.flowKind == Kind.BRANCH || this.flowKind == Kind.CONDITIONAL_BRANCH;
   }

   /** Control never goes on to the next instruction (a subroutine call comes back to it). */
   public boolean isJump() {
      // JSR and JSR_W are excluded through pushesReturnAddress because control comes back after
      // them.
      return this.flowKind == Kind.BRANCH && !pushesReturnAddress() || this.flowKind == Kind.RETURN || this.flowKind == Kind.THROW;
   }

   /** The last instruction of a basic block. */
   public boolean isTerminal() {
      // Unlike isJump, this counts conditional branches and JSR, so IFEQ ends a block yet still
      // falls through.
      return isBranch() || this.flowKind == Kind.RETURN || this.flowKind == Kind.THROW;
   }

   /** Control can go on to the next instruction, also after a subroutine call. */
   public boolean isFallThrough() {
      return !isJump();
   }

   public boolean isExit() {
      return this.flowKind == Kind.RETURN;
   }

   /** JSR and JSR_W push the address of the next instruction. */
   public boolean pushesReturnAddress() {
      return this.pushKind == Kind.PUSH_ADDRESS;
   }
}
