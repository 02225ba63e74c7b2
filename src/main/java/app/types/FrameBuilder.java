/*
 * Decodes one method's instruction bytes into a ClassData2 holding an instruction list,
 * local-variable spans and exception handler regions. The constructor finds the method's code
 * packet and seeds the frame; buildFrame then fills that same frame in a fixed order. It creates
 * spans for the receiver and parameters and refines them from up to two item-list tables through
 * applyHandlers. Next it decodes instructions, patching forward branch targets through ValueSink
 * callbacks, then binds local operands to spans and numbers labels. When the code has handler
 * headers, it builds a control-flow graph with dominators to derive handler ranges; compile wraps
 * the whole run so any failure surfaces as a SignatureException.
 */
package app.types;

import analysis.frame.DisplayName;
import analysis.frame.ElementTag;
import analysis.frame.Instruction;
import analysis.frame.InstructionList;
import analysis.frame.InstructionRange;
import analysis.frame.MemberRef;
import analysis.frame.VarIndexes;
import app.classpath.FreezableList;
import app.codec2.CodecIds;
import app.collect.Iterables;
import app.collect.Strings;
import app.graph5.DominatorTree;
import app.graph5.Edge;
import app.graph5.EdgeKind;
import app.graph5.GraphNode;
import app.graph5.NodeKind;
import app.protocol.CompositePacket;
import app.protocol.ConfigEntry;
import app.protocol.DescriptorInfo;
import app.protocol.ItemListPacket;
import app.protocol.NodeUpdater;
import app.text.StringConcat;
import app.util8.CoreUtils;
import codec2.Checks;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Bound to one method for its lifetime; every table buildFrame fills belongs to the frame object
 * created in the constructor, so a second buildFrame call appends to the same lists.
 */
public class FrameBuilder {
    /**
     * Shared character table read by decodeString; each message is an index range into this array
     * plus the key it is combined with.
     */
    private static short[] encodedStrings = {8717, 8709, 8724, 8712, 8719, 8708, 8740, 8709, 8710, 8713, 8718, 8713, 8724, 8713,
            8719, 8718, 3430, 3446, 3450, 3429, 3440, 7247, 7267, 7272, 7273, 8030, 8049, 7999, 8058, 8045, 8045, 8048,
            8045, 7999, 8048, 8060, 8060, 8042, 8045, 8045, 8058, 8059, 7999, 8040, 8055, 8054, 8051, 8058, 7999, 8047,
            8062, 8045, 8044, 8054, 8049, 8056, 7999, 8043, 8055, 8058, 7999, 8061, 8038, 8043, 8058, 8060, 8048, 8059,
            8058, 7999, 8048, 8057, 7999, 8050, 8058, 8043, 8055, 8048, 8059, 7999, 7992, 7994, 8044, 7973, 7994, 8044,
            7992, 7985, 4813, 4846, 4834, 4832, 4845, 4823, 4832, 4851, 4840, 4832, 4835, 4845, 4836, 4821, 4832, 4835,
            4845, 4836, 7329, 7298, 7310, 7308, 7297, 7355, 7308, 7327, 7300, 7308, 7311, 7297, 7304, 7353, 7316, 7325,
            7304, 7353, 7308, 7311, 7297, 7304, 9229, 9233, 9232, 9226, 9465, 9464, 9464, 9464, 4708, 4708, 4708, 4709,
            4615, 4612, 4609, 4709, 4617, 4618, 4614, 4612, 4617, 4735, 4709, 6874, 6909, 6885, 6898, 6911, 6906, 6903,
            6835, 6908, 6883, 6902, 6881, 6898, 6909, 6903, 6835, 6901, 6908, 6881, 6835, 6876, 6883, 6864, 6908, 6903,
            6902, 6835, 6838, 6880, 6845, 7438, 7477, 7465, 7486, 7480, 7476, 7484, 7477, 7474, 7457, 7486, 7487, 7547,
            7476, 7467, 7480, 7476, 7487, 7486, 7521, 7547, 450, 471, 452, 465, 467, 450, 453, 739, 748, 736, 745, 737,
            2239, 2231, 2214, 2234, 2237, 2230, 5865, 5867, 5862, 5862, 5849, 5859, 5886, 5871, 9615, 9635, 9657, 9632,
            9640, 9708, 9634, 9635, 9656, 9708, 9642, 9637, 9634, 9640, 9708, 9658, 9645, 9662, 9637, 9645, 9646, 9632,
            9641, 9708, 9645, 9656, 9708, 9663, 9632, 9635, 9656, 9708, 9705, 9640, 9708, 9645, 9634, 9640, 9708, 9635,
            9642, 9642, 9663, 9641, 9656, 9708, 9705, 9640, 9698, 3448, 3412, 3406, 3415, 3423, 3355, 3413, 3412, 3407,
            3355, 3421, 3410, 3413, 3423, 3355, 3422, 3413, 3407, 3401, 3394, 3355, 3413, 3412, 3423, 3422, 3355, 3421,
            3412, 3401, 3355, 3411, 3418, 3413, 3423, 3415, 3422, 3401, 3355, 3418, 3407, 3355, 3412, 3421, 3421, 3400,
            3422, 3407, 3355, 3358, 3423, 3349};

    /**
     * Source of the owner, visibility, sub-packets, parameter containers, name and descriptor used
     * throughout the build.
     */
    public final MethodSignature method;
    /**
     * Resolves the index operands read from the instruction stream through findType,
     * findAnnotation, lookupSymbol, findReference and getValue.
     */
    public final SymbolLookup constants;

    public final TypeNode owner;
    /**
     * Read only to test for static, which decides whether buildFrame adds a receiver span at slot
     * 0.
     */
    public final int modifiers;
    /**
     * Code packet whose payloadBuffer holds the instruction bytes; dataLength bounds the initial
     * spans, headers holds handler entries and subPackets holds the two optional tables.
     */
    public final CompositePacket code;

    /**
     * Result object; buildFrame writes into its nameTable, typeTable, typeCache and cachedType and
     * returns this same instance.
     */
    public final ClassData2 frame;

    public FrameBuilder(MethodSignature method, SymbolLookup constants) {
        // Both arguments are checked before any field is set, so a null method or lookup fails
        // here rather than on a later dereference.
        CoreUtils.checkNotNull(method, decodeString(0, 16, 8800));
        this.method = method;
        CoreUtils.checkNotNull(constants, decodeString(16, 21, 3349));
        this.constants = constants;

        this.owner = method.owner;
        this.modifiers = method.getVisibility();

        // Looks the code packet up by a decoded name among the method's sub-packets; the cast
        // below throws ClassCastException if the match is another packet kind, and a null result
        // passes the cast but fails on the first field read at the next step.
        NodeUpdater metadata = NodeUpdater.find(decodeString(21, 25, 7180), method.subPackets);

        this.code = (CompositePacket) metadata;
        this.frame = new ClassData2(method);

        // Copies three size values from the code packet into the frame before any decoding
        // happens.
        this.frame.lastFlags = code.payloadBuffer.size();
        this.frame.lastOffset = code.size;
        this.frame.lastLength = code.extra;
    }

    /**
     * Merges one item-list table into the span list. For each entry, id is the slot, width the
     * start offset and width plus height the end offset; for example width 4 and height 10 give
     * bounds 4 to 14. findBest returns an existing span for that slot and offset or null, in which
     * case a new span is appended. A non-empty entry name overwrites the span's name, and a
     * disabled entry also pins the span's type to the entry owner and marks it exact.
     */
    public final void applyHandlers(SegmentList segments, ItemListPacket subPacket, List<ContainerNode> containers) {
        for (ConfigEntry handler : subPacket.items) {
            int start = handler.id;
            int length = handler.width;

            int endOffset = length + handler.height;

            ArrayTypeRange span = segments.findBest(start, length);
            if (span == null) {
                span = new ArrayTypeRange(start, handler.name, this.method, handler.owner);
                segments.checkNotFrozen();
                segments.add(segments.size(), span);
            } else if (!Strings.isNullOrEmpty(handler.name)) {
                span.name = handler.name;
            }

            if (!handler.enabled) {
                span.type = handler.owner;
                span.ensureOpen();
                span.exact = true;
            }

            // ensureOpen is called before every field write on a span, and checkNotFrozen is
            // called before every list add. This code always keeps that order.
            span.ensureOpen();
            // Setting negated marks the span as confirmed by a table; the pass in buildFrame that
            // runs after both tables resets the bounds of any span still unmarked.
            span.negated = true;

            span.ensureOpen();
            span.lowerBound = length;
            span.ensureOpen();
            span.upperBound = endOffset;

            // An entry starting at offset 0 describes a slot live on entry, so its name is copied
            // to the first container with the same slot, but only if that container has no name
            // yet.
            if (handler.width == 0) {
                NamedNode container = null;

                for (int i = 0; i < containers.size(); i++) {
                    if (containers.get(i).slot == handler.id) {
                        container = containers.get(i);
                        break;
                    }
                }

                if (container != null && !container.hasName()) {
                    container.name = handler.name;
                }
            }
        }
    }

    public final ClassData2 buildFrame() {
        DataBuffer buffer = this.code.payloadBuffer;
        // Rewinds to offset 0 so decoding starts at the first instruction; buffer.position then
        // serves as both the read cursor and the current instruction offset.
        buffer.seek(0);

        ClassData2 result = this.frame;
        InstructionList nameTable = result.nameTable;
        SegmentList typeTable = result.typeTable;

        // Both tables are optional and are found by decoded names; a missing one is null and its
        // applyHandlers call below is skipped.
        ItemListPacket localTable = (ItemListPacket) NodeUpdater.find(decodeString(88, 106, 4737), this.code.subPackets);
        ItemListPacket typeTable2 = (ItemListPacket) NodeUpdater.find(decodeString(106, 128, 7405), this.code.subPackets);

        // Instance methods get a receiver span at slot 0 covering the whole code, and its
        // container is stored as the frame's cachedType.
        boolean isInstance = !Modifier.isStatic(this.modifiers);
        List<ContainerNode> containers = this.method.children;
        if (isInstance) {
            TypeNode ownerType = this.owner;
            String receiverName = decodeString(128, 132, 9337);
            ContainerNode container = new ContainerNode(0, receiverName, ownerType);

            ArrayTypeRange span = new ArrayTypeRange(0, receiverName, this.method, this.owner);
            span.ensureOpen();
            span.lowerBound = 0;
            span.ensureOpen();
            span.upperBound = this.code.dataLength;
            span.ensureOpen();
            // Left unconfirmed here; unless a table entry matches slot 0 at offset 0, the later
            // pass resets these bounds to -1.
            span.negated = false;
            span.ensureOpen();
            span.bound = container;

            typeTable.checkNotFrozen();
            typeTable.add(typeTable.size(), span);
            this.frame.cachedType = container;
        }

        // Each parameter container gets an exact span at its own slot over the whole code, also
        // unconfirmed until a table matches it.
        for (int i = 0; i < containers.size(); ++i) {
            ContainerNode container = containers.get(i);
            int depth = container.slot;
            String name = container.getDisplayName();

            ArrayTypeRange spanx = new ArrayTypeRange(depth, name, this.method, container.type);
            spanx.ensureOpen();
            spanx.lowerBound = 0;
            spanx.ensureOpen();
            spanx.upperBound = this.code.dataLength;

            spanx.ensureOpen();
            spanx.exact = true;
            spanx.ensureOpen();
            spanx.negated = false;
            spanx.ensureOpen();
            spanx.bound = container;

            typeTable.checkNotFrozen();
            typeTable.add(typeTable.size(), spanx);
        }

        // The first table is applied before the second, so when both describe the same span, the
        // second one's name and type are the ones that remain.
        if (localTable != null) {
            this.applyHandlers(typeTable, localTable, containers);
        }

        if (typeTable2 != null) {
            this.applyHandlers(typeTable, typeTable2, containers);
        }

        // Spans not confirmed by a table get no bounds.
        for (ArrayTypeRange span : typeTable) {
            // Only spans a table marked keep their bounds; for example an unconfirmed parameter
            // span ends with lower and upper bounds of -1.
            if (!span.negated) {
                span.ensureOpen();
                span.lowerBound = -1;
                span.ensureOpen();
                span.upperBound = -1;
            }
        }

        // Forward jump targets are patched once the instruction at that offset is read.
        ValueSink[] sinks = new ValueSink[buffer.size()];

        // Each pass decodes one instruction; idx is its start offset, and every relative branch
        // offset below is made absolute by adding idx.
        while (buffer.position < buffer.size()) {
            int idx = buffer.position;
            int opcode = buffer.readUnsignedByte();

            // 196 is the JVM wide prefix; the next byte is folded in, so 196 followed by 0x15
            // gives 0xC415, whose high byte selects WIDE_OPCODES and whose low byte indexes it.
            // The prefix is nonzero only after this branch.
            if (opcode == 196) {
                opcode = (opcode << 8) | buffer.readUnsignedByte();
            }

            ElementTag[] opcodeTable = null;
            int prefix = opcode >> 8;
            if (prefix != 0) {
                if (prefix == 196) {
                    opcodeTable = ElementTag.WIDE_OPCODES;
                }
            } else {
                opcodeTable = ElementTag.OPCODES;
            }
            ElementTag tag = opcodeTable[opcode & 0xff];

            Instruction instruction;

            // Message pieces used below; badOperandFormat is formatted with the tag when an
            // instruction's format does not fit the operand case it reached.
            String nameSuffix = decodeString(132, 136, 9433);
            String namePrefix = decodeString(136, 151, 4677);
            String badOperandFormat = decodeString(151, 181, 6803);

            // Each case reads exactly its format's operand bytes in stream order; reading one byte
            // too many or too few would misalign every later opcode.
            switch (Checks.ordinalOf(tag.format)) {
                case 0: {
                    int operand;

                    // Loads and stores with the slot built into the opcode read no operand bytes
                    // but still record a span use at this offset.
                    if (tag.isLoad() || tag.isStore()) {
                        operand = VarIndexes.getVarIndex(tag);
                        typeTable.createSpan(operand, tag, idx);
                    }

                    // Only format 1 is accepted for operand-free instructions; anything else
                    // reaching this case throws.
                    if (tag.format == 1) {
                        instruction = new Instruction(tag);
                        break;
                    }

                    throw new IllegalArgumentException(String.format(badOperandFormat, tag));
                }

                case 1: {
                    // Array element type codes follow the JVM newarray table: 4 boolean, 5 char, 6
                    // float, 7 double, 8 byte, 9 short, 10 int and 11 long; any other code throws
                    // IllegalStateException.
                    byte type1 = (byte) buffer.readUnsignedByte();

                    TypeNode type = StandardTypes.BOOLEAN_TYPE;
                    type = switch (type1) {
                        case 8 -> StandardTypes.BYTE_TYPE;
                        case 5 -> StandardTypes.CHAR_TYPE;
                        case 6 -> StandardTypes.FLOAT_TYPE;
                        case 7 -> StandardTypes.DOUBLE_TYPE;
                        case 10 -> StandardTypes.INT_TYPE;
                        case 11 -> StandardTypes.LONG_TYPE;
                        case 9 -> StandardTypes.SHORT_TYPE;
                        case 4 -> StandardTypes.BOOLEAN_TYPE;
                        default -> throw CoreUtils.createIllegalStateException();
                    };

                    instruction = Instruction.create(tag, type);
                    break;
                }

                case 2: {
                    // Two-byte unsigned index resolved to a type through the lookup.
                    int operand = buffer.readUnsignedShort();
                    TypeNode type = this.constants.findType(operand);
                    instruction = Instruction.create(tag, type);
                    break;
                }

                case 3:
                    // A type index followed by a one-byte dimension count; both must pass the
                    // operand checks or the instruction is rejected.
                    TypeNode type = this.constants.findType(buffer.readUnsignedShort());
                    int dimensions = buffer.readUnsignedByte();

                    if (Instruction.isValidOperand(tag.format, type) && Instruction.fitsOperand(tag.format, dimensions)) {
                        instruction = new Instruction(tag, new Object[]{type, dimensions});
                        break;
                    }

                    throw new IllegalArgumentException(String.format(badOperandFormat, tag));

                case 4:
                    // Two-byte index resolved through findAnnotation; a null result fails the
                    // not-null check before the format is tested.
                    ClassData data = this.constants.findAnnotation(buffer.readUnsignedShort());
                    int operandFormat = tag.format;

                    CoreUtils.checkNotNull(data, decodeString(220, 228, 5770));
                    if (Checks.ordinalOf(operandFormat) == 4) {
                        instruction = new Instruction(tag, data);
                        // The two trailing bytes carry no value here and are read only to advance
                        // past them.
                        buffer.readUnsignedByte();
                        buffer.readUnsignedByte();

                        break;
                    }

                    throw new IllegalArgumentException(String.format(badOperandFormat, tag));

                case 5:
                    MethodType type2 = this.constants.lookupSymbol(buffer.readUnsignedShort());
                    int descriptorFormat = tag.format;

                    CoreUtils.checkNotNull(type2, decodeString(214, 220, 2258));
                    if (Checks.ordinalOf(descriptorFormat) != 5) {
                        throw new IllegalArgumentException(String.format(badOperandFormat, tag));
                    }

                    instruction = new Instruction(tag, type2);

                    // Only INVOKEINTERFACE carries two extra bytes after the index, which are
                    // consumed and discarded; other invocations end after the index.
                    if (tag != ElementTag.INVOKEINTERFACE) {
                        break;
                    }

                    buffer.readUnsignedByte();
                    buffer.readUnsignedByte();
                    break;

                case 6:
                    // Two-byte index resolved to a class reference, which must be non-null and
                    // match format 6.
                    AbstractClassType targetType = this.constants.findReference(buffer.readUnsignedShort());
                    int targetDescriptor = tag.format;

                    CoreUtils.checkNotNull(targetType, decodeString(209, 214, 645));
                    if (Checks.ordinalOf(targetDescriptor) == 6) {
                        instruction = new Instruction(tag, targetType);
                        break;
                    }

                    throw new IllegalArgumentException(String.format(badOperandFormat, tag));

                case 7:
                case 8:
                    instruction = new Instruction(tag);

                    // Wide tags take the offset from the constant at a two-byte index, format 9
                    // reads a four-byte offset and the rest a signed two-byte one. For example idx
                    // 20 with offset -8 gives target 12, and with offset 6 gives target 26.
                    int targetOffset = tag.isWide() ? ((Integer) this.constants.getValue(buffer.readUnsignedShort())).intValue() : (tag.format == 9 ? buffer.readInt() : buffer.readShort());
                    targetOffset += idx;

                    Instruction targetInsn;
                    // A backward target was decoded earlier, so it is fetched by offset from the
                    // instruction list and given a label if it has none.
                    if (targetOffset < idx) {
                        targetInsn = nameTable.getByOffset(targetOffset);

                        if (!targetInsn.hasLabel()) {
                            targetInsn.label = new Label(targetOffset);
                        }
                    } else if (targetOffset == idx) {
                        // A branch to itself points at its own instruction and labels it
                        // immediately.
                        instruction.operand = instruction;
                        instruction.label = new Label(idx);

                        break;
                    } else {
                        // Targets beyond the buffer get a detached placeholder instruction and no
                        // callback, since no instruction will ever be decoded there.
                        if (targetOffset > buffer.size()) {
                            targetInsn = new Instruction(targetOffset, ElementTag.PLACEHOLDER);

                            instruction.operand = targetInsn;
                            break;
                        } else {
                            // Forward targets register a callback at the target offset; when that
                            // instruction is decoded, the callback replaces this instruction's
                            // operand with it.
                            Instruction finalInstruction = instruction;
                            ValueSink sink = new ValueSink() {
                                @Override
                                public void accept(Instruction target) {
                                    finalInstruction.operand = target;
                                }
                            };

                            // Several branches can wait on the same offset, so an existing
                            // callback is merged with the new one rather than overwritten.
                            if (sinks[targetOffset] != null) {
                                sink = ValueSink.merge(sinks[targetOffset], sink);
                            }

                            sinks[targetOffset] = sink;
                            break;
                        }
                    }

                    // Reached only by the backward case; the self and forward cases break out
                    // earlier after setting their own operand or callback.
                    instruction.operand = targetInsn;
                    break;

                case 9:
                    // Signed one-byte immediate; case 10 is the same with a signed two-byte
                    // immediate.
                    instruction = Instruction.createWithShort(tag, buffer.readByte());
                    break;

                case 10:
                    instruction = Instruction.createWithShort(tag, buffer.readShort());
                    break;

                case 11:
                    // Eight-byte immediate, accepted only for formats 12 and 14.
                    long operand = buffer.readLong();
                    int op = tag.format;

                    if (op != 12 && op != 14) {
                        throw new IllegalArgumentException(String.format(badOperandFormat, tag));
                    }

                    instruction = new Instruction(tag, operand);
                    break;

                case 12:
                    // One-byte constant index here and a two-byte index in case 13; the operand is
                    // the constant's value, not its index.
                    int index = buffer.readUnsignedByte();
                    instruction = new Instruction(tag, (Object) this.constants.getValue(index));
                    break;

                case 13:
                    int index2 = buffer.readUnsignedShort();
                    instruction = new Instruction(tag, (Object) this.constants.getValue(index2));
                    break;

                case 14:
                    // Switch operands are aligned to four bytes.
                    while (true) {
                        // Padding bytes are skipped one at a time until the position is a multiple
                        // of four; for example a switch at idx 5 reads its opcode, leaving
                        // position 6, and skips two bytes so the default offset starts at 8.
                        if (buffer.position % 4 == 0) {
                            SwitchTable table = new SwitchTable();

                            // The default offset is relative to the switch's own offset, not to
                            // the padded position.
                            int defaultOffset = buffer.readInt() + idx;
                            int switchFormat = tag.format;

                            if (switchFormat != 15) {
                                throw new IllegalArgumentException(String.format(badOperandFormat, tag));
                            }

                            instruction = new Instruction(tag, table);

                            // Same backward, self and forward handling as single branches, except
                            // that a forward default gets a placeholder now and a callback that
                            // swaps the real instruction in later.
                            if (defaultOffset < idx) {
                                table.defaultTarget = nameTable.getByOffset(defaultOffset);
                            } else if (defaultOffset == idx) {
                                table.defaultTarget = instruction;
                            } else {
                                table.defaultTarget = new Instruction(defaultOffset, ElementTag.PLACEHOLDER);

                                ValueSink sink = new ValueSink() {
                                    @Override
                                    public void accept(Instruction target) {
                                        table.defaultTarget = target;
                                    }
                                };

                                if (sinks[defaultOffset] != null) {
                                    sink = ValueSink.merge(sinks[defaultOffset], sink);
                                }

                                sinks[defaultOffset] = sink;
                            }

                            String argumentName = decodeString(202, 209, 438);

                            int entryCount;
                            int j;

                            // A table switch stores low and high followed by high minus low plus
                            // one offsets; for example low 3 and high 5 give three targets.
                            if (tag == ElementTag.TABLESWITCH) {
                                int low = buffer.readInt();
                                int high = buffer.readInt();

                                entryCount = high - low + 1;

                                Instruction[] targets = new Instruction[entryCount];

                                table.low = low;
                                table.high = high;

                                // Each forward slot holds a placeholder until its callback,
                                // capturing the slot number in finalI, writes the decoded
                                // instruction into the same array.
                                for (j = 0; j < entryCount; ++j) {
                                    int offset = buffer.readInt() + idx;

                                    if (offset < idx) {
                                        targets[j] = nameTable.getByOffset(offset);
                                    } else if (offset == idx) {
                                        targets[j] = instruction;
                                    } else {
                                        targets[j] = new Instruction(offset, ElementTag.PLACEHOLDER);

                                        final int finalI = j;
                                        ValueSink sink = new ValueSink() {
                                            @Override
                                            public void accept(Instruction target) {
                                                targets[finalI] = target;
                                            }
                                        };

                                        if (sinks[offset] != null) {
                                            sink = ValueSink.merge(sinks[offset], sink);
                                        }

                                        sinks[offset] = sink;
                                    }
                                }

                                // Every slot is filled by one of the three branches above, so this
                                // check guards the array handed to the table.
                                CoreUtils.checkArrayElementsNotNull(targets, argumentName);
                                table.targets = targets;
                            } else {
                                // A lookup switch stores a pair count followed by that many key
                                // and offset pairs, kept in parallel arrays in stream order.
                                entryCount = buffer.readInt();

                                int[] keys = new int[entryCount];
                                Instruction[] targets = new Instruction[entryCount];

                                for (j = 0; j < entryCount; ++j) {
                                    keys[j] = buffer.readInt();

                                    int offset = buffer.readInt() + idx;

                                    if (offset < idx) {
                                        targets[j] = nameTable.getByOffset(offset);
                                    } else if (offset == idx) {
                                        targets[j] = instruction;
                                    } else {
                                        targets[j] = new Instruction(offset, ElementTag.PLACEHOLDER);

                                        final int finalI = j;
                                        ValueSink sink = new ValueSink() {
                                            @Override
                                            public void accept(Instruction target) {
                                                targets[finalI] = target;
                                            }
                                        };

                                        if (sinks[offset] != null) {
                                            sink = ValueSink.merge(sinks[offset], sink);
                                        }

                                        sinks[offset] = sink;
                                    }
                                }

                                table.keys = keys;

                                CoreUtils.checkArrayElementsNotNull(targets, argumentName);
                                table.targets = targets;
                            }
                            break;
                        }

                        buffer.readByte();
                    }

                    break;

                case 15:
                    int index3;

                    // The wide form widens the local slot index from one byte to two.
                    if (tag.isWide()) {
                        index3 = buffer.readUnsignedShort();
                    } else {
                        index3 = buffer.readUnsignedByte();
                    }

                    // Records the slot's use at this offset; the returned span becomes the operand
                    // and is rebound to the span in scope during the second pass.
                    TypedNode span2 = typeTable.createSpan(index3, tag, idx);
                    if (index3 < 0) {
                        instruction = new Instruction(tag, new DisplayName(StringConcat.concat(namePrefix, index3, nameSuffix)));
                        break;
                    }

                    if (tag.format == 16) {
                        instruction = new Instruction(tag, span2);
                        break;
                    }

                    throw new IllegalArgumentException(String.format(badOperandFormat, tag));

                case 16:
                    int index5;

                    if (tag.isWide()) {
                        index5 = buffer.readUnsignedShort();
                    } else {
                        index5 = buffer.readUnsignedByte();
                    }

                    span2 = typeTable.createSpan(index5, tag, idx);
                    // A signed one-byte increment follows the slot; case 17 reads a signed
                    // two-byte increment after a possibly wide slot.
                    short operand5 = (short) buffer.readByte();

                    if (index5 < 0) {
                        instruction = new Instruction(tag, new Object[]{new DisplayName(StringConcat.concat(namePrefix, index5, nameSuffix)), (int) operand5});
                        break;
                    }

                    instruction = Instruction.createBounded(tag, span2, operand5);
                    break;

                case 17:
                    int index2x;

                    if (tag.isWide()) {
                        index2x = buffer.readUnsignedShort();
                    } else {
                        index2x = buffer.readUnsignedByte();
                    }

                    span2 = typeTable.createSpan(index2x, tag, idx);
                    short operand2 = (short) buffer.readShort();

                    if (index2x < 0) {
                        instruction = new Instruction(tag, new Object[]{new DisplayName(StringConcat.concat(namePrefix, index2x, nameSuffix)), (int) operand2});
                        break;
                    }

                    instruction = Instruction.createBounded(tag, span2, operand2);
                    break;
                default:
                    // Formats outside the known cases end decoding with the opcode value appended
                    // to the message.
                    throw new IllegalStateException(StringConcat.concat(decodeString(181, 202, 7515), opcode));
            }

            // The offset must be set before the instruction is added, because getByOffset resolves
            // later backward targets by this value.
            instruction.offset = idx;

            nameTable.checkNotFrozen();
            nameTable.add(nameTable.size(), instruction);

            // Any callbacks waiting for this offset fire now, after the instruction is labeled.
            // Callbacks for an offset that falls inside another instruction are never consulted,
            // and their placeholders remain.
            ValueSink sink = sinks[idx];

            if (sink != null) {
                if (!instruction.hasLabel()) {
                    instruction.label = new Label(idx);
                }

                sink.accept(instruction);
            }
        }

        int k = 0;

        // Bind local operands to the span in scope at the instruction and number the labels.
        for (int i = 0; i < nameTable.size(); i++) {
            Instruction insn = (Instruction) nameTable.get(i);
            ElementTag tag = insn.opcode;
            Object operand = insn.hasOperand() ? insn.getOperand(0) : null;

            if (operand instanceof ArrayTypeRange range) {
                int span5 = insn.offset;

                // A store's variable is in scope only after the store, so the lookup moves past
                // the instruction; for example a store at offset 8 with base size 1 and operand
                // size 1 looks up offset 10.
                if (tag.isStore()) {
                    span5 += tag.getBaseSize() + Checks.operandSize(tag.format);
                }

                ArrayTypeRange found = typeTable.findBest(range.kind, span5);
                // A store that still finds no span is retried one instruction length further, and
                // a failure there throws NoSuchElementException with the slot and offset.
                if (found == null && tag.isStore()) {
                    int kind = range.kind;
                    int retryOffset = span5 + tag.getBaseSize() + Checks.operandSize(tag.format);
                    found = typeTable.findBest(kind, retryOffset);

                    if (found == null) {
                        throw new NoSuchElementException(String.format(decodeString(228, 277, 9676), kind, retryOffset));
                    }
                }

                // The first operand is replaced by the span in scope; multi-operand instructions,
                // such as increments, keep their remaining operands unchanged.
                if (found != range) {
                    if (insn.getItemCount() > 1) {
                        int count = insn.getItemCount();
                        Object[] operands = new Object[count];
                        operands[0] = found;

                        for (int j = 1; j < count; ++j) {
                            operands[j] = insn.getOperand(j);
                        }

                        insn.operand = operands;
                    } else {
                        insn.operand = found;
                    }
                }
            }

            // Labels are numbered in instruction order; for example labels on the third and
            // seventh instructions get indexes 0 and 1.
            if (insn.hasLabel()) {
                insn.label.index = k;
                ++k;
            }
        }

        List<DescriptorInfo> table2 = this.code.headers;

        // Methods without handler headers skip all graph work and return the frame with no handler
        // regions.
        if (!table2.isEmpty()) {
            List<MemberRef> blocks = this.frame.typeCache;

            EdgeKind normalEdge = EdgeKind.NORMAL;
            NodeKind basicKind = NodeKind.BASIC;

            // Graph built over the decoded instructions and the handler headers; visited marks the
            // instruction indexes that begin a new block.
            ConstraintGraph graph = new ConstraintGraph(nameTable, table2);

            // Jump and switch targets start a new block.
            for (Iterator iterator = graph.source.iterator(); iterator.hasNext();) {
                Instruction insn = (Instruction) iterator.next();
                int format = insn.opcode.format;
                // Format 8 or 9 instructions hold a single target instruction as operand, and
                // format 15 holds a SwitchTable whose default and case targets are all marked.
                if (format != 8 && format != 9) {
                    if (format == 15) {
                        SwitchTable switchTable = (SwitchTable) insn.getOperand(0);
                        graph.visited[graph.indexOf(switchTable.defaultTarget)] = true;
                        for (Instruction target : switchTable.targets) {
                            graph.visited[graph.indexOf(target)] = true;
                        }
                    }
                    continue;
                }
                graph.visited[graph.indexOf((Instruction) insn.getOperand(0))] = true;
            }

            // So does every handler entry.
            for (DescriptorInfo entry : graph.items) {
                boolean[] visited = graph.visited;
                Instruction handlerStart = graph.source.getByOffset(entry.patch);
                // The index comes from a binary search of graph.indices. This assumes bounds is
                // sorted and holds every handler start offset; a missing offset gives a negative
                // index.
                visited[Arrays.binarySearch(graph.indices, handlerStart.offset)] = true;
            }

            // Splits the instruction list into basic blocks, each starting at index and running
            // until a block boundary.
            FreezableList source = graph.source;
            int size = source.size();
            int next;
            for (int index = 0; index < size; index = next) {
                Instruction first = (Instruction) source.get(index);
                MemberRef region = graph.findPairAt(first.offset);

                while (true) {
                    next = index + 1;
                    if (next >= size) {
                        break;
                    }

                    Instruction current = (Instruction) source.get(index);
                    ElementTag currentTag = current.opcode;
                    // A block ends after an unconditional branch, before a marked instruction, or
                    // where the next instruction belongs to a different region than the block's
                    // first instruction.
                    if (currentTag.isBranch() && !currentTag.isConditional() || graph.visited[next]) {
                        break;
                    }

                    Instruction following = current.next;
                    if (following != null && graph.findPairAt(following.offset) != region) {
                        break;
                    }

                    index = next;
                }

                // Each block becomes a node indexed by its position in the node list and remembers
                // the region its first instruction lies in.
                int nodeIndex = graph.nodes.size();
                Instruction last = (Instruction) source.get(index);
                GraphNode node = new GraphNode(nodeIndex, first, last);
                node.member = region;
                graph.nodes.add(node);
            }

            // Each link gets a node of its own with no end instruction, so the edge loop below
            // skips it.
            for (MemberRef link : graph.links) {
                int nodeIndex = graph.nodes.size();
                graph.nodes.add(new GraphNode(nodeIndex, link, null));
            }

            FreezableList instructions = graph.source;
            // The graph's start node gets a normal edge to the block holding the first
            // instruction.
            graph.linkFor(graph.startNode, (Instruction) instructions.get(0), normalEdge);

            for (GraphNode node : graph.nodes) {
                Instruction end = node.end;

                if (end != null) {
                    int endOffset = end.offset;
                    FreezableList allInstructions = graph.source;
                    // Blocks ending at or beyond the end of the last instruction get no outgoing
                    // edges.
                    if (endOffset >= ((Instruction) allInstructions.get(allInstructions.size() - 1)).getNextOffset()) {
                        continue;
                    }

                    ElementTag endTag = end.opcode;

                    // Every block except one ending in an unconditional jump falls through to the
                    // next instruction, unless that instruction starts a handler, which is entered
                    // only through exception edges.
                    if (!endTag.isJump() || endTag.isConditional()) {
                        Instruction following = end.next;

                        if (following != null) {
                            boolean isHandlerStart = false;

                            for (DescriptorInfo entry : graph.items) {
                                if (entry.patch == following.offset) {
                                    isHandlerStart = true;
                                    break;
                                }
                            }

                            if (!isHandlerStart) {
                                graph.linkFor(node, following, normalEdge);
                            }
                        }
                    }

                    // Every branch and switch inside the block, not just its last instruction,
                    // adds normal edges to its targets.
                    for (Instruction insn = node.start; insn != null && insn.offset <= end.offset; insn = insn.next) {
                        int format = insn.opcode.format;

                        if (format != 8 && format != 9) {
                            if (format == 15) {
                                SwitchTable switchTable = (SwitchTable) insn.getOperand(0);
                                graph.linkFor(node, switchTable.defaultTarget, normalEdge);

                                for (Instruction target : switchTable.targets) {
                                    graph.linkFor(node, target, normalEdge);
                                }
                            }
                        } else {
                            graph.linkFor(node, (Instruction) insn.getOperand(0), normalEdge);
                        }
                    }

                    // Blocks whose last instruction has flow kind 6 also get an edge to the end
                    // node.
                    if (endTag.flowKind == 6) {
                        graph.addEdge(node, graph.endNode, normalEdge);
                    }
                }
            }

            EdgeKind exceptionEdge = EdgeKind.EXCEPTION;

            // Adds exception edges: a block ending inside a region links to the node of every link
            // sharing that region's enclosing range, skipping self-edges.
            for (GraphNode node : graph.nodes) {
                if (node.kind == basicKind) {
                    Instruction end = node.end;
                    MemberRef region = graph.findPairAt(end.offset);

                    if (region != null) {
                        for (MemberRef link : graph.links) {
                            if (link.enclosing.equals(region.enclosing)) {
                                GraphNode handlerNode = Iterables.find(graph.nodes, new TargetFieldMatcher(graph, link));

                                if (node != handlerNode) {
                                    graph.addEdge(node, handlerNode, exceptionEdge);
                                }
                            }
                        }
                    } else if (end.opcode == ElementTag.ATHROW) {
                        // An athrow outside every region links to the root node instead.
                        graph.addEdge(node, graph.rootNode, exceptionEdge);
                    }
                }

                MemberRef handler = node.member;
                if (handler != null) {
                    // Finds the innermost node region containing this handler's start offset,
                    // ranking candidates with isHigherPriority; with no match the root node is
                    // used.
                    int handlerOffset = handler.name.start.offset;
                    int count = graph.nodes.size();
                    GraphNode enclosingNode = null;
                    MemberRef innermost = null;

                    // Find the innermost handler block that contains this handler's entry.
                    for (int i = 0; i < count; ++i) {
                        GraphNode candidate = graph.nodes.get(i);
                        MemberRef candidateBlock = candidate.member;

                        if (candidateBlock != null) {
                            InstructionRange range = candidateBlock.enclosing;
                            if (range.start.offset <= handlerOffset && handlerOffset < range.end.getNextOffset()
                                    && (innermost == null || ConstraintGraph.isHigherPriority(candidateBlock, innermost))) {
                                innermost = candidateBlock;
                                enclosingNode = candidate;
                            }
                        }
                    }

                    if (enclosingNode == null) {
                        enclosingNode = graph.rootNode;
                    }

                    // When the handler lies inside another region, exception edges go to the
                    // handlers of that outer region as well, again skipping self-edges.
                    if (enclosingNode.kind != NodeKind.ROOT) {
                        for (MemberRef link : graph.links) {
                            if (CoreUtils.nullSafeEquals(link.enclosing, enclosingNode.member.enclosing)) {
                                GraphNode target = Iterables.find(graph.nodes, new TargetFieldMatcherAlt(graph, link));
                                if (target != node) {
                                    graph.addEdge(node, target, exceptionEdge);
                                }
                            }
                        }
                    }

                    // A normal edge also leads from the node to its handler's first instruction.
                    graph.linkFor(node, handler.name.start, normalEdge);
                }
            }

            List<GraphNode> nodeList = graph.nodes;
            // Dominators are computed over every node created above, block and link nodes alike.
            DominatorTree tree = new DominatorTree(nodeList.toArray(new GraphNode[nodeList.size()]));
            ArrayList<MemberRef> handlers = new ArrayList<>();
            // Keyed by identity so two header entries that compare equal still map to separate
            // handler nodes.
            IdentityHashMap<DescriptorInfo, GraphNode> entryNodes = new IdentityHashMap<>();

            for (DescriptorInfo entry : graph.items) {
                // Each header's handler start must begin a node; otherwise an
                // IllegalStateException with that offset is thrown.
                Instruction handlerStart = nameTable.getByOffset(entry.patch);
                GraphNode handlerNode = Iterables.find(graph.nodes, new LocalRangeFilter(graph, handlerStart));

                if (handlerNode == null) {
                    throw new IllegalStateException(String.format(decodeString(277, 328, 3387), handlerStart.offset));
                }

                // A handler node with no incoming edges (addEdge files those under the target's
                // outEdges) gets an edge from the tree root, so the dominator pass can reach it.
                if (handlerNode.outEdges.isEmpty()) {
                    graph.addEdge(tree.getRoot(), handlerNode, normalEdge);
                }

                entryNodes.put(entry, handlerNode);
            }

            // computeOrder runs before computeDominators, and the order it produces is scanned
            // again in the body search below.
            tree.computeOrder();
            tree.computeDominators();

            // For each header, gathers the handler body by a worklist walk from the handler node
            // through the targets of each node's inEdges.
            for (DescriptorInfo entry : graph.items) {
                GraphNode handlerNode = entryNodes.get(entry);
                ArrayList<GraphNode> covered = new ArrayList<>();
                Set<GraphNode> pending = new LinkedHashSet<>();
                Set<GraphNode> reached = new LinkedHashSet<>();

                // Collect the nodes that belong to the handler body.
                pending.add(handlerNode);
                while (!pending.isEmpty()) {
                    // The first pending node is taken and removed, and reached stops a node from
                    // being expanded twice, so cycles end.
                    GraphNode node = pending.iterator().next();
                    pending.remove(node);

                    // Nodes in the handler's chain are taken directly; any other node must pass
                    // the checks below to be included.
                    if (!handlerNode.isInChainOf(node)) {
                        boolean include;

                        check: {
                            if (node.kind == basicKind) {
                                if (!node.predecessors.contains(tree.getExit()) && !node.isInChainOf(tree.getExit())) {
                                    int startOffset = node.start.offset;
                                    List<GraphNode> order = tree.order;
                                    MemberRef innermost = null;
                                    GraphNode innermostNode = null;

                                    // Scans the order from its end for the innermost region
                                    // containing the node's start, stopping at the first node
                                    // without a region; the node is excluded unless that region's
                                    // node is among its predecessors.
                                    for (int i = order.size() - 1; i >= 0; --i) {
                                        GraphNode candidate = order.get(i);
                                        MemberRef candidateBlock = candidate.member;

                                        if (candidateBlock == null) {
                                            break;
                                        }

                                        InstructionRange range = candidateBlock.enclosing;
                                        if (range.start.offset <= startOffset && startOffset < range.end.getNextOffset()
                                                && ConstraintGraph.isHigherPriority(candidateBlock, innermost)) {
                                            innermost = candidateBlock;
                                            innermostNode = candidate;
                                        }
                                    }

                                    if (innermostNode == null || !node.predecessors.contains(innermostNode)) {
                                        include = false;
                                        break check;
                                    }
                                }

                                // An outside block is included only if it is exactly a load
                                // followed by athrow that reads the same variable slot the
                                // handler's first store wrote.
                                include = node.start.next == node.end
                                        && handlerNode.start.opcode.isStore()
                                        && node.start.opcode.isLoad()
                                        && node.end.opcode == ElementTag.ATHROW
                                        && CodecIds.varIndexOf(handlerNode.start) == CodecIds.varIndexOf(node.start);
                            } else {
                                include = false;
                            }
                        }

                        if (!include) {
                            continue;
                        }
                    }

                    if (reached.add(node)) {
                        ListIterator<Edge> edges = node.inEdges.listIterator();

                        while (edges.hasNext()) {
                            Edge edge = edges.next();
                            pending.add(edge.target);
                        }
                    }
                }

                // Only basic nodes count as body; sorted by SlotOrderComparator, each node must
                // have an index one past the node before it.
                for (GraphNode node : reached) {
                    if (node.kind == basicKind) {
                        covered.add(node);
                    }
                }

                Collections.sort(covered, new SlotOrderComparator());

                // Out-of-run nodes are dropped and the index steps back to recheck; for example
                // indexes 4, 5, 7, 8 become 4, 5, because after 7 is removed, 8 is compared with
                // 5.
                for (int i = 1; i < covered.size(); i++) {
                    GraphNode previous = covered.get(i - 1);
                    if (covered.get(i).index != previous.index + 1 && i < covered.size()) {
                        covered.remove(i);
                        i--;
                    }
                }

                Instruction last = (Instruction) nameTable.get(nameTable.size() - 1);
                InstructionRange protectedRange;
                // The header's minor offset is exclusive; equal to the code end it covers through
                // the last instruction, and otherwise it ends at the instruction before minor. For
                // example major 0 and minor 12 span from offset 0 to the instruction preceding
                // offset 12.
                if (entry.minor == last.getNextOffset()) {
                    protectedRange = new InstructionRange(nameTable.getByOffset(entry.major), last);
                } else {
                    protectedRange = new InstructionRange(nameTable.getByOffset(entry.major), nameTable.getByOffset(entry.minor).prev);
                }

                MemberRef handler;
                // Entries without an owner produce an untyped handler; both forms run from the
                // handler's first instruction to the end of the last covered node.
                if (entry.owner == null) {
                    handler = MemberRef.createUntyped(protectedRange, new InstructionRange(handlerNode.start, ((GraphNode) Iterables.getLastOrNull(covered)).end));
                } else {
                    handler = MemberRef.create(protectedRange, new InstructionRange(handlerNode.start, ((GraphNode) Iterables.getLastOrNull(covered)).end), entry.owner);
                }

                handlers.add(handler);
            }

            // Handlers are appended to the frame in header order.
            blocks.addAll(handlers);
        }

        return this.frame;
    }

    /**
     * Produces end minus start characters, each being the table entry at start plus i combined
     * with key by XOR.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(chars);
    }

    /**
     * Callback fired with the instruction decoded at an offset that earlier branches or switches
     * were waiting for. The private constructor limits subclasses to code nested in FrameBuilder.
     */
    public abstract static class ValueSink {
        private ValueSink() {
        }

        public abstract void accept(Instruction instruction);

        /**
         * Flattens into one CompositeSink, keeping first's callbacks ahead of second's; for
         * example a composite of a and b merged with c gives a, b, c, and a merged with a
         * composite of b and c also gives a, b, c.
         */
        public static ValueSink merge(ValueSink first, ValueSink second) {
            if (first instanceof CompositeSink sink) {
                ValueSink[] combined;
                if (second instanceof CompositeSink compositeSink) {
                    combined = new ValueSink[sink.children.length + compositeSink.children.length];
                    System.arraycopy(compositeSink.children, 0, combined, sink.children.length, compositeSink.children.length);
                } else {
                    combined = new ValueSink[sink.children.length + 1];
                    combined[sink.children.length] = second;
                }

                System.arraycopy(sink.children, 0, combined, 0, sink.children.length);
                return new CompositeSink(combined);
            } else if (second instanceof CompositeSink compositeSink) {
                ValueSink[] combined = new ValueSink[compositeSink.children.length + 1];
                combined[0] = first;
                System.arraycopy(compositeSink.children, 0, combined, 1, compositeSink.children.length);
                return new CompositeSink(combined);
            } else {
                ValueSink[] combined = new ValueSink[]{first, second};
                return new CompositeSink(combined);
            }
        }

        /**
         * Fans one decoded instruction out to its children in array order, so every branch waiting
         * on the same offset is patched.
         */
        public static final class CompositeSink extends ValueSink {
            /**
             * Private table for this class's own decodeString, separate from the outer class's
             * table.
             */
            private static short[] encodedStrings = {4550, 4553, 4568, 4565, 4560, 4563};
            public final ValueSink[] children;

            private CompositeSink(ValueSink[] children) {
                // Rejects a null child array element, so accept can call each child without a null
                // check.
                CoreUtils.checkArrayElementsNotNull(children, decodeString(0, 6, 4512));

                this.children = children;
            }

            private static String decodeString(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encodedStrings[start + i] ^ key);
                }
                return new String(chars);
            }

            @Override
            public void accept(Instruction value) {
                for (ValueSink child : this.children) {
                    child.accept(value);
                }
            }
        }
    }

    /**
     * Runs buildFrame and wraps any Throwable, errors included, in a SignatureException whose
     * message is formatted with the method's name and descriptor, keeping the original as its
     * cause.
     */
    public ClassData2 compile() {
        try {
            return this.buildFrame();
        } catch (Throwable e) {
            throw new SignatureException(String.format(decodeString(25, 88, 7967), this.method.getName(), this.method.getDescriptor()), e);
        }
    }
}
