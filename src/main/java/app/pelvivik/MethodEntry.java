/*
 * Loads one method record from a class-file stream and can later decode that method's bytecode on
 * demand. The constructor reads access flags and two pool indexes, then reads attributes; the
 * readAttribute override handles the attribute named by the first decoded table slice. In lazy
 * mode it records sizes and skips the bytes. parseCode later reopens the class from the archive,
 * walks to the matching method, reads the instructions and trailing 8-byte records, and builds a
 * resolved InsnList in graph. releaseCode drops that list so parseCode can rebuild it.
 */
package app.pelvivik;

import androidx.appcompat.widget.y_2;

import app.archive2.ArchiveIndex;
import app.bytecode.FrameInsnList;
import app.bytecode.FrameList;
import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.bytecode.StackFrame;
import app.sets.ExactSkipInputStream;
import app.sets.IndexedList;
import app.sets.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import table.parse.Attribute;
import table.parse.ExceptionTable;

public class MethodEntry extends MemberBase {
    public final ClassFile classFile;
    public final String ownerName;
    public final String descriptor;
    /**
     * Set only by the lazy branch of readAttribute; while it is false, parseCode returns
     * immediately.
     */
    public boolean hasCodeAttr = false;
    public int maxStack = 0;
    public int codeLength = 0;
    /**
     * Despite its name, this is the number of bytes parseCode reads after the instructions start:
     * the code, the two-byte count and the 8-byte records that follow.
     */
    public int codeOffset = 0;
    public boolean parsed = false;
    /**
     * Filled by parseCode and cleared by releaseCode; it is null until the first successful parse.
     */
    public InsnList graph;
    @Override
    public Attribute readAttribute(ExactSkipInputStream in, y_2 cp, String attrName) throws IOException {
        // The name compared here comes from the first four SHORT_TABLE entries; any other
        // attribute goes to the superclass.
        if (decodeString10(0, 4, 293).equals(attrName)) {
            // Non-lazy mode skips the whole body without recording anything, so hasCodeAttr stays
            // false and parseCode never decodes this method.
            if (!classFile.lazy) {
                in.skipExactly(8);
                int codeSize = in.readInt();
                in.skipExactly(codeSize);
                int exceptionCount = in.readUnsignedShort();
                in.skipExactly(exceptionCount * 8);
            } else {
                hasCodeAttr = true;
                in.skipExactly(6);
                maxStack = in.readUnsignedShort();
                codeLength = in.readInt();
                in.skipExactly(codeLength);
                int exceptionCount = in.readUnsignedShort();
                in.skipExactly(exceptionCount * 8);
                // Example: codeLength 10 with one 8-byte record gives 10 + 8 + 2 = 20 bytes for
                // parseCode to read later.
                codeOffset = codeLength + exceptionCount * 8 + 2;
            }


            // The nested attributes are parked in attributes2 because this method returns null;
            // the constructor merges them into attributes afterwards.
            attributes2 = readAttributes(in, cp);
            return null;
        } else {
            return super.readAttribute(in, cp, attrName);
        }
    }

    /**
     * Needs classFile.source to reopen the class bytes by className. parsed is set only at the
     * end, so a failure part way leaves it false and a later call starts over.
     */
    public void parseCode() {
        try {
            if (!hasCodeAttr) return;
            if (parsed) return;

            ArchiveIndex source = classFile.source;
            // Copied now because it fixes how many bytes follow the 12 skipped ones in the
            // matching attribute.
            int readLength = codeOffset;
            Objects.requireNonNull(source);
            String className = classFile.className;
            byte[] codeBytes = null;
            try (ExactSkipInputStream in = source.open(className)) {
                if (in != null) {
                    in.skipExactly(8);
                    // When no loaded pool is available, it is built from the stream, which also
                    // moves the stream past it; otherwise the loop below steps over the pool
                    // entries by their tag sizes.
                    y_2 classCp = classFile.loadConstantPool();
                    if (classCp == null) {
                        classCp = new y_2(in);
                    } else {
                        // skip the constant pool entries, the pool is already loaded
                        int poolCount = in.readUnsignedShort();
                        for (int i = 1; i < poolCount; i++) {
                            int skip;
                            // Tags follow the class-file constant pool layout. A tag not listed
                            // here consumes nothing beyond its tag byte.
                            switch (in.readUnsignedByte()) {
                                case 1:
                                    in.readUTF();
                                    continue;
                                case 3:
                                case 4:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 17:
                                case 18:
                                    skip = 4;
                                    break;
                                case 5:
                                case 6:
                                    in.skipExactly(8);
                                    i++; // long and double take two slots
                                    continue;
                                case 7:
                                case 8:
                                case 16:
                                case 19:
                                case 20:
                                    skip = 2;
                                    break;
                                case 15:
                                    skip = 3;
                                    break;
                                default:
                                    continue;
                            }
                            in.skipExactly(skip);
                        }
                    }
                    // Skips three two-byte header fields, then two bytes per entry of the counted
                    // list that follows.
                    in.skipExactly(6);
                    in.skipExactly(in.readUnsignedShort() * 2);
                    int fieldCount = in.readUnsignedShort();
                    for (int i = 0; i < fieldCount; i++) {
                        // Six fixed bytes of each field record; ArchiveIndex.skipHeader is left to
                        // handle the rest of the record.
                        in.skipExactly(6);
                        ArchiveIndex.skipHeader(in);
                    }
                    int methodCount = in.readUnsignedShort();
                    methods:
                    for (int i = 0; i < methodCount; i++) {
                        // The two reads in the call below run left to right, giving the same index
                        // order the constructor uses, so info compares like for like with
                        // ownerName and descriptor.
                        in.skipExactly(2);
                        String[] info = classCp.P(2, className, in.readUnsignedShort(), in.readUnsignedShort());
                        if (ownerName.equals(info[0]) && descriptor.equals(info[1])) {
                            int attrCount = in.readUnsignedShort();
                            // Only the matching method's attributes are scanned; each non-matching
                            // attribute is skipped by its four-byte length.
                            for (int j = 0; j < attrCount; j++) {
                                String attrName = (String) classCp.T(in.readUnsignedShort()).value;
                                // Uses a second decoded name (table entries 4 to 8). The 12
                                // skipped bytes put the stream at the start of the instructions
                                // before readLength bytes are taken.
                                if (decodeString10(4, 8, 3501).equals(attrName)) {
                                    in.skipExactly(12);
                                    codeBytes = Utils.readFully(in, readLength);
                                    break methods;
                                }
                                in.skipExactly(in.readInt());
                            }
                            // The method matched but none of its attributes did, so the scan stops
                            // and codeBytes stays null.
                            break;
                        }
                        // Reached only for non-matching methods, whose two index fields were
                        // already read above.
                        ArchiveIndex.skipHeader(in);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            ExactSkipInputStream cin = new ExactSkipInputStream(codeBytes);
            int bytecodeLength = codeLength;
            y_2 cp = classFile.loadConstantPool();
            IndexedList<Insn, Integer> instructions = new IndexedList<>();

            int major = classFile.getVersion();
            int bci = 0;

            // bci tracks the offset of the current opcode. Each case adds the operand bytes it
            // consumed, and the increment after the switch adds the opcode byte.
            while (bci < bytecodeLength) {
                int insnStart = bci;
                int op = cin.readUnsignedByte();
                boolean isWide = op == 0xC4;
                if (isWide) {
                    op = cin.readUnsignedByte();
                    // Example: a wide iload is one prefix byte, one opcode byte and two index
                    // bytes. This increment, the +2 in the load case and the final bci++ give 4.
                    bci++;  // wide prefix consumes an extra byte
                }

                List<Integer> operands = new ArrayList<Integer>();
                int operandType;

                // Short constant forms are rewritten as bipush with an explicit value and consume
                // no operand bytes. Example: opcode 4 gives ICONST_VALUES[2] = 1, so it becomes
                // bipush 1.
                if (op >= 2 && op <= 8) {
                    operands.add(ICONST_VALUES[op - 2]);
                    op = 16; // bipush
                    operandType = 1;
                } else if (op >= 26 && op <= 45) {
                    operands.add(SLOT_INDEX[op - 26]);
                    op = ILOAD_OPCODES[(op - 26) / 4];
                    operandType = 1;
                } else if (op >= 59 && op <= 78) {
                    operands.add(SLOT_INDEX[op - 59]);
                    op = ISTORE_OPCODES[(op - 59) / 4];
                    operandType = 1;
                } else if (op == 132) {
                    operandType = 1;
                    if (isWide) {
                        operands.add(cin.readUnsignedShort());
                        operands.add(Integer.valueOf(cin.readShort()));
                        bci += 4;
                    } else {
                        operands.add(cin.readUnsignedByte());
                        operands.add(Integer.valueOf(cin.readByte()));
                        bci += 2;
                    }
                } else {
                    switch (op) {
                        case 16: // bipush
                            operands.add(Integer.valueOf(cin.readByte()));
                            bci += 1;
                            operandType = 1;
                            break;
                        case 18: // ldc
                        case 188: // newarray
                            operands.add(cin.readUnsignedByte());
                            bci += 1;
                            operandType = 1;
                            break;
                        case 193: // instanceof
                        case 192: // checkcast
                            operandType = 1;
                            operands.add(cin.readUnsignedShort());
                            bci += 2;
                            break;
                        case 19: // ldc_w
                        case 20: // ldc2_w
                            operandType = 1;
                            operands.add(cin.readUnsignedShort());
                            bci += 2;
                            break;
                        case 198: // ifnull
                        case 199: // ifnonnull
                            operandType = 2;
                            operands.add(Integer.valueOf(cin.readShort()));
                            bci += 2;
                            break;
                        case 17: // sipush
                        case 153: // ifeq
                        case 154: // ifne
                        case 155: // iflt
                        case 156: // ifge
                        case 157: // ifgt
                        case 158: // ifle
                        case 159: // if_icmpeq
                        case 160: // if_icmpne
                        case 161: // if_icmplt
                        case 162: // if_icmpge
                        case 163: // if_icmpgt
                        case 164: // if_icmple
                        case 165: // if_acmpeq
                        case 166: // if_acmpne
                        case 167: // goto
                        case 168: // jsr
                            // sipush shares the signed 16-bit read with the branches but gets
                            // operandType 1; the branches get 2.
                            operandType = (op == 17) ? 1 : 2;
                            operands.add(Integer.valueOf(cin.readShort()));
                            bci += 2;
                            break;
                        case 21: // iload
                        case 22: // lload
                        case 23: // fload
                        case 24: // dload
                        case 25: // aload
                        case 54: // istore
                        case 55: // lstore
                        case 56: // fstore
                        case 57: // dstore
                        case 58: // astore
                        case 169: // ret
                            if (isWide) {
                                operands.add(cin.readUnsignedShort());
                                bci += 2;
                            } else {
                                operands.add(cin.readUnsignedByte());
                                bci += 1;
                            }
                            if (op == 169) {
                                operandType = 6;
                            } else {
                                operandType = 1;
                            }
                            break;
                        case 178: // getstatic
                        case 179: // putstatic
                        case 180: // getfield
                        case 181: // putfield
                        case 182: // invokevirtual
                        case 183: // invokespecial
                        case 184: // invokestatic
                            operands.add(cin.readUnsignedShort());
                            bci += 2;
                            // The four field opcodes get type 5 and the three invokes get type 4.
                            operandType = (op <= 181) ? 5 : 4;
                            break;
                        case 185: // invokeinterface
                            operands.add(cin.readUnsignedShort());
                            operands.add(cin.readUnsignedByte());
                            cin.skipExactly(1);
                            bci += 4;
                            operandType = 4;
                            break;
                        case 186: // invokedynamic (Java 7+)
                            // For class versions below 51 this opcode reads no operand bytes and
                            // falls back to type 1.
                            if (classFile.majorVersion < 51) {
                                operandType = 1;
                                break;
                            }
                            operands.add(cin.readUnsignedShort());
                            cin.skipExactly(2);
                            bci += 4;
                            operandType = 4;
                            break;
                        case 187: // new
                            operands.add(cin.readUnsignedShort());
                            bci += 2;
                            operandType = 1;
                            break;
                        case 172: // ireturn
                        case 173: // lreturn
                        case 174: // freturn
                        case 175: // dreturn
                        case 176: // areturn
                        case 177: // return
                        case 191: // athrow
                            operandType = 6;
                            break;
                        case 189: // anewarray
                            operands.add(cin.readUnsignedShort());
                            bci += 2;
                            operandType = 1;
                            break;
                        case 197: // multianewarray
                            operands.add(cin.readUnsignedShort());
                            operands.add(cin.readUnsignedByte());
                            bci += 3;
                            operandType = 1;
                            break;
                        case 200: // goto_w
                        case 201: // jsr_w
                            // The four-byte forms are folded into goto and jsr with a 32-bit
                            // offset, so later code sees only the short opcodes.
                            op = op == 201 ? 168 : 167;
                            operands.add(Integer.valueOf(cin.readInt()));
                            bci += 4;
                            operandType = 2;
                            break;
                        case 171: { // lookupswitch
                            // Operands start at the next multiple of four after the opcode byte.
                            // Example: opcode at bci 5 gives (4 - 6 % 4) % 4 = 2 padding bytes, so
                            // the default offset starts at 8.
                            int paddingToSkip = (4 - (bci + 1) % 4) % 4;
                            cin.skipExactly(paddingToSkip);
                            operands.add(Integer.valueOf(cin.readInt())); // default
                            operands.add(Integer.valueOf(cin.readInt())); // npairs
                            bci += paddingToSkip + 4 + 4;
                            // npairs, just read, gives the number of 8-byte match and offset pairs
                            // that follow.
                            int pairCount = operands.get(operands.size() - 1);
                            for (int i = 0; i < pairCount; i++) {
                                operands.add(Integer.valueOf(cin.readInt()));
                                bci += 4;
                                operands.add(Integer.valueOf(cin.readInt()));
                                bci += 4;
                            }
                            operandType = 3;
                            break;
                        }
                        case 170: { // tableswitch
                            int paddingToSkip = (4 - (bci + 1) % 4) % 4;
                            cin.skipExactly(paddingToSkip);
                            operands.add(Integer.valueOf(cin.readInt())); // default
                            operands.add(Integer.valueOf(cin.readInt())); // low
                            operands.add(Integer.valueOf(cin.readInt())); // high
                            bci += paddingToSkip + 4 + 4 + 4;
                            int low = operands.get(operands.size() - 2);
                            int high = operands.get(operands.size() - 1);
                            // Example: low 0 and high 2 give 3 jump offsets of four bytes each.
                            for (int i = 0, jumpCount = high - low + 1; i < jumpCount; i++) {
                                operands.add(Integer.valueOf(cin.readInt()));
                                bci += 4;
                            }
                            operandType = 3;
                            break;
                        }
                        default:
                            operandType = 1;
                    }
                }

                // args stays null for instructions without operands rather than becoming an empty
                // array.
                int[] args = null;
                if (!operands.isEmpty()) {
                    args = new int[operands.size()];
                    for (int i = 0; i < operands.size(); i++) {
                        args[i] = operands.get(i);
                    }
                }
                // Keyed by insnStart, which includes any wide prefix, so each instruction is found
                // by its starting byte offset.
                instructions.addWithKey(Insn.create(op, isWide, operandType, major, args), insnStart);
                bci++;
            }

            List<StackFrame> frames = new ArrayList<StackFrame>();
            // The 8-byte records after the code are read as four unsigned shorts each. A zero
            // fourth index leaves type unset.
            int frameCount = cin.readUnsignedShort();
            for (int i = 0; i < frameCount; i++) {
                StackFrame frame = new StackFrame();
                frame.start = cin.readUnsignedShort();
                frame.end = cin.readUnsignedShort();
                frame.localCount = cin.readUnsignedShort();
                int typeIdx = cin.readUnsignedShort();
                if (typeIdx != 0) {
                    frame.type = (String) cp.T(typeIdx).value;
                }
                frames.add(frame);
            }

            InsnList insns = new FrameInsnList(instructions, new FrameList(frames));
            // Walks from last to first and keeps insns.base equal to the current index during each
            // resolve call. Instructions whose index field is 1 are not resolved.
            int index = insns.size() - 1;
            insns.base = index;
            for (; index >= 0; index--) {
                Insn insn = insns.get(index);
                if (insn.index != 1) {
                    insn.resolve(insns);
                }
                insns.base--;
            }

            graph = insns;

            parsed = true;
        } catch (Throwable t) {
            // Passes any Throwable on unchanged, including checked ones; IOExceptions from reading
            // were already wrapped in RuntimeException above.
            throw rethrow(t);
        }
    }

    /**
     * Looks up the attribute whose name comes from table entries 8 to 26 and casts it to
     * ExceptionTable.
     */
    public ExceptionTable getStackMap() {
        return (ExceptionTable) attributes.get(decodeString10(8, 26, 133));
    }

    /**
     * classFile must be set before readAttributes runs, because the readAttribute override reads
     * classFile.lazy.
     */
    public MethodEntry(ExactSkipInputStream in, ClassFile owner) throws IOException {
        classFile = owner;
        accessFlags = in.readUnsignedShort();
        int ownerIdx = in.readUnsignedShort();
        int typeIdx = in.readUnsignedShort();
        y_2 cp = owner.loadConstantPool();
        String[] info = cp.P(2, owner.className, ownerIdx, typeIdx);
        ownerName = info[0];
        descriptor = info[1];
        attributes = readAttributes(in, cp);
        // Merges the attributes nested in the handled attribute and clears attributes2 so later
        // readAttribute calls start from null.
        if (attributes2 != null) {
            attributes.putAll(attributes2);
            attributes2 = null;
        }
    }

    /**
     * Builds a string of to - from characters by XORing the table slice [from, to) with one key.
     */
    private static String decodeString10(int from, int to, int xorFixed) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; i++) {
            chars[i] = (char) (SHORT_TABLE[from + i] ^ xorFixed);
        }
        return new String(chars);
    }

    /**
     * Read only through decodeString10, in the three slices used above.
     */
    private static short[] SHORT_TABLE = {358, 330, 321, 320, 3566, 3522, 3529, 3528, 201, 234, 230, 228, 233, 211, 228, 247, 236, 228, 231, 233, 224, 209, 228, 231, 233, 224};
    public static final int[] ICONST_VALUES = {-1, 0, 1, 2, 3, 4, 5};
    /**
     * The short load and store forms cover five types with four slots each, so entry k is slot k %
     * 4.
     */
    public static final int[] SLOT_INDEX = {0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3};
    public static final int[] ILOAD_OPCODES = {21, 22, 23, 24, 25};
    public static final int[] ISTORE_OPCODES = {54, 55, 56, 57, 58};
    /**
     * Holds nested attributes only between readAttribute and the end of the constructor.
     */
    public Map<String, Attribute> attributes2;

    /**
     * After release, hasCodeAttr stays true, so the next parseCode call reopens the archive and
     * decodes again.
     */
    public void releaseCode() {
        if (hasCodeAttr && parsed) {
            graph = null;
            parsed = false;
        }
    }

    @Override
    public String toString() {
        return ownerName;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
