package decompile.fold;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.codegen.Node;
import app.codegen.OptionalNode;
import app.constant.ConstantEntry;
import app.constant.ConstantValueRef;
import app.expr2.BaseNode;
import app.expr2.ConstantNode;
import app.expr2.Block;
import app.expr2.InvokeExpr;
import app.expr2.Literal;
import app.expr2.LiteralNode;
import app.expr2.Lookup;
import app.expr2.MethodSig;
import app.remap.ClassRegistry;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import graph.Context2;
import graph.IntPair;

/**
 * Simplifies expressions - folds constants, removes trivial operations,
 * collapses patterns that can be represented more compactly.
 */
public final class ExpressionSimplifier {

    // Direct comparison op replacing "compare result <op> k", indexed by op and then by k + 1 (k in -1, 0, 1)
    public static final HashMap<Integer, Integer[]> operandTable = new HashMap<Integer, Integer[]>();

    static {
        operandTable.put(42, new Integer[] {44, 42, 46});
        operandTable.put(43, new Integer[] {45, 43, 47});
        operandTable.put(46, new Integer[] {45, 46, null});
        operandTable.put(45, new Integer[] {null, 45, 46});
        operandTable.put(44, new Integer[] {null, 44, 47});
        operandTable.put(47, new Integer[] {44, 47, null});
    }

    // Negated form of each op, indexed by op - 42
    public static final int[] opcodeMap = new int[] {
            43, 42,
            45, 44,
            47, 46,
            49, 48
    };

    public static BaseNode simplify(BaseNode root, boolean isStatement, Context2 ctx) {
        BaseNode node = root;

        if (root.nodeType == 6) {
            Lookup nt2 = (Lookup) root;
            int op = nt2.op;
            switch (op) {
                case 12: {
                    // Check if the node can be simplified
                    BaseNode retval = unwrapNegation(nt2);
                    if (retval != null) {
                        return retval;
                    }
                    break;
                }
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47: {
                    // Comparing a three-way compare result with a constant becomes a direct comparison
                    BaseNode left = nt2.operands.get(0);
                    BaseNode right = nt2.operands.get(1);
                    if (left.nodeType == 3) {
                        BaseNode swapped = nt2.operands.get(1);
                        right = left;
                        left = swapped;
                    }
                    if (left.nodeType == 6 && right.nodeType == 3) {
                        Lookup comparison = (Lookup) left;
                        ConstantNode constant = (ConstantNode) right;
                        int compareOp = comparison.op;
                        if (compareOp != 37 && compareOp != 39 && compareOp != 38 && compareOp != 41 && compareOp != 40) {
                            break;
                        }
                        Integer[] arints = operandTable.get(nt2.op);
                        int index;
                        Integer option;
                        int replacement;
                        if (arints != null && (index = constant.getIntValue() + 1) >= 0 && index <= 2
                                && (option = arints[index]) != null) {
                            replacement = option;
                        } else {
                            replacement = -1;
                        }
                        if (replacement >= 0) {
                            if (compareOp != 37 && ((compareOp == 40 || compareOp == 38) == (replacement == 44 || replacement == 47))) {
                                ArrayList<BaseNode> args = new ArrayList<BaseNode>();
                                args.add(new Lookup(opcodeMap[replacement - 42], comparison.operands, comparison.ids));
                                return new Lookup(12, args, comparison.ids);
                            }
                            return new Lookup(replacement, comparison.operands, comparison.ids);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        children:
        while (true) {
            for (BaseNode child : root.getChildren()) {
                BaseNode simplified = simplify(child, false, ctx);
                if (simplified != null) {
                    root.replaceChild(child, simplified);
                    continue children;
                }
            }
            break;
        }

        int level = root.nodeType;
        if (level == 2) {
            MethodSig assignment = (MethodSig) root;
            BaseNode value = assignment.right;
            BaseNode target = assignment.left;
            if (value.nodeType == 6) {
                Lookup nt2 = (Lookup) value;
                int op = nt2.op;
                TypeDescriptor tAbsC;
                // Folds "x = x op y", possibly wrapped in a cast, into a compound assignment
                if (op >= 14 && op <= 28) {
                    BaseNode enable_vector = nt2.operands.get(0);
                    tAbsC = Lookup.OPERAND_TYPES[nt2.op - 14];
                    if (enable_vector.nodeType != 6) {
                        return null;
                    }
                    nt2 = (Lookup) enable_vector;
                } else {
                    tAbsC = null;
                }
                List<BaseNode> args = nt2.operands;
                BaseNode other;
                switch (nt2.op) {
                    case 0:
                    case 4:
                    case 5:
                    case 6:
                        // Symmetric ops may have the target on either side
                        if (target.equals(args.get(1))) {
                            other = args.get(0);
                            break;
                        }
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        if (!target.equals(args.get(0))) {
                            other = null;
                            break;
                        }
                        other = args.get(1);
                        break;
                    default:
                        other = null;
                        break;
                }
                if (other != null && (tAbsC == null || tAbsC.equals(other.getDefaultType()))) {
                    assignment.right = other;
                    assignment.operatorIndex = nt2.op;
                }
            }
        } else if (level == 6) {
            Lookup nt2 = (Lookup) root;
            List<BaseNode> nt1 = nt2.operands;
            switch (nt2.op) {
                case 6: {
                    for (int i = 0; i < 2; i++) {
                        BaseNode operand = nt1.get(i);
                        TypeDescriptor typeDescriptor = operand.getDefaultType();
                        // A constant -1 operand of a non-sort-7 type turns op 6 into the unary op 11
                        if (operand.nodeType == 3) {
                            int sort = typeDescriptor.sort;
                            if (sort != 7) {
                                ConstantNode constant = (ConstantNode) operand;
                                if ((sort == 5 ? ((Long) constant.value).longValue() : ((Integer) constant.value).intValue()) == -1L) {
                                    ArrayList<BaseNode> unpacked_opcode4 = new ArrayList<BaseNode>();
                                    unpacked_opcode4.add(nt1.get(1 - i));
                                    return new Lookup(11, unpacked_opcode4, nt2.ids);
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (nt1.get(0).nodeType == 3) {
                        if (((ConstantNode) nt1.get(0)).getIntValue() == 0) {
                            return new ConstantNode(TypeDescriptor.BOOLEAN, (Object) Integer.valueOf(1), nt2.ids);
                        }
                        return new ConstantNode(TypeDescriptor.BOOLEAN, (Object) Integer.valueOf(0), nt2.ids);
                    }
                    break;
                }
                case 36: {
                    BaseNode e_to = nt1.get(1);
                    BaseNode e_from = nt1.get(2);
                    if (e_to.nodeType == 3 && e_from.nodeType == 3) {
                        ConstantNode down = (ConstantNode) e_to;
                        ConstantNode from = (ConstantNode) e_from;
                        if (down.type.sort == 7 && from.type.sort == 7) {
                            if (down.getIntValue() == 0 && from.getIntValue() != 0) {
                                return new Lookup(12, nt1.get(0), nt2.ids);
                            }
                            if (down.getIntValue() != 0 && from.getIntValue() == 0) {
                                return nt1.get(0);
                            }
                        }
                    }
                    break;
                }
                case 37:
                case 38:
                case 39:
                case 40:
                case 41: {
                    // Expands the three-way compare into conditionals over a fresh local
                    int slot = ClassRegistry.context().takeAndIncrement(2);
                    TypeDescriptor operandType = nt1.get(0).getDefaultType();
                    TypeDescriptor intType = TypeDescriptor.INT;
                    Lookup signTernary = new Lookup(36, Arrays.asList(new BaseNode[] {
                            new Lookup(44, Arrays.asList(new BaseNode[] {new Literal(slot, operandType, ctx, -1),
                                    ConstantNode.zeroOf(operandType)}), null),
                            new ConstantNode(intType, (Object) Integer.valueOf(-1), null),
                            new ConstantNode(intType, (Object) Integer.valueOf(1), null)}), null);
                    Lookup equalsCheck = new Lookup(42, Arrays.asList(new BaseNode[] {
                            new MethodSig(new Literal(slot, operandType, ctx, -1),
                                    new Lookup(1, Arrays.asList(new BaseNode[] {nt1.get(0), nt1.get(1)}), null), null),
                            ConstantNode.zeroOf(operandType)}), null);
                    ctx.setType(new IntPair(slot, 0), operandType);
                    return new Lookup(36, Arrays.asList(new BaseNode[] {equalsCheck,
                            new ConstantNode(intType, (Object) Integer.valueOf(0), null), signTernary}), nt2.ids);
                }
                case 42:
                case 43: {
                    if (nt1.get(0).getDefaultType().sort != 7 || nt1.get(1).getDefaultType().sort != 7) {
                        break;
                    }
                    for (int i = 0; i < 2; i++) {
                        if (nt1.get(i).nodeType == 3) {
                            int value = (Integer) ((ConstantNode) nt1.get(i)).value;
                            int op = nt2.op;
                            if (op == 42 && value == 1 || op == 43 && value == 0) {
                                return nt1.get(1 - i);
                            }
                            ArrayList<BaseNode> args = new ArrayList<BaseNode>();
                            args.add(nt1.get(1 - i));
                            return new Lookup(12, args, nt2.ids);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (level == 8 && !isStatement) {
            Block call = (Block) root;
            concat:
            {
                TypeDescriptor builderType;
                BaseNode receiver;
                if (decodeString(0, 8, 5545).equals(call.name)) {
                    if (decodeString(8, 31, 8967).equals(call.owner)) {
                        builderType = ConcatNodes.PRIMARY_TYPE;
                    } else if (decodeString(31, 53, 5759).equals(call.owner)) {
                        builderType = ConcatNodes.SECONDARY_TYPE;
                    } else {
                        builderType = null;
                    }
                    receiver = builderType != null ? call.receiver : null;
                } else {
                    if (decodeString(53, 76, 659).equals(call.name)) {
                        List<ConstantEntry> bootstrapArgs = call.bootstrapArgs;
                        List<BaseNode> callArgs = call.arguments;
                        ConstantEntry entry;
                        ArrayList<BaseNode> parts;
                        if (bootstrapArgs != null && (entry = bootstrapArgs.get(0)).tag == 8) {
                            String recipe = (String) ((ConstantValueRef) entry).value;
                            parts = new ArrayList<BaseNode>();
                            StringBuilder builder = new StringBuilder();
                            int argIndex = 0;
                            // Char 1 takes the next call argument; chars 1 and 2 both end the current literal run
                            for (int i = 0; i < recipe.length(); i++) {
                                char c = recipe.charAt(i);
                                if (c != '\u0002' && c != '\u0001') {
                                    builder.append(c);
                                } else {
                                    if (builder.length() > 0) {
                                        parts.add(new ConstantNode(TypeDescriptor.OBJECT_TYPE_0, builder.toString(), call.ids));
                                        builder.setLength(0);
                                    }
                                    if (c == '\u0001') {
                                        parts.add(callArgs.get(argIndex));
                                        argIndex++;
                                    }
                                }
                            }
                            if (builder.length() > 0) {
                                parts.add(new ConstantNode(TypeDescriptor.OBJECT_TYPE_0, builder.toString(), call.ids));
                            }
                        } else {
                            parts = new ArrayList<BaseNode>(callArgs);
                        }
                        if (parts.size() >= 2) {
                            node = ConcatNodes.create(parts, root.ids);
                            break concat;
                        }
                    }
                    receiver = null;
                    builderType = null;
                }

                if (receiver != null) {
                    // Walk the call chain back to the creation of the builder, collecting appended parts
                    ArrayList<BaseNode> parts = new ArrayList<BaseNode>();
                    int step;
                    do {
                        if (receiver.nodeType == 8) {
                            Block link = (Block) receiver;
                            boolean accepted = false;
                            if (decodeString(76, 82, 7366).equals(link.name)) {
                                MethodDescriptor descriptor = link.parsedDescriptor;
                                if (descriptor.returnType.equals(builderType)) {
                                    TypeDescriptor[] params = descriptor.params;
                                    if (params.length == 1) {
                                        TypeDescriptor param = params[0];
                                        switch (param.sort) {
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                            case 7:
                                                accepted = true;
                                                break;
                                            case 8:
                                                accepted = param.equals(TypeDescriptor.OBJECT_TYPE_0) || param.equals(TypeDescriptor.OBJECT_TYPE_2);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            if (accepted) {
                                parts.add(0, link.arguments.get(0));
                                receiver = link.receiver;
                                step = 1;
                            } else {
                                step = 0;
                            }
                        } else if (receiver.nodeType == 10) {
                            InvokeExpr creation = (InvokeExpr) receiver;
                            boolean accepted;
                            if (creation.declaredType.equals(builderType)) {
                                TypeDescriptor[] params = creation.body.parsedDescriptor.params;
                                accepted = params.length == 0 || params.length == 1 && params[0].equals(TypeDescriptor.OBJECT_TYPE_0);
                            } else {
                                accepted = false;
                            }
                            if (accepted) {
                                Block constructorCall = creation.body;
                                if (constructorCall.parsedDescriptor.params.length == 1) {
                                    parts.add(0, constructorCall.arguments.get(0));
                                }
                                step = 2;
                            } else {
                                step = 0;
                            }
                        } else {
                            step = 0;
                        }
                        if (step == 0) {
                            break concat;
                        }
                    } while (step != 2);

                    // Bit i + 1 is set when part i of the first two is already a string
                    int stringMask = 0;
                    for (int i = 0; i < parts.size() && i < 2; i++) {
                        if (parts.get(i).getDefaultType().equals(TypeDescriptor.OBJECT_TYPE_0)) {
                            stringMask |= i + 1;
                        }
                    }
                    if (stringMask == 0) {
                        parts.add(0, new ConstantNode(TypeDescriptor.OBJECT_TYPE_0, "", root.ids));
                    }
                    for (int i = 0; i < parts.size(); i++) {
                        BaseNode part = parts.get(i);
                        if (part.nodeType == 8) {
                            Block conversion = (Block) part;
                            if (decodeString(82, 89, 2599).equals(conversion.name)
                                    && decodeString(89, 105, 5559).equals(conversion.owner)) {
                                TypeDescriptor[] params = conversion.parsedDescriptor.params;
                                if (params.length == 1) {
                                    TypeDescriptor param = params[0];
                                    switch (param.sort) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 7:
                                            part = conversion.arguments.get(0);
                                            break;
                                        case 8:
                                            if (param.equals(TypeDescriptor.OBJECT_TYPE_2)) {
                                                part = conversion.arguments.get(0);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                        // Among the first two parts, keep at least one string operand
                        boolean replace = i > 1;
                        if (!replace) {
                            replace = part.getDefaultType().equals(TypeDescriptor.OBJECT_TYPE_0) || stringMask != i + 1;
                            if (i == 0) {
                                stringMask &= 2;
                            }
                        }
                        if (replace) {
                            parts.set(i, part);
                        }
                    }
                    node = ConcatNodes.create(parts, root.ids);
                }
            }
            if (!root.equals(node)) {
                return node;
            }
        }
        return null;
    }

    public static boolean simplifyTree(Node root, Context2 ctx) {
        Node node = root;
        // Collapse an optional node with an empty body: the alternative becomes the body and the condition is negated
        if (node.inputs == null && node.kind == 2) {
            OptionalNode optional = (OptionalNode) node;
            Node body = optional.body;
            List<BaseNode> inputs2;
            if (optional.mode == 1 && (inputs2 = body.inputs) != null && inputs2.isEmpty()
                    && (body.getOutEdges().isEmpty() || !body.getOutEdges().get(0).active)) {
                optional.children.removeByKey(body.label);
                optional.mode = 0;
                optional.body = optional.alternative;
                optional.alternative = null;
                if (optional.getOutEdges().isEmpty() && !body.getOutEdges().isEmpty()) {
                    Edge edge = (Edge) body.getOutEdges().get(0);
                    body.disconnect(edge);
                    edge.source = optional;
                    if (edge.owner != null) {
                        optional.owner.adoptEdge(edge);
                    }
                    optional.linkEdge(edge);
                }
                node.root.disconnect(optional.startRef);
                optional.startRef = optional.endRef;
                optional.endRef = null;
                optional.lazy = !optional.lazy;
                List<BaseNode> slots = optional.slots;
                LiteralNode condition = (LiteralNode) optional.getOwnChild().copy();
                condition.negate();
                slots.set(0, condition);
                return true;
            }
        }

        boolean changed = true;
        while (changed) {
            changed = false;
            List children;
            List<BaseNode> inputs = node.inputs;
            if (inputs != null) {
                children = new ArrayList<BaseNode>(inputs);
            } else {
                children = new ArrayList<Object>(node.asList());
            }

            for (int i = 0; i < children.size(); ++i) {
                Object item = children.get(i);
                if (item instanceof Node) {
                    Node child = (Node) item;
                    if (!simplifyTree(child, ctx)) continue;
                    changed = true;
                    break;
                }
                if (!(item instanceof BaseNode)) continue;
                BaseNode child2 = (BaseNode) item;
                BaseNode simplified_child = simplify(child2, true, ctx);
                if (simplified_child == null) continue;
                if (node.inputs == null) {
                    node.onPortsChanged(child2, simplified_child);
                } else {
                    // Replace the input in place
                    node.inputs.set(i, simplified_child);
                }
                changed = true;
                break;
            }
        }

        return false;
    }

    public static BaseNode unwrapNegation(BaseNode node) {
        Lookup original;
        if (node.nodeType == 6 && (original = (Lookup) node).op == 12) {
            List<BaseNode> args = original.operands;
            BaseNode entry = args.get(0);
            if (entry.nodeType != 6) {
                return null;
            }

            Lookup new_entry = (Lookup) entry;
            // If the lookup was a NEGATION, unwrap the negation
            if (new_entry.op == 12) {
                BaseNode operand = new_entry.operands.get(0);
                BaseNode result = unwrapNegation(operand);
                return result != null ? result : operand;
            }

            // Push the negation into each operand of ops 48 and 49 before swapping the op
            if (new_entry.op == 48 || new_entry.op == 49) {
                List<BaseNode> entry_args = new_entry.operands;
                // Try to transform each argument
                for (int i = 0; i < entry_args.size(); i++) {
                    BaseNode root = new Lookup(12, entry_args.get(i), entry_args.get(i).ids);
                    BaseNode result = unwrapNegation(root);
                    if (result != null) {
                        root = result;
                    }
                    entry_args.set(i, root);
                }
            }

            boolean require_negation = false;
            switch (new_entry.op) {
                case 48:
                case 49:
                case 42:
                case 43:
                    require_negation = true;
                    break;
                case 44:
                case 45:
                case 46:
                case 47: {
                    require_negation = false;
                    break;
                }
                default:
                    return null;
            }

            // Ordering comparisons are only flipped for a known operand type other than sorts 2 and 3
            if (!require_negation) {
                TypeDescriptor type = TypeDescriptor.intersect(new_entry.operands.get(0).getDefaultType(), new_entry.operands.get(1).getDefaultType());
                if (type != null) {
                    require_negation = type.sort != 3 && type.sort != 2;
                }
            }

            // Replace the op by its negated form, such as "!(x > y)" => "x <= y"
            if (require_negation) {
                new_entry.op = opcodeMap[new_entry.op - 42];
                return new_entry;
            }
        }
        return null;
    }

    private static String decodeString(int offset, int end, int key) {
        char[] chars = new char[end - offset];
        for (int i = 0; i < end - offset; i++) {
            chars[i] = (char) (encodedStrings[offset + i] ^ key);
        }
        return new String(chars);
    }

    private static short[] encodedStrings = new short[] {
            5597, (short) 5574, (short) 5626, (short) 5597, (short) 5595, (short) 5568, (short) 5575, (short) 5582, (short) 9069,
            (short) 9062, (short) 9073, (short) 9062, (short) 9000, (short) 9067, (short) 9062, (short) 9065, (short) 9056, (short) 9000, (short) 9044,
            (short) 9075, (short) 9077, (short) 9070, (short) 9065, (short) 9056, (short) 9029, (short) 9074, (short) 9070, (short) 9067, (short) 9059,
            (short) 9058, (short) 9077, (short) 5653, (short) 5662, (short) 5641, (short) 5662, (short) 5712, (short) 5651, (short) 5662, (short) 5649,
            (short) 5656, (short) 5712, (short) 5676, (short) 5643, (short) 5645, (short) 5654, (short) 5649, (short) 5656,
            (short) 5693, (short) 5642, (short) 5657, (short) 5657, (short) 5658, (short) 5645, 766, 754,
            760, 758, (short) 720, 764, 765, 752, 754,
            743, 708, 762, 743, 763, (short) 720, 764, 765, 736, 743,
            754, 765, 743, 736, (short) 7335, (short) 7350, (short) 7350, (short) 7331, (short) 7336,
            (short) 7330, (short) 2641, (short) 2630, (short) 2635, (short) 2642, (short) 2626, (short) 2664, (short) 2625, (short) 5597,
            (short) 5590, (short) 5569, (short) 5590, (short) 5528, (short) 5595, (short) 5590, (short) 5593, (short) 5584, (short) 5528, (short) 5604,
            (short) 5571, (short) 5573, (short) 5598, (short) 5593, (short) 5584,
    };
}
