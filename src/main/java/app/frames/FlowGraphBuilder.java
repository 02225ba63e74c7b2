package app.frames;

import app.attribute.Annotation;
import app.location.TaggedNode;
import classfile.ClassFile;
import app.model3.Node;
import app.model3.NodeList;
import app.model9.Response;
import app.model9.Edge;
import app.model9.TypedArrayHolder;
import app.util7.ItemList;
import app.value.PairValue;
import app.value.RangeValue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/// Builds a [NodeList] flow graph for a method's bytecode by scanning instructions,
/// identifying block boundaries and wiring the edges between the blocks.
public class FlowGraphBuilder {
    /// Sentinel [Node] marking instruction offsets that start a block
    public static final Node sentinel = Node.NO_NODE;
    /// Comparator ordering [Edge] ranges by start offset (second), then by end offset (third).
    public static final RangeComparator rangeOrder = new RangeComparator();

    /// Parses the bytecode of `method` with a linear instruction scan to identify basic-block
    /// boundaries, then wires up edges between the resulting nodes.
    ///
    ///
    /// The algorithm works in two phases:
    ///
    /// - **Phase 1 - Scan.** A single pass over the raw bytes classifies every opcode.
    /// Branches, switches, returns and throws record a terminator character and the
    /// offsets of their targets. Branch targets and the instructions that follow a
    /// terminator are marked as block starts with `sentinel`.
    /// - **Phase 2 - Wire.** Nodes are created at the discovered boundaries, and each
    /// node's successor edges are set according to its terminator character.
    ///
    /// @param method the method whose bytecode will be analyzed
    /// @return a populated [NodeList], or `null` if the method lacks the attribute
    public static NodeList buildFlowGraph(ClassFile method) {
        // Without this attribute there is no bytecode to scan, and null is returned.
        Response exceptionTable = (Response) method.getAttribute(decodeString(0, 4, 3767));
        if (exceptionTable == null)
            return null;

        TaggedNode constantPool = method.constants;
        byte[] bytecode = exceptionTable.body;
        int codeLength = bytecode.length;

        // block start marker per offset, later replaced by the block's node
        Node[] exitMap = new Node[codeLength];
        // terminator kind, stored at the last byte of the terminating instruction
        char[] codeMap = new char[codeLength];
        int[] range = new int[codeLength];         // branch target, stored at the last byte of the instruction
        int[] nextOffset = new int[codeLength];    // offset of the following instruction, per instruction start
        int[][] switchKeyMap = new int[codeLength][]; // per-case match keys (tableswitch: implicit sequential)
        int[][] switchOffsetMap = new int[codeLength][]; // per-case resolved bytecode offsets

        int prevInsn = 0;
        int statementEnd = -1; // last byte of the most recent statement-ending instruction
        int insnEnd;           // last byte of the current instruction

        // First pass: identify block boundaries and record branch metadata
        exitMap[0] = sentinel; // entry point is always a block start
        for (int q = 0; q < codeLength; q = insnEnd + 1) {
            // Links each instruction start to the next one. The first iteration writes
            // nextOffset[0] = 0, and that value is overwritten once the second instruction is
            // reached.
            nextOffset[prevInsn] = q;
            int opcode = bytecode[q] & 0xFF;
            switch (opcode) {
                case 132 -> {
                    // --- iinc: ends a statement unless the same local is loaded right after ---
                    insnEnd = q + 2;
                    // An iinc ends a statement only when it directly follows the previous
                    // statement end (statementEnd == q - 1). It also must not be followed by a
                    // load of the same local. For example, statementEnd 9 and iinc at 10 give
                    // insnEnd 12, and 9 + 3 == 12.
                    if (statementEnd + 3 == insnEnd
                            && !matchesLoadPattern(bytecode, insnEnd, bytecode[insnEnd - 1] & 0xFF))
                        statementEnd = insnEnd;
                }
                case 16, 18, 21, 22, 23, 24, 25 ->
                    // --- 2-byte instructions: bipush, ldc, loads with an index byte ---
                    insnEnd = q + 1;
                case 17, 19, 20 ->
                    // --- 3-byte instructions: sipush, ldc_w, ldc2_w ---
                    insnEnd = q + 2;
                case 54, 55, 56, 57, 58 -> {
                    // --- stores with an index byte ---
                    statementEnd = q + 1;
                    insnEnd = statementEnd;
                }
                case 59, 60, 61, 62, 63, 64, 65, 66, 67, 68,
                        69, 70, 71, 72, 73, 74, 75, 76, 77, 78,
                        79, 80, 81, 82, 83, 84, 85, 86, 87, 88 -> {
                    // --- single-byte stores, array stores, pop, pop2 ---
                    statementEnd = q;
                    insnEnd = q;
                }
                // Conditional jumps (2-byte signed offset)
                case 153, 154, 155, 156, 157, 158,
                        159, 160, 161, 162, 163, 164,
                        165, 166, 198, 199 -> {
                    // --- Conditional branch (ifeq, ifne, if_icmpeq, ..., ifnull, ifnonnull) ---
                    // <<< TAG: CONDITIONAL_JUMP_HANDLING >>>
                    if (statementEnd != -1) exitMap[++statementEnd] = sentinel;
                    // Big-endian 16-bit offset relative to the opcode. The short cast makes it
                    // signed: bytes FF FB at q = 20 give -5, so the target is 15.
                    int rawOffset = (bytecode[q + 1] & 0xFF) << 8 | bytecode[q + 2] & 0xFF;
                    statementEnd = q + 2;
                    int target = (short) rawOffset + q;
                    exitMap[target] = sentinel;
                    // The terminator kind goes at the last byte of the instruction, because Phase
                    // 3 reads codeMap[block.end - 1].
                    codeMap[statementEnd] = (char) 0x63;
                    range[statementEnd] = target;
                    if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                    insnEnd = statementEnd;
                }
                case 167 -> {
                    // --- goto ('g' right after a statement end, 'G' otherwise) ---
                    // <<< TAG: GOTO_HANDLING >>>
                    int nextStatement = statementEnd + 1;
                    // 'g' (103) means the goto directly follows a statement end. 'G' (0x47) means
                    // values computed since then precede it. Phase 3 and Phase 5 treat the two
                    // differently.
                    int gotoKind = nextStatement == q ? 103 : 0x47;
                    if (statementEnd != -1) exitMap[nextStatement] = sentinel;
                    codeMap[q] = (char) gotoKind;
                    int rawOffset = (bytecode[q + 1] & 0xFF) << 8 | bytecode[q + 2] & 0xFF;
                    statementEnd = q + 2;
                    int target = (short) rawOffset + q;
                    exitMap[target] = sentinel;
                    codeMap[statementEnd] = (char) gotoKind;
                    range[statementEnd] = target;
                    if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                    insnEnd = statementEnd;
                }
                case 200 -> {
                    // <<< TAG: WIDEGOTO_HANDLING >>>
                    int gotoKind = ++statementEnd == q ? 103 : 0x47;
                    codeMap[q] = (char) gotoKind;
                    int rawOffset =
                            (bytecode[q + 1] & 0xFF) << 24 |
                            (bytecode[q + 2] & 0xFF) << 16 |
                            (bytecode[q + 3] & 0xFF) << 8 |
                            bytecode[q + 4] & 0xFF;
                    statementEnd = q + 4;
                    int target = rawOffset + q;
                    exitMap[target] = sentinel;
                    codeMap[statementEnd] = (char) gotoKind;
                    range[statementEnd] = target;
                    if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                    insnEnd = statementEnd;
                }
                case 168 -> {
                    // <<< TAG: JSR_HANDLING >>>
                    if (statementEnd != -1) exitMap[++statementEnd] = sentinel;
                    codeMap[q] = (char) 0x6A;
                    int rawOffset = (bytecode[q + 1] & 0xFF) << 8 | bytecode[q + 2] & 0xFF;
                    statementEnd = q + 2;
                    int target = (short) rawOffset + q;
                    exitMap[target] = sentinel;
                    codeMap[statementEnd] = (char) 0x6A;
                    range[statementEnd] = target;
                    if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                    insnEnd = statementEnd;
                }
                case 201 -> {
                    // <<< TAG: JSRW_HANDLING >>>
                    if (statementEnd != -1) exitMap[++statementEnd] = sentinel;
                    codeMap[q] = (char) 0x6A;
                    int rawOffset =
                            (bytecode[q + 1] & 0xFF) << 24 |
                            (bytecode[q + 2] & 0xFF) << 16 |
                            (bytecode[q + 3] & 0xFF) << 8  |
                             bytecode[q + 4] & 0xFF;
                    statementEnd = q + 4;
                    int target = rawOffset + q;
                    exitMap[target] = sentinel;
                    codeMap[statementEnd] = (char) 0x6A;
                    range[statementEnd] = target;
                    if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                    insnEnd = statementEnd;
                }
                case 169 -> {
                    // --- ret ---
                    statementEnd = q + 1;
                    codeMap[statementEnd] = (char) 0x52;
                    if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                    insnEnd = statementEnd;
                }
                case 170 -> {
                    // --- tableswitch ---
                    // <<< TAG: TABLESWITCH_HANDLING >>>
                    // tableswitch: keys are implicit (sequential from low to high), only default + targets stored
                    int alignedPos = q + 4 & 0xFFFC; // 4-byte align
                    int defaultOffset =
                            (bytecode[alignedPos++] & 0xFF) << 24 |
                            (bytecode[alignedPos++] & 0xFF) << 16 |
                            (bytecode[alignedPos++] & 0xFF) << 8 |
                            bytecode[alignedPos++] & 0xFF;
                    int defaultTarget = defaultOffset + q;
                    exitMap[defaultTarget] = sentinel;
                    int low =
                            (bytecode[alignedPos++] & 0xFF) << 24 |
                            (bytecode[alignedPos++] & 0xFF) << 16 |
                            (bytecode[alignedPos++] & 0xFF) << 8 |
                            bytecode[alignedPos++] & 0xFF;
                    int high =
                            (bytecode[alignedPos++] & 0xFF) << 24 |
                            (bytecode[alignedPos++] & 0xFF) << 16 |
                            (bytecode[alignedPos++] & 0xFF) << 8 |
                            bytecode[alignedPos++] & 0xFF;
                    // Index 0 holds the default and indices 1 to high - low + 1 hold the cases.
                    // For example, low 3 and high 5 give 4 entries: default, then keys 3, 4, 5.
                    int caseCount = high - low + 2; // +1 for default, +1 for range
                    int caseKeys[] = new int[caseCount];
                    int caseTargets[] = new int[caseCount];
                    caseTargets[0] = defaultTarget;
                    // Parse 4-byte signed offsets; keys are implicit (low..high)
                    for (int c = 1; c < caseCount; c++) {
                        caseKeys[c] = low + c - 1;
                        int offset =
                                (bytecode[alignedPos++] & 0xFF) << 24 |
                                (bytecode[alignedPos++] & 0xFF) << 16 |
                                (bytecode[alignedPos++] & 0xFF) << 8 |
                                bytecode[alignedPos++] & 0xFF;
                        int target = offset + q;
                        caseTargets[c] = target;
                        exitMap[target] = sentinel;
                    }
                    // alignedPos now points past the last jump offset, so subtracting 1 gives the
                    // instruction's last byte.
                    statementEnd = alignedPos - 1;
                    codeMap[statementEnd] = (char) 0x73;
                    switchKeyMap[statementEnd] = caseKeys;
                    switchOffsetMap[statementEnd] = caseTargets;
                    insnEnd = statementEnd;
                }
                case 171 -> {
                    // --- lookupswitch ---
                    // <<< TAG: LOOKUPSWITCH_HANDLING >>>
                    // lookupswitch: keys are explicitly stored as signed 4-byte pairs
                    int alignedPos = q + 4 & 0xFFFC; // 4-byte align
                    int defaultOffset =
                            (bytecode[alignedPos++] & 0xFF) << 24 |
                            (bytecode[alignedPos++] & 0xFF) << 16 |
                            (bytecode[alignedPos++] & 0xFF) << 8 |
                            bytecode[alignedPos++] & 0xFF;
                    int defaultTarget = defaultOffset + q;
                    exitMap[defaultTarget] = sentinel;
                    int numPairs =
                            (bytecode[alignedPos++] & 0xFF) << 24 |
                            (bytecode[alignedPos++] & 0xFF) << 16 |
                            (bytecode[alignedPos++] & 0xFF) << 8 |
                            bytecode[alignedPos++] & 0xFF;
                    int caseTotal = numPairs + 1;
                    int caseKeys[] = new int[caseTotal];
                    int caseTargets[] = new int[caseTotal];
                    caseTargets[0] = defaultTarget;
                    // Parse match-target pairs (4-byte key + 4-byte offset)
                    for (int c = 1; c <= numPairs; c++) {
                        int matchKey =
                                (bytecode[alignedPos++] & 0xFF) << 24 |
                                (bytecode[alignedPos++] & 0xFF) << 16 |
                                (bytecode[alignedPos++] & 0xFF) << 8 |
                                bytecode[alignedPos++] & 0xFF;
                        caseKeys[c] = matchKey;
                        int offset =
                                (bytecode[alignedPos++] & 0xFF) << 24 |
                                (bytecode[alignedPos++] & 0xFF) << 16 |
                                (bytecode[alignedPos++] & 0xFF) << 8 |
                                bytecode[alignedPos++] & 0xFF;
                        int target = offset + q;
                        caseTargets[c] = target;
                        exitMap[target] = sentinel;
                    }
                    statementEnd = alignedPos - 1;
                    codeMap[statementEnd] = (char) 0x73;
                    switchKeyMap[statementEnd] = caseKeys;
                    switchOffsetMap[statementEnd] = caseTargets;
                    insnEnd = statementEnd;
                }
                case 172, 173, 174, 175, 176 -> {
                    // --- Exit instruction (value return) ---
                    codeMap[q] = (char) 0x76;
                    if (q + 1 < codeLength) exitMap[q + 1] = sentinel;
                    statementEnd = q;
                    insnEnd = q;
                }
                case 177 -> {
                    // return_void
                    if (statementEnd != -1) exitMap[++statementEnd] = sentinel;
                    codeMap[q] = (char) 0x72;
                    if (q + 1 < codeLength) exitMap[q + 1] = sentinel;
                    statementEnd = q;
                    insnEnd = q;
                }
                case 178, 180, 187, 189 ->
                    // --- Inline handlers: getstatic(0xB2), getfield(0xB4), new(0xBB), anewarray(0xBD) ---
                    insnEnd = q + 2;
                case 179, 181 -> {
                    // --- putstatic, putfield ---
                    statementEnd = q + 2;
                    insnEnd = statementEnd;
                }
                case 182, 183, 184 -> {
                    // --- invokevirtual, invokespecial, invokestatic: a void call ends a statement ---
                    int cpIndex =
                        (bytecode[q + 1] & 0xFF) << 8 |
                        (bytecode[q + 2] & 0xFF);
                    insnEnd = q + 2;
                    // Chain from the member reference through its name-and-type entry to the
                    // descriptor. A descriptor ending in 'V' is a void call, which leaves nothing
                    // on the stack and so ends a statement.
                    RangeValue pooled_1 = (RangeValue) constantPool.getEntry(cpIndex);
                    PairValue pooled_2 = (PairValue) constantPool.getEntry(pooled_1.end);
                    String typeDesc = constantPool.getNameOf(pooled_2.second);
                    int descLen = typeDesc.length();
                    if (typeDesc.charAt(descLen - 1) == 'V') // void return
                        statementEnd = insnEnd;
                }
                case 185, 186 -> {
                    // <<< TAG: DYNAMIC_CALL_HANDLING_IMPL >>>
                    int cpIndex =
                        (bytecode[q + 1] & 0xFF) << 8 |
                        (bytecode[q + 2] & 0xFF);
                    RangeValue pooled_1 = (RangeValue) constantPool.getEntry(cpIndex);
                    PairValue pooled_2 = (PairValue) constantPool.getEntry(pooled_1.end);
                    String typeDesc = constantPool.getNameOf(pooled_2.second);
                    int descLen = typeDesc.length();
                    // invokeinterface and invokedynamic are 5 bytes long: a 2-byte pool index
                    // followed by two more operand bytes.
                    insnEnd = q + 4; // skip instruction bytes
                    if (typeDesc.charAt(descLen - 1) == 'V') // void return
                        statementEnd = insnEnd;
                }
                case 188 ->
                    // newarray
                    insnEnd = q + 1;
                case 191 -> {
                    // athrow
                    codeMap[q] = (char) 0x74;
                    if (q + 1 < codeLength) exitMap[q + 1] = sentinel;
                    statementEnd = q;
                    insnEnd = q;
                }
                case 192, 193 ->
                    // --- Inline handlers: checkcast(0xC0), instanceof(0xC1) ---
                    insnEnd = q + 2;
                case 194, 195 -> {
                    // --- monitorenter, monitorexit ---
                    statementEnd = q;
                    insnEnd = q;
                }
                case 196 -> {
                    // --- wide prefix ---
                    // <<< TAG: WIDE_PREFIX_HANDLING >>>
                    insnEnd = q + 1;
                    int widened = bytecode[insnEnd] & 0xFF;
                    if (widened == 132) {
                        // wide iinc
                        insnEnd += 4;
                        // Wide iinc is 6 bytes (q to q + 5), and its 16-bit local index sits at q
                        // + 2 and q + 3. The +6 test is the same "directly after a statement end"
                        // rule as the short form.
                        if (statementEnd + 6 == insnEnd
                                && !matchesLoadPattern(bytecode, insnEnd,
                                        (bytecode[insnEnd - 3] & 0xFF) << 8 | bytecode[insnEnd - 2] & 0xFF))
                            statementEnd = insnEnd;
                    } else if (widened == 169) {
                        // wide ret
                        statementEnd = insnEnd + 2;
                        codeMap[statementEnd] = (char) 0x52;
                        if (statementEnd + 1 < codeLength) exitMap[statementEnd + 1] = sentinel;
                        insnEnd = statementEnd;
                    } else {
                        switch (widened) {
                            // Wide loads and stores are 4 bytes, ending at q + 3. Only the stores
                            // end a statement.
                            case 54, 55, 56, 57, 58 ->
                                statementEnd = insnEnd + 2;
                            default -> {
                            }
                        }
                        insnEnd += 2;
                    }
                }
                case 197 ->
                    // multianewarray
                    insnEnd = q + 3;
                default ->
                    // --- single-byte instruction ---
                    insnEnd = q;
            }
            prevInsn = q;
        }
        // Closes the chain so the Phase 2 walk stops at codeLength.
        nextOffset[prevInsn] = codeLength;

        // Phase 1b: apply exception table block boundaries
        Edge[] revisions = exceptionTable.records;
        if (null != revisions) {
            for (Edge range_1 : revisions) {
                // Both the range start (second) and the handler offset (fourth) become block starts.
                // Phase 4 later reads them as key and val.
                Node start = exitMap[range_1.second] = sentinel;
                exitMap[range_1.fourth] = start;
            }
        }

        NodeList nodeList = new NodeList(method);
        // Line numbers per offset; a line number that goes down starts a new block
        TypedArrayHolder extraAttr2 = (TypedArrayHolder) exceptionTable.get(decodeString(4, 19, 6946));
        if (extraAttr2 != null) {
            Annotation[] items = extraAttr2.typedItems;
            int[] blockOffsets = new int[codeLength];
            int itemIdx = 0;
            int blockIdx = 0;
            int itemStart = items[itemIdx].lineNumber;
            for (int itemCount = items.length; ++itemIdx < itemCount; ) {
                Annotation blockInfo = items[itemIdx];
                int beginPc = blockInfo.startPc;
                while (blockIdx < beginPc) blockOffsets[blockIdx++] = itemStart;
                if (itemStart > blockInfo.lineNumber) exitMap[blockIdx] = sentinel;
                itemStart = blockInfo.lineNumber;
            }
            while (blockIdx < codeLength) blockOffsets[blockIdx++] = itemStart;
            nodeList.lineNumbers = blockOffsets;
        }

        // Phase 2: Create nodes at block boundaries
        Node firstBlock = nodeList.createNode(0x1, 0, 0);
        // Offset 0 always opens the first block, so the walk begins at the second instruction.
        int offset = nextOffset[0];
        int blockStart = 0;
        while (offset < codeLength) {
            Node newBlock = exitMap[offset];
            if (newBlock != null) {
                // From here on, every block-start slot of exitMap holds its node instead of the
                // sentinel. Phases 3 and 4 depend on this when they look up exitMap[target].
                exitMap[blockStart] = nodeList.createNode(0x0, blockStart, offset);
                blockStart = offset;
            }
            offset = nextOffset[offset];
        }
        exitMap[blockStart] = nodeList.createNode(0x0, blockStart, codeLength);

        // Phase 3: Wire edges between nodes based on terminator types
        List<Node> blocks = nodeList.nodes;
        ArrayList<Node> sw = new ItemList<>(blocks.size());
        firstBlock.owner = blocks.get(1);
        firstBlock.owner.dependents.add(firstBlock);
        int nodeCount = blocks.size();
        for (int nodeIdx = 1; nodeIdx < nodeCount; nodeIdx++) {
            Node block = blocks.get(nodeIdx);
            int ti = block.end;
            // block.end is exclusive, so ti - 1 is the last byte of the block's final instruction.
            // A 0 there means no terminator, which takes the fall-through default.
            int terminatorByte = codeMap[ti - 1];
            switch (terminatorByte) {
                case 0x47 /* 'G' */ -> {
                    // goto that does not directly follow a statement end
                    block.start = 0x10000000;
                    block.owner = exitMap[range[ti - 1]];
                    block.owner.dependents.add(block);
                }
                case 0x52 /* 'R' */ -> {
                    // ret
                    block.start = 0x4000;
                    block.owner = Node.NO_NODE;
                }
                case 0x63 /* 'c' */ -> {
                    // <<< TAG: LINK_CONDITIONAL_TAKEN >>>
                    // Conditional: fall-through successor + branch target
                    block.start = 0x8000;
                    // ti is itself a block start, so exitMap[ti] is the fall-through block.
                    block.owner = exitMap[ti];
                    block.child = exitMap[range[ti - 1]];
                    block.owner.dependents.add(block);
                    block.child.dependents.add(block);
                }
                case 0x67 /* 'g' */ -> {
                    // --- goto directly after a statement end ---
                    // <<< TAG: LINK_GOTO_NODE >>>
                    block.start = 0x4000000;
                    block.owner = exitMap[range[ti - 1]];
                    block.owner.dependents.add(block);
                }
                case 0x6a /* 'j' */ -> {
                    // Subroutine jump (JSR/JSR_W)
                    block.start = 0x2000;
                    block.owner = exitMap[ti];
                    block.owner.dependents.add(block);
                    block.child = exitMap[range[ti - 1]];
                    block.child.dependents.add(block);
                }
                case 0x76 /* 'v' */ -> {
                    // Return value
                    block.start = 0x20;
                    block.owner = Node.NO_NODE;
                }
                case 0x72 /* 'r' */ -> {
                    // Return void
                    block.start = 0x10;
                    block.owner = Node.NO_NODE;
                }
                case 0x73 /* 's' */ -> {
                    // Switch: link keys and targets
                    block.start = 0x40;
                    int[] ks = switchKeyMap[ti - 1];
                    int[] ts = switchOffsetMap[ti - 1];
                    // Extract default target (first entry = ts[0])
                    int defTarget = ts[0];
                    Node defDest = exitMap[defTarget];
                    ItemList<Node.Link> switchLinks = new ItemList<>(ts.length);
                    // Default goes first
                    switchLinks.add(new Node.Link(defDest));
                    defDest.dependents.add(block);
                    // Case entries
                    for (int p = 1, ref_len = ts.length; p < ref_len; p++) {
                        int target = ts[p];
                        // Cases that jump to the default target get no link of their own; the
                        // default link covers them. ks[0] is never read.
                        if (target == defTarget) {
                            continue; // skip duplicates of default
                        }
                        Node destNode = exitMap[target];
                        switchLinks.add(new Node.Link(ks[p], destNode));
                        destNode.dependents.add(block);
                    }
                    block.links = switchLinks;
                }
                case 0x74 /* 't' */ -> {
                    // Throw
                    block.start = 0x8;
                    block.owner = Node.NO_NODE;
                }
                default -> {
                    // Regular instruction → link to next boundary
                    block.start = 0x4;
                    block.owner = exitMap[ti];
                    block.owner.dependents.add(block);
                    // Plain fall-through blocks are collected for the merging in Phase 5.
                    sw.add(block);
                }
            }
        }

        // Phase 4: Insert copy nodes for exception table ranges and link their handlers
        if (revisions != null) {
            HashMap<Edge, Node> copyMap = new HashMap<Edge, Node>();
            TaggedNode constantPool2 = method.constants;
            // Sorting by start, then by end, means that when two entries share a start, the
            // narrower range gets its copy node first. The wider range then wraps that copy,
            // because exitMap[key] already points at it. Offsets stay below 65536, so the
            // subtraction in the comparator cannot overflow.
            Arrays.sort(revisions, rangeOrder);
            for (Edge range_2 : revisions) {
                int key = range_2.second;
                int val = range_2.fourth;
                if (key == val) continue; // empty range
                // Phase 3 is finished here, so codeMap and range at a handler offset are reused.
                // 'T' marks a handler already attached, and range holds the start of the range
                // that first used it. Because entries are sorted by start, a later entry with a
                // greater start is not attached again.
                if (codeMap[val] == 0x54 && key > exitMap[range[val]].start) continue; // key beyond copy end?
                int storedint = range_2.fifth; // 0 means no catch type
                Node copy = copyMap.get(range_2);
                if (copy == null) {
                    int endPc = range_2.third;
                    Node ext = exitMap[key];
                    copy = nodeList.createNode(0x200, key, endPc);
                    copy.owner = ext;
                    Set<Node> incomingRefs = copy.dependents;
                    Set<Node> inputs = ext.dependents;
                    // Predecessors that do not also reach `ext` as a successor are redirected to the copy
                    Iterator<Node> it = inputs.iterator();
                    while (it.hasNext()) {
                        Node node = it.next();
                        boolean isSuccessor = ext.owner == node || ext.child == node;
                        if (!isSuccessor) {
                            for (Node.Reference ref : ext.refs) {
                                if (ref.target != node) continue;
                                isSuccessor = true;
                                break;
                            }
                        }
                        if (!isSuccessor) {
                            for (Node.Link link : ext.links) {
                                if (link.node != node) continue;
                                isSuccessor = true;
                                break;
                            }
                        }
                        if (!isSuccessor && (ext.prev == node || ext.next == node)) {
                            isSuccessor = true;
                        }
                        if (!isSuccessor) {
                            node.replaceNode(ext, copy);
                            incomingRefs.add(node);
                            it.remove();
                        }
                    }
                    inputs.add(copy);
                    // Later entries with the same start wrap this copy instead of the original
                    // block. A repeat of an equal Edge (under its equals) reuses the copy
                    // through copyMap.
                    exitMap[key] = copy;
                    copyMap.put(range_2, copy);
                }
                // A catch type (fifth) of 0 attaches the handler with a null type, so it catches every
                // exception.
                String excepType = storedint == 0 ? null : constantPool2.lookupName(storedint);
                Node handler = exitMap[val];
                copy.addHandler(excepType, handler);
                handler.dependents.add(copy);
                range[val] = key;
                codeMap[val] = 0x54;
            }
        }

        // Phase 5: A fall-through block that leaves values on the stack absorbs a goto or
        // conditional block that only it reaches
        for (Node n : sw) {
            Node parent = n.owner;
            // Merges only when n is still a plain fall-through and is the sole way into its
            // successor. Absorbed blocks keep kind 0x0 and stay in nodeList.nodes.
            if (n.start != 0x4 || parent.dependents.size() != 0x1) continue;

            // A positive stack depth from StackAnalyzer at the end of n means the goto carries a
            // value left by n. The goto's block is merged into n, and n takes the 'G' kind.
            if (parent.start == 0x4000000 &&
                    StackAnalyzer.computeStackDepth(constantPool, bytecode, n) > 0) {
                // Absorb the goto
                n.start = 0x10000000;
                n.end = parent.end;
                n.owner = parent.owner;
                Set<Node> parentInput = parent.owner.dependents;
                parentInput.remove(parent);
                parentInput.add(n);
                parent.start = 0x0;
            } else {
                if (parent.start != 32768) continue; // not a conditional node
                if (StackAnalyzer.computeStackDepth(constantPool, bytecode, n) <= 0) continue; // no stack values to resolve
                // Absorb the conditional, taking over both of its successors
                n.start = 0x8000;
                n.end = parent.end;
                n.owner = parent.owner;
                Set<Node> parentInput = parent.owner.dependents;
                parentInput.remove(parent);
                parentInput.add(n);
                n.child = parent.child;
                Set<Node> parentInput2 = parent.child.dependents;
                parentInput2.remove(parent);
                parentInput2.add(n);
                parent.start = 0x0;
            }
        }
        return nodeList;
    }

    /**
     * Orders exception ranges for Phase 4 by start, then by end.
     */
    public static class RangeComparator implements Comparator<Edge> {
        @Override
        /// Compares two exception ranges by start offset, second (ascending),
        /// breaking ties by end offset, third (ascending).
        public int compare(Edge r1, Edge r2) {
            int n = r1.second - r2.second;
            return n == 0 ? r1.third - r2.third : n;
        }
    }

    // Checks whether the instruction following `pos` loads local `slot`: either iload (0x15)
    // followed by the slot index, or the matching iload_<n> opcode.
    public static boolean matchesLoadPattern(byte[] bytes, int pos, int slot) {
        // pos is the last byte of the iinc, so pos + 1 is the next opcode. For slot 2 the short
        // form is 0x1A + 2 = 0x1C.
        if (pos + 1 < bytes.length) {
            byte actual = bytes[pos + 1];
            if ((actual & 0xFF) == 0x15) { // iload opcode
                return (bytes[pos + 2] & 0xFF) == slot;
            }
            return slot < 4 && (actual & 0xFF) == slot + 0x1A; // iload_<n> variants start at 0x1A
        }
        return false;
    }

    private static short[] encoded = {3828, 3800, 3795, 3794, 7022, 6987, 6988, 6983, 7020, 6999, 6991, 6976, 6983, 6992, 7030, 6979, 6976, 6990, 6983 };

    /**
     * Returns the chars of encoded[start, end) XORed with key. Callers use the disjoint slices 0
     * to 4 and 4 to 19.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int f = 0; f < end - start; f++)
            chars[f] = (char) (encoded[start + f] ^ key);
        return new String(chars);
    }
}
