/*
 * Static helpers that scan one node's slice of method bytecode, the bytes from node.length up to
 * node.end, taken from an attribute body of the node's ClassFile. computeStackDepth and
 * stackDepthOf give the net operand-stack change over that slice. computeMinStack gives the lowest
 * depth reached, relative to the start. firstOpcode follows forward branches and returns the
 * opcode of the last instruction visited. For invoke instructions the scanners fetch a method
 * descriptor through the constant pool and use getArgumentCount to know how many values are
 * popped; the only shared state is the read-only encodedChars table used to build attribute names.
 */
package app.frames;

import app.model9.Response;
import classfile.ClassFile;
import app.location.TaggedNode;
import app.model3.Node;
import app.value.PairValue;
import app.value.RangeValue;

/**
 * Has no instance state; each method works only on its arguments and the static table below.
 */
public class StackAnalyzer {
    /**
     * Three 4-element slices, [0,4), [4,8) and [8,12), each XOR-decoded with its own key by a
     * different caller to name the attribute whose body holds the bytecode.
     */
    private static short[] encodedChars = {9127, 9099, 9088, 9089, 1252, 1224, 1219, 1218, 7518, 7538, 7545, 7544};

    // Net change of the operand stack (one entry per value) over the bytecode
    // from node.length up to node.end.
    public static int computeStackDepth(TaggedNode taggedNode, byte[] codeBytes, Node node) {
        // node.length is used as the start offset, not as a size; an empty or inverted range skips
        // the loop and returns 0. sp counts values rather than slots, so long and double values
        // count as one entry.
        int p = node.length;
        int end = node.end;
        int sp = 0;
        for (; p < end; p++) {
            int raw = codeBytes[p] & 0xFF;                 // unsigned opcode byte
            // Every case moves p past its own operand bytes so that the loop's p++ lands on the
            // next opcode; a wrong skip would make later operand bytes be read as opcodes.
            switch (raw) {
                // Constants, loads with an implicit local index, and dup, dup_x1 and dup_x2 each
                // leave one more value on the stack.
                case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
                case 9: case 10: case 11: case 12: case 13: case 14: case 15:
                case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
                case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41:
                case 42: case 43: case 44: case 45:
                case 89: case 90: case 91:
                    sp++;
                    break;

                // bipush, ldc and the one-byte-index loads skip one operand byte and push one
                // value.
                case 16: case 18:
                case 21: case 22: case 23: case 24: case 25:
                    p++;
                    sp++;
                    break;

                // sipush, ldc_w, ldc2_w, jsr, getstatic and new carry two operand bytes and push
                // one value.
                case 17: case 19: case 20:
                case 168: case 178: case 187:
                    p += 2;
                    sp++;
                    break;

                // Net loss of one: array loads (pop two, push one), implicit-index stores, pop,
                // binary arithmetic, shifts and bitwise ops, the compare opcodes, value returns
                // and the monitor opcodes.
                case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53:
                case 59: case 60: case 61: case 62: case 63: case 64: case 65: case 66:
                case 67: case 68: case 69: case 70: case 71: case 72: case 73: case 74:
                case 75: case 76: case 77: case 78:
                case 87:
                case 96: case 97: case 98: case 99: case 100: case 101: case 102: case 103:
                case 104: case 105: case 106: case 107: case 108: case 109: case 110: case 111:
                case 112: case 113: case 114: case 115:
                case 120: case 121: case 122: case 123: case 124: case 125: case 126: case 127:
                case 128: case 129: case 130: case 131:
                case 148: case 149: case 150: case 151: case 152:
                case 172: case 173: case 174: case 175: case 176:
                case 194: case 195:
                    sp--;
                    break;

                case 54: case 55: case 56: case 57: case 58:
                    p++;
                    sp--;
                    break;

                // Array stores pop the array reference, the index and the value.
                case 79: case 80: case 81: case 82: case 83: case 84: case 85: case 86:
                    sp -= 3;
                    break;

                case 88:
                    sp -= 2;
                    break;

                // The dup2 family is counted as two extra entries.
                case 92: case 93: case 94:
                    sp += 2;
                    break;

                // iinc, goto, getfield, anewarray, checkcast and instanceof have two operand bytes
                // and no net change here.
                case 132: case 167: case 180: case 189: case 192: case 193:
                    p += 2;
                    break;

                case 153: case 154: case 155: case 156: case 157: case 158:
                case 179: case 198: case 199:
                    p += 2;
                    sp--;
                    break;

                case 159: case 160: case 161: case 162: case 163: case 164: case 165: case 166:
                case 181:
                    p += 2;
                    sp -= 2;
                    break;

                // ret and newarray have one operand byte; newarray pops a count and pushes an
                // array, so it nets zero.
                case 169: case 188:
                    p++;
                    break;

                case 170: { // tableswitch: padding, default, low, high, then (high - low + 1) offsets
                    // Example: opcode at 10 gives p = 14, 14 & 0xFFFC = 12 is the aligned default,
                    // so lowPos = 16 and high sits at 20..23.
                    p += 4;
                    int lowPos = (p & 0xFFFC) + 4;
                    int low = (codeBytes[lowPos] & 0xFF) << 24 | (codeBytes[lowPos + 1] & 0xFF) << 16
                            | (codeBytes[lowPos + 2] & 0xFF) << 8 | codeBytes[lowPos + 3] & 0xFF;
                    int high = (codeBytes[lowPos + 4] & 0xFF) << 24 | (codeBytes[lowPos + 5] & 0xFF) << 16
                            | (codeBytes[lowPos + 6] & 0xFF) << 8 | codeBytes[lowPos + 7] & 0xFF;
                    // The -1 offsets the loop's p++. With low = 0 and high = 2 from the example, 3
                    // offsets fill 24..35 and p = 35, so the next opcode read is at 36.
                    p = (high - low + 1) * 4 - 1 + (lowPos + 8);
                    sp--;  // pop the index value
                    break;
                }

                case 171: { // lookupswitch: padding, default, pair count, then 8-byte pairs
                    p += 4;
                    int countPos = (p & 0xFFFC) + 4;
                    int pairCount = (codeBytes[countPos] & 0xFF) << 24 | (codeBytes[countPos + 1] & 0xFF) << 16
                            | (codeBytes[countPos + 2] & 0xFF) << 8 | codeBytes[countPos + 3] & 0xFF;
                    // Pairs start at countPos + 4 and take 8 bytes each; the -1 again leaves room
                    // for the loop's p++.
                    p = pairCount * 8 - 1 + (countPos + 4);
                    sp--;  // pop the key value
                    break;
                }

                case 182: case 183: // invokevirtual, invokespecial — pop N args + 1 objectref, push return value
                    p++;
                    // The two operand bytes form an unsigned big-endian constant pool index.
                    int idx1 = (codeBytes[p] & 0xFF) << 8;
                    p++;
                    int idx2 = codeBytes[p] & 0xFF;
                    // Resolve the method descriptor through the constant pool
                    String methodRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(idx1 | idx2)).end)).second);
                    // The index entry is a RangeValue whose end is a second index; that entry is a
                    // PairValue whose second goes to getNameOf, which gives the descriptor. The
                    // extra 1 is the receiver, and a descriptor ending in 'V' pushes nothing.
                    sp -= (getArgumentCount(methodRef) + 1);
                    if (methodRef.charAt(methodRef.length() - 1) != 'V') {
                        sp++;
                    }
                    break;

                case 184: // invokestatic — pop N args (no objectref), push return value
                    p++;
                    int si1 = (codeBytes[p] & 0xFF) << 8;
                    p++;
                    int si2 = codeBytes[p] & 0xFF;
                    String staticRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(si1 | si2)).end)).second);
                    // invokestatic has no receiver, so only the arguments are popped.
                    sp -= getArgumentCount(staticRef);
                    if (staticRef.charAt(staticRef.length() - 1) != 'V') {
                        sp++;
                    }
                    break;

                case 185: // invokeinterface — pop N args + 1 objectref, push return value, 2 extra bytes
                    p++;
                    int ii1 = (codeBytes[p] & 0xFF) << 8;
                    int ii0 = p + 1;
                    int ii2 = codeBytes[ii0] & 0xFF;
                    String interfaceRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(ii1 | ii2)).end)).second);
                    // With the opcode at x, ii0 is x + 2 and p becomes x + 4, so the loop's p++
                    // reaches the next instruction at x + 5.
                    sp -= (getArgumentCount(interfaceRef) + 1);
                    // Skip past the 2 trailing bytes (count byte + zero byte)
                    p = ii0 + 2;
                    if (interfaceRef.charAt(interfaceRef.length() - 1) != 'V') {
                        sp++;
                    }
                    break;

                case 186: // invokedynamic — pop N args, push return value, 2 extra bytes
                    p++;
                    int id1 = (codeBytes[p] & 0xFF) << 8;
                    int id0 = p + 1;
                    int id2 = codeBytes[id0] & 0xFF;
                    String dynamicRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(id1 | id2)).end)).second);
                    // Like invokestatic, no receiver is popped; the same two-step lookup supplies
                    // the descriptor.
                    sp -= getArgumentCount(dynamicRef);
                    // Skip 2 reserved bytes (0,0)
                    p = id0 + 2;
                    if (dynamicRef.charAt(dynamicRef.length() - 1) != 'V') {
                        sp++;
                    }
                    break;

                case 196: { // wide — modifies the next instruction's operand width
                    p++;
                    // widened is the opcode whose local index is made two bytes wide.
                    int widened = codeBytes[p] & 0xFF;
                    if (widened == 132) {  // wide iinc
                        // Wide iinc has a 2-byte index and a 2-byte constant: p ends at x + 5 and
                        // the loop moves to x + 6.
                        p += 4;
                        break;
                    }
                    // Other wide forms have a 2-byte index, so the instruction is 4 bytes; wide
                    // loads push, wide stores pop, and wide ret leaves sp alone.
                    p += 2;
                    if (widened >= 21 && widened <= 25) {
                        sp++;
                    } else if (widened >= 54 && widened <= 58) {
                        sp--;
                    }
                    break;
                }

                case 197: // multianewarray — pops dimensions count, pushes 1 array ref
                    p += 3;  // skip 2-byte index + 1-byte dimensions
                    // Example: with 2 dimensions sp loses 2 counts and gains the array reference,
                    // a net change of -1.
                    sp = sp - (codeBytes[p] & 0xFF) + 1;
                    break;

                // jsr_w pushes a return address and then shares goto_w's 4-byte operand skip.
                case 201:
                    sp++;
                    // fall through
                case 200:
                    p += 4;
                    break;

                // Any opcode not listed, such as nop, swap, the negations and conversions, return
                // or arraylength, is treated as one byte with no stack effect.
                default:  // no stack change
                    break;
            }
        }
        // A negative result means the slice consumes values that were on the stack before it
        // began.
        return sp;
    }

    /**
     * Looks up the ClassFile through node.group.group and passes its constant pool and the body of
     * the attribute named by decryptString(0, 4, 9188) to computeStackDepth.
     */
    public static int stackDepthOf(Node node) {
        ClassFile classFile = node.group.group;
        return computeStackDepth(classFile.constants, ((Response) classFile.getAttribute(decryptString(0, 4, 9188))).body, node);
    }

    // Walks the bytecode from node.length up to node.end, following forward
    // branches, and returns the opcode of the last instruction reached.
    public static int firstOpcode(Node node) {
        // The code bytes come from the attribute named by decryptString(4, 8, 1191) on the node's
        // ClassFile.
        byte[] codeBytes = ((Response) node.group.group.getAttribute(decryptString(4, 8, 1191))).body;
        int count = node.length;
        int end = node.end;
        // An empty or inverted range returns 0 without reading any byte.
        if (count >= end) {
            return 0;
        }
        // current always holds the start of the latest instruction visited inside the range.
        int current = count;
        int next;
        // There is no increment here: each case sets next to the following instruction's start or
        // to a branch target.
        for (; count < end; count = next) {
            int raw = codeBytes[count] & 0xFF;
            switch (raw) {
                case 16: case 18:
                case 21: case 22: case 23: case 24: case 25:
                case 54: case 55: case 56: case 57: case 58:
                case 169: case 188:
                    // Two-byte instructions: one-byte operand loads and stores, bipush, ldc, ret,
                    // newarray.
                    next = count + 2;
                    break;

                case 17: case 19: case 20:
                case 132: case 168:
                case 178: case 179: case 180: case 181: case 182: case 183: case 184:
                case 187: case 189:
                case 192: case 193:
                    // Three-byte instructions with a 2-byte operand, including the field and
                    // non-interface invoke opcodes.
                    next = count + 3;
                    break;

                case 153: case 154: case 155: case 156: case 157: case 158:
                case 159: case 160: case 161: case 162: case 163: case 164:
                case 165: case 166: case 167:
                case 198: case 199: {
                    // signed 2-byte branch offset; a forward branch is followed
                    int offset = (short) ((codeBytes[count + 1] & 0xFF) << 8 | codeBytes[count + 2] & 0xFF);
                    // Only forward jumps are taken, and conditional branches follow their taken
                    // edge. Example: a branch at 20 with offset 10 goes to 30, while an offset of
                    // -8 goes to 23. count thus always grows and the loop ends.
                    next = offset > 0 ? count + offset : count + 3;
                    break;
                }

                case 170: { // tableswitch
                    // + binds tighter than &, so this is (count + 4) & 0xFFFC, the aligned
                    // default, plus 4 to reach low.
                    int lowPos = (count + 4 & 0xFFFC) + 4;
                    int low = (codeBytes[lowPos] & 0xFF) << 24 | (codeBytes[lowPos + 1] & 0xFF) << 16
                            | (codeBytes[lowPos + 2] & 0xFF) << 8 | codeBytes[lowPos + 3] & 0xFF;
                    int high = (codeBytes[lowPos + 4] & 0xFF) << 24 | (codeBytes[lowPos + 5] & 0xFF) << 16
                            | (codeBytes[lowPos + 6] & 0xFF) << 8 | codeBytes[lowPos + 7] & 0xFF;
                    // No -1 here, unlike the depth scanners, because next is assigned directly
                    // rather than incremented.
                    next = (high - low + 1) * 4 + lowPos + 8;
                    break;
                }

                case 171: { // lookupswitch
                    int countPos = (count + 4 & 0xFFFC) + 4;
                    int pairCount = (codeBytes[countPos] & 0xFF) << 24 | (codeBytes[countPos + 1] & 0xFF) << 16
                            | (codeBytes[countPos + 2] & 0xFF) << 8 | codeBytes[countPos + 3] & 0xFF;
                    next = pairCount * 8 + countPos + 4;
                    break;
                }

                case 185: case 186: case 201:
                    // invokeinterface, invokedynamic and jsr_w are five bytes long.
                    next = count + 5;
                    break;

                case 196: // wide
                    // Wide iinc is 6 bytes; every other wide form is 4.
                    next = (codeBytes[count + 1] & 0xFF) == 132 ? count + 6 : count + 4;
                    break;

                case 197: // multianewarray
                    next = count + 4;
                    break;

                case 200: { // goto_w — signed 4-byte offset; a forward branch is followed
                    int offset = (codeBytes[count + 1] & 0xFF) << 24 | (codeBytes[count + 2] & 0xFF) << 16
                            | (codeBytes[count + 3] & 0xFF) << 8 | codeBytes[count + 4] & 0xFF;
                    // A zero or negative goto_w offset steps over the 5-byte instruction.
                    next = offset > 0 ? count + offset : count + 5;
                    break;
                }

                default:
                    next = count + 1;
                    break;
            }
            // current is set after next is worked out, so a branch that jumps past end is itself
            // the instruction reported.
            current = count;
        }
        // Reads the opcode byte at current, the last instruction visited before leaving the range.
        return codeBytes[current] & 0xFF;
    }

    // Lowest operand stack depth (relative to the start) reached over the bytecode
    // from node.length up to node.end.
    public static int computeMinStack(Node node) {
        ClassFile classFile = node.group.group;
        // The constant pool is cast to TaggedNode so the invoke cases can resolve descriptors.
        TaggedNode taggedNode = (TaggedNode) classFile.constants;
        // The code bytes come from the attribute named by decryptString(8, 12, 7453).
        byte[] codeBytes = ((Response) classFile.getAttribute(decryptString(8, 12, 7453))).body;

        int sp = node.length;
        int end = node.end;
        // tp starts at 0, so the result is never positive. Its magnitude is how many entries must
        // already be on the stack when the slice begins.
        int tp = 0;          // tracks minimum stack depth seen
        int sq = 0;          // current stack depth counter, starts at 0
        for (; sp < end; sp++) {
            int raw = codeBytes[sp] & 0xFF;   // unsigned opcode byte
            switch (raw) {
                case 1: case 2: case 3: case 4: case 5: case 6: case 7: case 8:
                case 9: case 10: case 11: case 12: case 13: case 14: case 15:
                case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
                case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41:
                case 42: case 43: case 44: case 45:
                    // Pushes cannot lower the minimum, so push-only cases skip the tp check.
                    sq++;
                    break;

                case 16: case 18:
                case 21: case 22: case 23: case 24: case 25:
                    sp++;
                    sq++;
                    break;

                case 17: case 19: case 20:
                case 168: case 178: case 187:
                    sp += 2;
                    sq++;
                    break;

                case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53:
                case 96: case 97: case 98: case 99: case 100: case 101: case 102: case 103:
                case 104: case 105: case 106: case 107: case 108: case 109: case 110: case 111:
                case 112: case 113: case 114: case 115:
                case 120: case 121: case 122: case 123: case 124: case 125: case 126: case 127:
                case 128: case 129: case 130: case 131:
                case 148: case 149: case 150: case 151: case 152:
                    // pop two values, push one
                    sq -= 2;
                    if (tp > sq) { tp = sq; }
                    sq++;
                    break;

                // Stores with a one-byte index pop one value.
                case 54: case 55: case 56: case 57: case 58:
                    sp++;
                    sq--;
                    if (tp > sq) { tp = sq; }
                    break;

                // Single pops: implicit-index stores, pop, value returns and the monitor opcodes.
                case 59: case 60: case 61: case 62: case 63: case 64: case 65: case 66:
                case 67: case 68: case 69: case 70: case 71: case 72: case 73: case 74:
                case 75: case 76: case 77: case 78:
                case 87:
                case 172: case 173: case 174: case 175: case 176:
                case 194: case 195:
                    sq--;
                    if (tp > sq) { tp = sq; }
                    break;

                // Array stores need three values below the current depth.
                case 79: case 80: case 81: case 82: case 83: case 84: case 85: case 86:
                    sq -= 3;
                    if (tp > sq) { tp = sq; }
                    break;

                case 88: // pop2
                    sq -= 2;
                    if (tp > sq) { tp = sq; }
                    break;

                case 89: // dup
                    // dup is modelled as pop one, push two, so a dup at the start needs one entry
                    // already present: tp becomes -1.
                    sq--;
                    if (tp > sq) { tp = sq; }
                    sq += 2;
                    break;

                case 90: // dup_x1
                    sq -= 2;
                    if (tp > sq) { tp = sq; }
                    sq += 3;
                    break;

                case 91: // dup_x2
                    sq -= 3;
                    if (tp > sq) { tp = sq; }
                    sq += 4;
                    break;

                case 92: // dup2
                    // dup2 reads two entries and leaves four; the other dup forms follow the same
                    // pop-then-push pattern.
                    sq -= 2;
                    if (tp > sq) { tp = sq; }
                    sq += 4;
                    break;

                case 93: // dup2_x1
                    sq -= 3;
                    if (tp > sq) { tp = sq; }
                    sq += 5;
                    break;

                case 94: // dup2_x2
                    sq -= 4;
                    if (tp > sq) { tp = sq; }
                    sq += 6;
                    break;

                // iinc and goto have two operand bytes and do not touch the stack.
                case 132: case 167:
                    sp += 2;
                    break;

                case 153: case 154: case 155: case 156: case 157: case 158:
                case 179: case 198: case 199:
                    sp += 2;
                    sq--;
                    if (tp > sq) { tp = sq; }
                    break;

                case 159: case 160: case 161: case 162: case 163: case 164: case 165: case 166:
                case 181:
                    sp += 2;
                    sq -= 2;
                    if (tp > sq) { tp = sq; }
                    break;

                // ret has a one-byte operand and no stack effect.
                case 169:
                    sp++;
                    break;

                case 170: { // tableswitch
                    sp += 4;
                    // The alignment arithmetic matches computeStackDepth, and the -1 after it
                    // leaves room for the loop's sp++.
                    int lowPos = (sp & 0xFFFC) + 4;
                    int low = (codeBytes[lowPos] & 0xFF) << 24 | (codeBytes[lowPos + 1] & 0xFF) << 16
                            | (codeBytes[lowPos + 2] & 0xFF) << 8 | codeBytes[lowPos + 3] & 0xFF;
                    int high = (codeBytes[lowPos + 4] & 0xFF) << 24 | (codeBytes[lowPos + 5] & 0xFF) << 16
                            | (codeBytes[lowPos + 6] & 0xFF) << 8 | codeBytes[lowPos + 7] & 0xFF;
                    sp = (high - low + 1) * 4 - 1 + (lowPos + 8);
                    sq--;  // pop the index value
                    if (tp > sq) { tp = sq; }
                    break;
                }

                case 171: { // lookupswitch
                    sp += 4;
                    int countPos = (sp & 0xFFFC) + 4;
                    int pairCount = (codeBytes[countPos] & 0xFF) << 24 | (codeBytes[countPos + 1] & 0xFF) << 16
                            | (codeBytes[countPos + 2] & 0xFF) << 8 | codeBytes[countPos + 3] & 0xFF;
                    sp = pairCount * 8 - 1 + (countPos + 4);
                    sq--;  // pop the key value
                    if (tp > sq) { tp = sq; }
                    break;
                }

                case 180: case 189: case 192: case 193:
                    // pop one value, push one
                    sp += 2;
                    sq--;
                    if (tp > sq) { tp = sq; }
                    sq++;
                    break;

                case 188: // newarray
                    // newarray pops its count before pushing the array, so it too needs one entry
                    // present.
                    sp++;
                    sq--;
                    if (tp > sq) { tp = sq; }
                    sq++;
                    break;

                case 182: case 183: // invokevirtual, invokespecial — pop N args + 1 objectref, push return value
                    sp++;
                    int sv1 = (codeBytes[sp] & 0xFF) << 8;
                    sp++;
                    int sv2 = codeBytes[sp] & 0xFF;
                    String virtRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(sv1 | sv2)).end)).second);
                    // The extra 1 pops the receiver; the minimum is taken before any return value
                    // is pushed.
                    sq -= (getArgumentCount(virtRef) + 1);
                    if (tp > sq) { tp = sq; }
                    if (virtRef.charAt(virtRef.length() - 1) != 'V') {
                        sq++;
                    }
                    break;

                case 184:  // invokestatic — pop N args, push return value
                    sp++;
                    int ss1 = (codeBytes[sp] & 0xFF) << 8;
                    sp++;
                    int ss2 = codeBytes[sp] & 0xFF;
                    String staticRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(ss1 | ss2)).end)).second);
                    // invokestatic pops only its arguments.
                    sq -= getArgumentCount(staticRef);
                    if (tp > sq) { tp = sq; }
                    if (staticRef.charAt(staticRef.length() - 1) != 'V') {
                        sq++;
                    }
                    break;

                case 185: // invokeinterface — pop N args + 1 objectref, push return value, 2 extra bytes
                    sp++;
                    int ii1 = (codeBytes[sp] & 0xFF) << 8;
                    sp++;
                    int ii2 = codeBytes[sp] & 0xFF;
                    String ifaceRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(ii1 | ii2)).end)).second);
                    sq -= (getArgumentCount(ifaceRef) + 1);
                    if (tp > sq) { tp = sq; }
                    // Skips the count and zero bytes: from the low index byte at x + 2, sp reaches
                    // x + 4, and the loop moves it to x + 5.
                    sp += 2;
                    if (ifaceRef.charAt(ifaceRef.length() - 1) != 'V') {
                        sq++;
                    }
                    break;

                case 186: // invokedynamic — pop N args, push return value, 2 extra bytes
                    sp++;
                    int id1 = (codeBytes[sp] & 0xFF) << 8;
                    sp++;
                    int id2 = codeBytes[sp] & 0xFF;
                    String dynRef = taggedNode.getNameOf(((PairValue) taggedNode.getEntry(((RangeValue) taggedNode.getEntry(id1 | id2)).end)).second);
                    sq -= getArgumentCount(dynRef);
                    if (tp > sq) { tp = sq; }
                    // invokedynamic's two trailing zero bytes are skipped in the same way.
                    sp += 2;
                    if (dynRef.charAt(dynRef.length() - 1) != 'V') {
                        sq++;
                    }
                    break;

                case 196: { // wide — modifies the next instruction's operand width
                    sp++;
                    int widened = codeBytes[sp] & 0xFF;
                    if (widened == 132) {  // wide iinc
                        // Wide iinc changes no stack value; only the 4 operand bytes are skipped.
                        sp += 4;
                        break;
                    }
                    sp += 2;
                    // Wide loads push and wide stores pop after the 2-byte index; wide ret has no
                    // effect.
                    if (widened >= 21 && widened <= 25) {
                        sq++;
                    } else if (widened >= 54 && widened <= 58) {
                        sq--;
                        if (tp > sq) { tp = sq; }
                    }
                    break;
                }

                case 197: // multianewarray — pops dimensions count, pushes 1 array ref
                    sp += 3;  // skip 2-byte index + 1-byte dimensions
                    // All the dimension counts are popped before the single array reference is
                    // pushed, so a 3-dimension multianewarray needs three entries.
                    sq -= codeBytes[sp] & 0xFF;
                    if (tp > sq) { tp = sq; }
                    sq++;
                    break;

                case 201:
                    // jsr_w pushes a return address; goto_w only skips its 4-byte offset.
                    sq++;
                    // fall through
                case 200:
                    sp += 4;
                    break;

                default:  // no stack change
                    break;
            }
        }
        // tp is the deepest drop below the starting depth, or 0 when the slice never reads below
        // where it began.
        return tp;
    }

    // Decrypt a string from the encoded char array
    private static String decryptString(int from, int to, int key) {
        // The result has to - from chars. Each one is the table entry XORed with the key, and the
        // cast keeps the low 16 bits.
        char[] chars = new char[to - from];
        for (int k = 0; k < to - from; k++) {
            chars[k] = (char) (encodedChars[from + k] ^ key);
        }
        return new String(chars);
    }

    // Count the number of arguments in a JVM method descriptor string.
    // Each argument counts once, whatever its type.
    public static int getArgumentCount(String s) {
        int n = 0;
        // Expects a descriptor that starts with '(', as the invoke cases pass; parsing begins at
        // index 1, and i always points just past ch.
        char ch = s.charAt(1);   // start after the opening '('
        int i = 2;               // index of next char to read
        while (ch != ')') {       // stop at closing paren
            // Each '[' is skipped so that an array of any depth counts as one argument, the
            // element type after it.
            while (ch == '[') {   // skip array dimensions
                ch = s.charAt(i);
                i++;
            }
            // For an object type, i is moved just past the closing ';'.
            if (ch == 'L') {      // object type: Ljava/lang/Object; — skip to ';'
                while (true) {
                    int idx = i++;
                    if (s.charAt(idx) != ';') {
                        continue;
                    } else {
                        break;
                    }
                }
            }
            // Reads the char after the current argument and counts that argument.
            ch = s.charAt(i);
            i++;
            n++;
        }
        // Example: "(I[JLjava/lang/String;)V" counts I, [J and the String type, giving 3; "()V"
        // stops at once and gives 0.
        return n;
    }
}
