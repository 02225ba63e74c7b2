/*
 * Models one instruction as a node holding an ElementTag, an operand object, an optional label and
 * a byte offset, plus prev/next links that InstructionList maintains. The static factories check
 * an operand against the tag's format kind (from Checks.ordinalOf) with isValidOperand or
 * fitsOperand before building a node. getSize derives the encoded length from the format kind and,
 * for switch kinds, from the node's own offset, so offsets and sizes have to be worked out in list
 * order. accept turns the operand back into a typed InstructionVisitor callback, and getOperand
 * and getItemCount read an operand that is either one object or an array.
 */
package analysis.frame;

import app.codec2.DescriptorPrinter;
import app.codec2.StringEmitter;
import app.collect.ArrayUtils;
import app.types.AbstractClassType;
import app.types.ClassData;
import app.types.Label;
import app.types.MethodType;
import app.types.SwitchTable;
import app.types.TypeNode;
import app.types.TypedNode;
import app.util8.CoreUtils;
import codec2.Checks;

import java.lang.reflect.Array;

public final
class Instruction implements Comparable<Instruction> {

    private static short[] ENCODED = {5653, 5656, 5649, 5636, 5612, 5601, 5608, 5629, 163, 132, 156, 139, 134, 131, 142, 202,
            133, 154, 143, 152, 139, 132, 142, 202, 140, 133, 152, 202, 165, 154, 169, 133, 142, 143, 202, 207, 153,
            196, 6152, 6191, 6199, 6176, 6189, 6184, 6181, 6241, 6190, 6193, 6180, 6195, 6176, 6191, 6181, 6241, 6183,
            6190, 6195, 6241, 6158, 6193, 6146, 6190, 6181, 6180, 6241, 6244, 6194, 6255, 4643, 4612, 4636, 4619, 4614,
            4611, 4622, 4682, 4613, 4634, 4623, 4632, 4619, 4612, 4622, 4682, 4620, 4613, 4632, 4682, 4645, 4634, 4649,
            4613, 4622, 4623, 4682, 4687, 4633, 4676, 1470, 1465, 1459, 1458, 1455};

    /**
     * Byte position of the node; -1 means not yet assigned, which makes getSize leave out switch
     * alignment padding and makes compareTo treat all such nodes as equal.
     */
    public int offset = -1;

    /**
     * Neighbour links are set by InstructionList's onAdd, onSet, onRemove and onClear; clone never
     * copies them.
     */
    public Instruction prev;

    public Instruction next;

    public Label label;

    public ElementTag opcode;

    /**
     * Holds null, a single object, or an Object[] whose elements getOperand indexes; which form
     * applies depends on the tag's format kind.
     */
    public Object operand;

    /**
     * Only format kinds 1, 2 and 3 accept a TypeNode, and kind 1 also rejects nodes whose kind
     * ordinal is 8 through 12. For example, kind 1 with kind ordinal 10 returns false, while kind
     * 1 with ordinal 3 returns true. A null var is rejected by the check before any kind is looked
     * at.
     */
    public static
    boolean isValidOperand(int opcode, TypeNode var) {
        CoreUtils.checkNotNull(var, decode(0, 4, 5729));

        switch (Checks.ordinalOf(opcode)) {
            case 1: {
                switch (var.getKind().ordinal()) {
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12: {
                        return false;
                    }
                    default: {
                        return true;
                    }
                }
            }
            case 2:
            case 3: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    public static
    Instruction create(ElementTag tag, TypeNode var) {
        CoreUtils.checkNotNull(var, decode(4, 8, 5528));

        // tag.format, not the tag itself, decides validity, so tags that share a format kind
        // accept the same operands.
        if (!isValidOperand(tag.format, var)) {
            throw new IllegalArgumentException(String.format(decode(8, 38, 234), tag));
        }

        return new Instruction(tag, var);
    }

    /**
     * The int is range-checked with fitsOperand and then stored with var as a two-element array;
     * accept's kinds 16 and 17 read them back as getOperand(0) and getOperand(1). For kind 16, i =
     * 200 falls outside the byte range and throws IllegalArgumentException.
     */
    public static
    Instruction createBounded(ElementTag tag, TypedNode var, int i) {
        if (!fitsOperand(tag.format, i)) {
            throw new IllegalArgumentException(String.format(decode(38, 68, 6209), tag));
        }

        // Casting to Object selects the single-operand constructor, so the array itself becomes
        // the operand rather than passing through the varargs overload.
        return new Instruction(tag, (Object) new Object[] {var, i});
    }

    public static
    Instruction createWithShort(ElementTag tag, short val) {
        // The short is widened to int for fitsOperand, so kinds 10 and 17 accept every value, kind
        // 16 and kind 9 reject 200, kind 3 rejects negatives, and every other kind throws.
        if (!fitsOperand(tag.format, val)) {
            throw new IllegalArgumentException(String.format(decode(68, 98, 4714), tag));
        }

        return new Instruction(tag, Short.valueOf(val));
    }

    public Instruction(ElementTag opcode) {
        this.opcode = opcode;
        this.operand = null;
    }

    public Instruction(ElementTag opcode, Object op) {
        this.opcode = opcode;
        this.operand = op;
    }

    /**
     * The varargs array becomes the operand, so getItemCount reports its length and getOperand
     * indexes into it.
     */
    public Instruction(ElementTag opcode, Object ... oo) {
        this.opcode = opcode;
        this.operand = oo;
    }

    /**
     * Leaves operand and label null; findByOffset uses this form with ElementTag.PLACEHOLDER as a
     * search key that carries only an offset.
     */
    public Instruction(int offset, ElementTag opcode) {
        this.offset = offset;
        this.opcode = opcode;
    }

    // Decodes the XOR-masked characters from start (inclusive) to end (exclusive).
    private static
    String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }

    public
    boolean hasLabel() {
        return this.label != null;
    }

    public
    boolean hasOperand() {
        return this.operand != null;
    }

    /**
     * Returns the next offset.
     */
    public
    int getNextOffset() {
        // The result is only meaningful once offset is assigned; with offset -1 it yields
        // getSize() - 1.
        return this.offset + this.getSize();
    }

    public
    int getSize() {
        // Adds a format-dependent operand length from Checks.operandSize to the tag's base size.
        // Most kinds use that length directly, kind 15 uses 2 when the tag is wide and 1
        // otherwise, and an unexpected kind or tag ordinal throws the exception built by
        // CoreUtils.createIllegalStateException.
        final int opcode = this.opcode.format;

        int variableSize = 0;
        int size = this.opcode.getBaseSize();

        switch (Checks.ordinalOf(opcode)) {
            case 0: {
                variableSize = 0;
                break;
            }
            case 1: {
                variableSize = Checks.operandSize(opcode);
                break;
            }
            case 3: {
                variableSize = Checks.operandSize(opcode);
                break;
            }
            case 2: {
                variableSize = Checks.operandSize(opcode);
                break;
            }
            case 4: {
                variableSize = Checks.operandSize(opcode);
                break;
            }
            case 5: {
                // Kind 5 allows only tag ordinals 182 to 185, and ordinal 185 carries two bytes
                // more than the others.
                switch (this.opcode.ordinal()) {
                    case 182:
                    case 183:
                    case 184: {
                        variableSize = Checks.operandSize(opcode);
                        break;
                    }
                    case 185: {
                        variableSize = Checks.operandSize(opcode) + 2;
                        break;
                    }
                    default: {
                        throw CoreUtils.createIllegalStateException();
                    }
                }

                break;
            }

            case 6: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 7:
            case 8: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 16:
            case 17: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 9: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 11: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 12: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 10: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 13: {
                variableSize = Checks.operandSize(opcode);
                break;
            }

            case 15: {
                variableSize = this.opcode.isWide() ? 2 : 1;
                break;
            }

            case 14: {
                // Here the operand must be a SwitchTable, because its target count drives the
                // length.
                SwitchTable jumpTable = (SwitchTable) this.operand;

                int position = this.offset + size;
                int padding = 0;

                // the switch operands are aligned to 4 bytes
                if (this.offset >= 0) {
                    // Padding is computed only once the offset is known; at offset -1 the size
                    // leaves it out, so a switch can grow by up to three bytes after
                    // recomputeOffsets. Example: offset 5 with base size 1 gives position 6 and
                    // padding (4 - 2) % 4 = 2.
                    padding = (4 - (position % 4)) % 4;
                }

                switch (this.opcode.ordinal()) {
                    // Tag ordinal 170 adds 12 fixed bytes plus 4 per target, and ordinal 171 adds
                    // 8 plus 8 per target. With padding 2 and three targets, ordinal 170 gives 2 +
                    // 12 + 12 = 26 operand bytes.
                    case 170: {
                        padding += 4 * 3;
                        padding += jumpTable.targets.length * 4;
                        break;
                    }
                    case 171: {
                        padding += 8;
                        padding += jumpTable.targets.length * 8;
                        break;
                    }
                    default: {
                        throw CoreUtils.createIllegalStateException();
                    }
                }
                variableSize = padding;
                break;
            }

            default: {
                throw CoreUtils.createIllegalStateException();
            }
        }

        return size + variableSize;
    }

    @Override
    public
    Object clone() {
        // The copy keeps the offset and gets a fresh Label with the same index. An array operand
        // is cloned one level deep, so the copy's array can change on its own while its elements
        // stay shared. prev and next stay null, which leaves the copy unlinked.
        final Instruction copy = new Instruction(this.opcode, (Object) null);
        copy.offset = this.offset;

        final Label label = this.label;
        copy.label = label != null ? new Label(label.index) : null;
        copy.operand = ArrayUtils.isArray2(this.operand) ? ((Object[]) this.operand).clone() : this.operand;

        return copy;
    }

    @SuppressWarnings("unchecked")
    public
    <T> T getOperand(int index) {
        // An array operand is indexed after index is checked against 0..length-1. Any other
        // operand, null included, can only be addressed at index 0 and is returned as is. The cast
        // to T is unchecked, so a wrong type fails with ClassCastException at the caller.
        final Object operand = this.operand;
        final String name = decode(98, 103, 1495);

        if (ArrayUtils.isArray2(operand)) {
            CoreUtils.checkIndexInRange(0, Array.getLength(operand) - 1, index, name);
            return (T) Array.get(operand, index);
        }
        else {
            CoreUtils.checkIndexInRange(0, 0, index, name);
            return (T) operand;
        }
    }

    @Override
    public final
    int compareTo(Instruction o) {
        // A null argument sorts before this node.
        if (o == null) {
            return 1;
        }

        // Only offsets are compared, so nodes with equal offsets, including all unassigned -1
        // nodes, compare as equal.
        return Integer.compare(this.offset, o.offset);
    }

    @Override
    public
    String toString() {
        final StringEmitter sb = new StringEmitter();
        DescriptorPrinter.printInstruction(sb, this);
        return sb.toString();
    }

    public
    void accept(InstructionVisitor visitor) {
        // visitLabel comes first when a label is set, followed by one typed callback chosen by
        // format kind. Kinds outside 0 to 17 produce no callback after the label, and visitNode is
        // never called from here.
        if (this.hasLabel()) {
            visitor.visitLabel(this.label);
        }

        switch (Checks.ordinalOf(this.opcode.format)) {
            case 0: {
                visitor.visitSimple(this.opcode);
                break;
            }
            case 1:
            case 2:
            case 3: {
                // Kinds 1 to 3 read the first operand, which create stores as a TypeNode.
                TypeNode type = this.getOperand(0);
                visitor.visitVar(this.opcode, type);
                break;
            }

            case 4: {
                visitor.visitLookup(this.opcode, (ClassData) this.operand);
                break;
            }

            case 5: {
                visitor.visitInvoke(this.opcode, (MethodType) this.operand);
                break;
            }

            case 6: {
                visitor.visitHandle(this.opcode, (AbstractClassType) this.operand);
                break;
            }

            case 7:
            case 8: {
                visitor.visitJump(this.opcode, (Instruction) this.operand);
                break;
            }

            case 9:
            case 10: {
                // Any Number is accepted and narrowed with intValue, so a Short operand from
                // createWithShort arrives as an int.
                visitor.visitInt(this.opcode, ((Number) this.operand).intValue());
                break;
            }

            case 11: {
                visitor.visitLong(this.opcode, ((Number) this.operand).longValue());
                break;
            }

            case 12:
            case 13: {
                // Kinds 12 and 13 dispatch on the operand's runtime type. String, TypeNode, Long,
                // Float and Double each have their own callback, any other Number such as Integer
                // goes to visitInt, and any other object fails the Number cast.
                final Object operand = this.operand;

                if (operand instanceof String) {
                    visitor.visitString(this.opcode, (String) operand);
                }
                else if (operand instanceof TypeNode) {
                    visitor.visitLdcType(this.opcode, (TypeNode) operand);
                }
                else {
                    final Number number = (Number) operand;

                    if (operand instanceof Long) {
                        visitor.visitLong(this.opcode, number.longValue());
                    }
                    else if (operand instanceof Float) {
                        visitor.visitFloat(this.opcode, number.floatValue());
                    }
                    else if (operand instanceof Double) {
                        visitor.visitDouble(this.opcode, number.doubleValue());
                    }
                    else {
                        visitor.visitInt(this.opcode, number.intValue());
                    }
                }
                break;
            }

            case 14: {
                visitor.visitTableSwitch(this.opcode, (SwitchTable) this.operand);
                break;
            }

            case 15: {
                visitor.visitRef(this.opcode, (TypedNode) this.operand);
                break;
            }

            case 16:
            case 17: {
                // Reads the two-element operand built by createBounded, with the variable first
                // and the increment second.
                TypedNode lvar = this.getOperand(0);
                int incBy = ((Number) this.getOperand(1)).intValue();
                visitor.visitIinc(this.opcode, lvar, incBy);
                break;
            }
        }
    }

    public static
    boolean fitsOperand(int opcode, int operand) {
        // check constraints
        switch (Checks.ordinalOf(opcode)) {
            // Kinds 16 and 9 allow -128 to 127, kinds 17 and 10 allow -32768 to 32767, and kind 3
            // allows 0 to 255. Every other kind returns false, so createBounded and
            // createWithShort reject those kinds outright.
            case 16: {
                return operand >= Byte.MIN_VALUE && operand <= Byte.MAX_VALUE;
            }

            case 17: {
                return operand >= Short.MIN_VALUE && operand <= Short.MAX_VALUE;
            }

            case 9: {
                return operand >= -128 && operand <= 127;
            }

            case 3: {
                return operand >= 0 && operand <= 0xFF;
            }

            case 10: {
                return operand >= -32768 && operand <= Short.MAX_VALUE;
            }

            default: {
                return false;
            }
        }
    }

    /**
     * Returns the number of operand values.
     */
    public
    int getItemCount() {
        // Matches how getOperand addresses operands: null counts as 0 items, an array counts as
        // its length, and any other object counts as 1.
        final Object operand = this.operand;
        if (operand == null) {
            return 0;
        }
        else if (ArrayUtils.isArray2(operand)) {
            return Array.getLength(operand);
        }
        else {
            return 1;
        }
    }
}
