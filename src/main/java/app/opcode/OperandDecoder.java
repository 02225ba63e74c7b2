/*
 * Decodes one bytecode instruction's operands and works out its operand-stack effect; the kind
 * number fixed at construction picks the layout. decode reads raw operand bytes and, per kind,
 * attaches a Table entry, a numeric value or lookup-switch targets to the new Instruction.
 * buildResult then maps the same kind, the raw bytes, the resolved operands and the HistoryChain
 * slots to a y_2 built from a popped list and then a pushed list. invokeEffect parses method
 * descriptors, poolEffect sorts pool operands and resolveType maps a pool operand to its Kind.
 */
package app.opcode;

import androidx.appcompat.widget.y_2;

import app.config.LoadException;
import app.layout.ExecutionContext;
import app.serial.EnumRef;
import app.serial.IndexPair;
import app.typemodel.ColumnRef;
import java.util.Collections;
import java.util.List;
import app.serial.IntPair;
import app.serial.MemberRef;
import app.serial.MethodRef;
import app.serial.MethodRef2;
import app.serial.Operand;
import app.serial.SignatureParser;
import app.serial.SymbolRef;
import app.serial.Table;
import app.serial.Typed;
import app.tree7.Instruction;
import app.typemodel.Defaults;
import app.typemodel.Kind;
import app.typemodel.TypeList;
import app.io.ByteReader;
import core.history.HistoryChain;

import java.util.ArrayList;
import java.util.Objects;

public class OperandDecoder extends Operator {

    /**
     * Four LoadException messages are sliced from here: [0, 68), [68, 116), [116, 151) and [151,
     * 199).
     */
    private static short[] encodedChars = {
            7363, 7422, 7414, 7395, 7397, 7410, 7407, 7400,
            7393, 7334, 7399, 7334, 7365, 7401, 7400, 7413,
            7410, 7399, 7400, 7410, 7382, 7401, 7401, 7402,
            7363, 7400, 7410, 7412, 7423, 7370, 7407, 7410,
            7395, 7412, 7399, 7402, 7334, 7401, 7412, 7334,
            7365, 7401, 7400, 7413, 7410, 7399, 7400, 7410,
            7382, 7401, 7401, 7402, 7363, 7400, 7410, 7412,
            7423, 7362, 7423, 7400, 7399, 7403, 7407, 7397,
            7375, 7400, 7392, 7401, 1845, 1810, 1816, 1814,
            1875, 1808, 1810, 1799, 1808, 1819, 1875, 1792,
            1819, 1820, 1798, 1823, 1815, 1875, 1821, 1814,
            1797, 1814, 1793, 1875, 1809, 1814, 1875, 1808,
            1793, 1814, 1810, 1799, 1814, 1815, 1875, 1813,
            1793, 1820, 1822, 1875, 1809, 1802, 1799, 1814,
            1808, 1820, 1815, 1814, 9822, 9852, 9843, 9789,
            9842, 9843, 9841, 9828, 9789, 9837, 9842, 9837,
            9789, 9854, 9842, 9840, 9837, 9832, 9833, 9852,
            9833, 9844, 9842, 9843, 9789, 9854, 9852, 9833,
            9848, 9850, 9842, 9839, 9828, 9789, 9772, 3952,
            3928, 3907, 3863, 3926, 3863, 3931, 3934, 3907,
            3922, 3909, 3926, 3931, 3867, 3863, 3925, 3906,
            3907, 3863, 3922, 3919, 3911, 3922, 3924, 3907,
            3922, 3923, 3863, 3926, 3863, 3923, 3934, 3921,
            3921, 3922, 3909, 3922, 3929, 3907, 3863, 3924,
            3926, 3907, 3922, 3920, 3928, 3909, 3918
    };

    /**
     * decode has cases for 0 to 8 and 10, and buildResult for 0, 2, 4, 6, 7, 8 and 10; any other
     * value, and 1, 3 and 5 in buildResult, takes the default branch.
     */
    public final int kind;

    public OperandDecoder(int decodeMode) {
        super();
        this.kind = decodeMode;
    }

    /**
     * A Typed entry reports its own tag, and an IntPair is resolved through its second index to a
     * signature whose kind is parsed. EnumRef and SymbolRef count as OBJECT, and any other operand
     * raises LoadException.
     */
    public static Kind resolveType(Operand q) {
        if (q instanceof Typed) return ((Typed) q).tag();

        if (q instanceof IntPair) {
            IntPair ri = (IntPair) q;
            MethodRef2 methodRef2 = ri.getState().refAt(ri.second);
            return SignatureParser.parseType(methodRef2.resolveName().text, methodRef2.getState()).getKind().kind;
        }

        if (q instanceof EnumRef) {
            // Throws NullPointerException when Defaults.ENUM_TYPE is null; the same check guards
            // SymbolRef below.
            Objects.requireNonNull(Defaults.ENUM_TYPE);
            return Kind.OBJECT;
        }
        if (q instanceof SymbolRef) {
            Objects.requireNonNull(Defaults.SYMBOL_TYPE);
            return Kind.OBJECT;
        }
        throw new LoadException(decodeString(0, 68, 7302));
    }

    @Override
    public Instruction decode(TokenType opcode, ByteReader buf, Table table, int instAddr) {
        switch (this.kind) {
            default: {
                // A zero-length opcode gets null raw bytes, and its value array is empty rather
                // than null.
                byte[] rawBytes = opcode.operandLength != 0 ? buf.readBytes(opcode.operandLength, 1L) : null;
                return new Instruction(opcode, rawBytes, new int[0], instAddr);
            }

            // Four raw operand bytes are kept, while the pool entry is chosen by an unsigned
            // 16-bit index.
            case 4: {
                byte[] rawBytes = buf.readBytes(4, 1L);
                return new Instruction(opcode, rawBytes, null, instAddr,
                        new Operand[]{table.entryAt(buf.readUnsignedShort(1L))});
            }
            // A one-byte unsigned index reaches only pool entries 0 to 255; buildResult rejects
            // two-slot kinds for this layout.
            case 0: {
                byte[] rawBytes = buf.readBytes(1, 1L);
                return new Instruction(opcode, rawBytes, null, instAddr,
                        new Operand[]{table.entryAt(buf.readUnsignedByte(1L))});
            }
            case 6: {
                byte[] rawBytes = buf.readBytes(2, 1L);
                return new Instruction(opcode, rawBytes, null, instAddr,
                        new Operand[]{table.entryAt(buf.readUnsignedShort(1L))});
            }
            // The value array is {operandLength + 1, value}: operandLength 2 and a read value of
            // -8 give {3, -8}.
            case 1: {
                byte[] rawBytes = buf.readBytes(opcode.operandLength, 1L);
                int val = buf.readShort(1L);
                return new Instruction(opcode, rawBytes, new int[]{opcode.operandLength + 1, val}, instAddr);
            }
            // Single-entry value array holding a signed 32-bit read.
            case 3: {
                byte[] rawBytes = buf.readBytes(opcode.operandLength, 1L);
                return new Instruction(opcode, rawBytes, new int[]{buf.readInt(1L)}, instAddr);
            }
            case 5: {
                // padding aligns the operands to a 4-byte boundary
                int rem = (instAddr + 1) % 4;
                // At instAddr 5, rem is 2, so there are two padding bytes; at instAddr 3, rem is 0
                // and there is no padding.
                int opcount = (rem > 0) ? (4 - rem) : 0;
                // The pair count follows the opcode byte, the padding and the 4-byte default; with
                // two padding bytes it is read at offset 2 + 1 + 4 = 7.
                int switchEntries = buf.readInt(opcount + 1 + 4);
                opcount = opcount + 4 + 4;
                // Each pair takes 8 bytes, after the padding, default and count; two padding bytes
                // and 3 pairs give 3 * 8 + 10 = 34 raw bytes.
                int totalOps = switchEntries * 8 + opcount;
                byte[] rawBytes = buf.readBytes(totalOps, 1L);
                PairTable pt = new PairTable(rawBytes, instAddr);
                // Sized pair count + 1, so 3 pairs give 4 targets.
                int[] ref = new int[pt.entries.size() + 1];
                int i = 1;
                // The default comes first, as for tableswitch: successor 0 is the default branch.
                ref[0] = pt.defaultTarget;
                for (Group gr : pt.entries) {
                    ref[i++] = gr.target;
                }
                return new Instruction(opcode, rawBytes, ref, instAddr);
            }
            case 10: {
                // multianewarray: a two-byte class index, then the dimension count.
                byte[] rawBytes = buf.readBytes(3, 1L);
                return new Instruction(opcode, rawBytes, null, instAddr,
                        new Operand[]{table.entryAt(buf.readUnsignedShort(1L))});
            }
            // No operand bytes, so raw bytes and the value array are null; kinds 7 and 8 decode
            // alike and differ only in buildResult.
            case 8: {
                return new Instruction(opcode, null, null, instAddr);
            }
            case 7: {
                return new Instruction(opcode, null, null, instAddr);
            }
            case 2:
                // This kind cannot be decoded here; its buildResult rule reads only the
                // HistoryChain.
                throw new LoadException(decodeString(68, 116, 1907));
        }
    }

    @Override
    public y_2 buildResult(TokenType opcode, byte[] q, Operand[] r, HistoryChain sfchain, ExecutionContext ctx) {
        switch (this.kind) {
            // The token's fixed pops and pushes, which also cover kinds 1, 3 and 5.
            default:
                return new y_2(opcode.pops, opcode.pushes);

            case 4: {
                return invokeEffect(opcode, r[0]);
            }
            case 6:
                return poolEffect(opcode, r[0]);
            case 10: {
                // One int is popped per dimension (the count is the operand's third byte).
                List<Kind> dimensions = new ArrayList<>(Collections.nCopies(q[2] & 0xff, Kind.INT));
                return new y_2(new TypeList(dimensions), Kind.OBJECT.types);
            }
            case 0: {
                Kind kind = resolveType(r[0]);
                // Pushes the constant's kind and pops nothing; a kind that is not one slot wide
                // raises LoadException.
                if (kind.slotSize != 1) {
                    throw new LoadException(decodeString(151, 199, 3895));
                }
                return new y_2(TypeList.EMPTY, kind.types);
            }
            case 2: {
                TypeList typeList2 = Kind.OBJECT.types;
                ArrayList list = new ArrayList();
                // Pops the owner kind of each HistoryChain slot in index order 0 to length - 1 and
                // pushes one OBJECT; with length 0 it pops nothing.
                for (int iterator = 0; iterator < sfchain.length; ++iterator) {
                    list.add(sfchain.slotAt(iterator).owner);
                }
                TypeList typeList = new TypeList(list);
                return new y_2(typeList, typeList2);
            }
            case 7: {
                // Pops the owner kind of slot 0, which must be one slot wide, and pushes nothing.
                Kind kind = sfchain.slotAt(0).owner;
                if (kind.slotSize != 1) {
                    throw new LoadException(decodeString(116, 151, 9757));
                }
                return new y_2(kind.types, TypeList.EMPTY);
            }
            case 8: {
                // Pops slots 0 and 1 and pushes the same two listed in reverse order, 1 then 0.
                Integer[] slots = {0, 1};
                TypeList popped = Operator.typesAt(sfchain, slots);
                TypeList pushed = Operator.typesAt(sfchain, 1, 0);
                return new y_2(popped, pushed);
            }
        }
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encodedChars[start + k] ^ key);
        }
        return new String(chars);
    }

    /**
     * The stack effect of a call: its arguments are popped (the last one first), then the
     * receiver unless the call is static or dynamic; the result is pushed unless it is void.
     */
    public static y_2 invokeEffect(TokenType opcode, Operand site) {
        // The name-and-type entry is found through second for an IndexPair and through nameIndex
        // otherwise; any other operand must be a MemberRef or a ClassCastException follows.
        MethodRef2 nameAndType = site instanceof IndexPair
                ? ((IndexPair) site).getState().refAt(((IndexPair) site).second)
                : ((MemberRef) site).getState().refAt(((MemberRef) site).nameIndex);
        String descriptor = nameAndType.resolveName().text;
        List<Kind> arguments = new ArrayList<>();
        int i = 1;
        while (descriptor.charAt(i) != ')') {
            int start = i;
            while (descriptor.charAt(i) == '[') i++;
            if (descriptor.charAt(i) == 'L') i = descriptor.indexOf(';', i);
            // Only a bare primitive letter maps through ColumnRef.fromType; any array or class
            // type counts as OBJECT.
            arguments.add(start == i && descriptor.charAt(i) != 'L'
                    ? ColumnRef.fromType(String.valueOf(descriptor.charAt(i))).kind : Kind.OBJECT);
            i++;
        }
        // Reverses into pop order, so the trace's list becomes OBJECT, OBJECT, then I's kind; the
        // receiver added next is therefore popped last.
        Collections.reverse(arguments);
        if (opcode != TokenType.INVOKESTATIC && opcode != TokenType.INVOKEDYNAMIC) {
            arguments.add(Kind.OBJECT);
        }
        // i rests on ')', so the return type starts at i + 1, which is 'D' at 23 in the trace.
        char result = descriptor.charAt(i + 1);
        TypeList pushed = result == 'V' ? TypeList.EMPTY
                : new TypeList(result == 'L' || result == '[' ? Kind.OBJECT : ColumnRef.fromType(String.valueOf(result)).kind);
        return new y_2(new TypeList(arguments), pushed);
    }

    /**
     * The stack effect of an instruction with a two-byte pool operand: calls and field accesses
     * take it from the member's descriptor, constant loads push the constant's kind, and the class
     * operands (new, checkcast, instanceof, anewarray) have the opcode's fixed effect.
     */
    public static y_2 poolEffect(TokenType opcode, Operand operand) {
        if (operand instanceof MemberRef || operand instanceof IndexPair) {
            return invokeEffect(opcode, operand);
        }
        if (operand instanceof MethodRef) {
            // The kind comes from the resolved owner's type and is reused for every field opcode
            // below.
            Kind value = ((MethodRef) operand).resolveOwner().getKind().kind;
            switch (opcode) {
                case GETFIELD:
                    return new y_2(Kind.OBJECT.types, value.types);
                case GETSTATIC:
                    return new y_2(TypeList.EMPTY, value.types);
                case PUTFIELD:
                    // The value is listed before the object, matching the pop order used for call
                    // arguments.
                    return new y_2(new TypeList(value, Kind.OBJECT), TypeList.EMPTY);
                // Any other opcode pops the value and pushes nothing.
                default:
                    return new y_2(value.types, TypeList.EMPTY);
            }
        }
        // Only these two opcodes push the constant's kind; unlike kind 0 in buildResult, no
        // slot-width check is made here.
        if (opcode == TokenType.LDC_W || opcode == TokenType.LDC2_W) {
            return new y_2(TypeList.EMPTY, resolveType(operand).types);
        }
        // Class operands and anything else fall back to the token's fixed effect.
        return new y_2(opcode.pops, opcode.pushes);
    }
}
