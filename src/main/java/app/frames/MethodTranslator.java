/*
 * Rebuilds source-level statements and expressions from the instructions of one basic block,
 * reading opcodes from the method's code attribute between the node's start and end offsets.
 * translateBytecode is the single entry point: it dispatches on each opcode, pushes expression
 * nodes onto the caller's ValueStack and appends finished statements to the caller's Sequence.
 * Helper methods decode constant pool references, get local-variable slots through FrameBuilder,
 * and let the binder attach expected types. Both the stack and the statement list belong to the
 * caller, so whatever is left on the stack when the block ends, such as a jump condition, stays
 * there for the next reader. All pool lookups go through the pool of the node's class file, and
 * all type names go through the TypeResolver.
 */
package app.frames;

import app.layout.tree.Block;
import app.layout.tree.Definition;
import app.model3.Node;
import app.model9.Response;
import app.text5.ElementInfo;
import app.tree3.Nil;
import app.tree3.Sequence;
import app.value.ByteValue;
import app.value.DoubleValue;
import app.value.FloatValue;
import app.value.IntValue;
import app.value.LabelValue;
import app.value.LongValue;
import app.value.RangeValue;
import app.value.PairValue;
import classfile.ClassFile;
import codec2.ValueStack;
import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.PrimitiveType;
import descriptor2.Type;
import nodes.Assignment;
import nodes.BinaryNode;
import nodes.BoolNode;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.Expression;
import nodes.ExpressionList;
import nodes.FloatLiteral;
import nodes.Grouping;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.LeafNode;
import nodes.LongLiteral;
import nodes.NamedNode;
import nodes.Operand;
import nodes.TaggedNode;
import nodes.TextNode;
import nodes.VoidLiteral;
import nodes.Wrapper;
import nodes2.OwnedNode;
import nodes2.ScopedNode;

import java.util.Map;

/**
 * Turns the bytecode of one basic block into the syntax model: expressions are built on the value
 * stack, statements (expression statements, returns, throws, switches) go into the
 * statement list, and a block that ends in a conditional jump leaves its condition on the stack
 * for the region builder (the jump's test, negated when the block is marked to invert it).
 */
public class MethodTranslator {
    /** The marker type of UNSET; the region builder reads it before it parses a pool index. */
    public static final class UnsetConstant {
    }

    public static final UnsetConstant UNSET = new UnsetConstant();

    /**
     * Set once by the constructor and read throughout translation. block may be null, which
     * creation checks before it looks up inner declarations.
     */
    public TypeResolver resolver;
    public FrameBuilder frames;
    public ElementInfo classInfo;
    public Block block;
    public Definition method;
    public String className;
    /** Binds type parameters to the type arguments of each call (Java 5 and later) or keeps raw types. */
    public QueryBuilderBase binder;

    public MethodTranslator(TypeResolver resolver, FrameBuilder frames, ElementInfo classInfo, Block block, Definition method) {
        this.resolver = resolver;
        this.frames = frames;
        this.classInfo = classInfo;
        this.block = block;
        this.method = method;
        this.className = classInfo.name;
        // A class kind of 49 or more gets a StateTracker tied to this method; lower kinds get a
        // SimpleTracker. Every later applyTo and createJoin call goes through whichever one was
        // chosen here.
        this.binder = classInfo.kind >= 49 ? new StateTracker(resolver, classInfo.name, method) : new SimpleTracker();
    }

    /** The code bytes of a method: the one code attribute among its attributes. */
    public static byte[] codeOf(ClassFile method) {
        // Returns the body of the first attribute that is a Response. When there is none, the
        // result is an empty array, not null.
        for (Object attribute : method.attributes.values()) {
            if (attribute instanceof Response) {
                return ((Response) attribute).body;
            }
        }
        return new byte[0];
    }

    @SuppressWarnings("unchecked")
    public void translateBytecode(Node node, Sequence statements, ValueStack rawStack) {
        // The raw stack is treated as holding Expression values; every push in this method is an
        // Expression node.
        ValueStack<Expression> stack = rawStack;
        // The class file comes from the node's group, and its code bytes and constant pool drive
        // every decode below.
        ClassFile classFile = node.group.group;
        byte[] code = codeOf(classFile);
        app.location.TaggedNode pool = classFile.constants;
        Map<String, Element> typeVars = frames.typeVars;
        int end = node.end;
        // offset starts at node.length and stops before node.end. Each case advances offset past
        // its own operand bytes, so the loop's increment lands on the next opcode. For example,
        // sipush at offset 10 reads bytes 11 and 12, adds 2, and the loop moves on to 13.
        for (int offset = node.length; offset < end; offset++) {
            // The source line recorded for this offset is passed into every node built from the
            // instruction.
            int line = node.group.get(offset);
            int opcode = code[offset] & 0xFF;
            Expression left;
            Expression right;
            switch (opcode) {
                case 0: // nop
                    break;
                case 1: // aconst_null
                    stack.push(new VoidLiteral(line, ClassType.UNDEFINED_OBJECT));
                    break;
                // opcode - 3 maps iconst_m1 (2) to -1 and iconst_5 (8) to 5. fromIntConstant
                // derives the literal's type from that value.
                case 2: case 3: case 4: case 5: case 6: case 7: case 8: // iconst_m1 .. iconst_5
                    stack.push(new IntLiteral(line, TypeUtils.fromIntConstant(opcode - 3), opcode - 3));
                    break;
                // lconst, fconst and dconst take their value from the distance to the first opcode
                // of their group, so fconst_2 (13) gives 2.
                case 9: case 10:
                    stack.push(new LongLiteral(line, opcode - 9));
                    break;
                case 11: case 12: case 13:
                    stack.push(new FloatLiteral(line, opcode - 11));
                    break;
                case 14: case 15:
                    stack.push(new DoubleLiteral(line, opcode - 14));
                    break;
                case 16: // bipush
                    // The signed operand byte is read once without ++ for the type and once with
                    // ++ for the value, so both see the same byte and offset ends on it. A byte of
                    // 0xFF gives -1.
                    stack.push(new IntLiteral(line, TypeUtils.fromIntConstant(code[offset + 1]), code[++offset]));
                    break;
                case 17: // sipush
                    // The two operand bytes form an unsigned number that the cast to short makes
                    // signed, so 0xFFFE becomes -2. Both reads use offset + 1 before offset moves.
                    stack.push(new IntLiteral(line, TypeUtils.fromIntConstant((short) u2(code, offset + 1)), (short) u2(code, offset + 1)));
                    offset += 2;
                    break;
                case 18: // ldc
                    // ldc has a one-byte unsigned pool index, while ldc_w and ldc2_w below use two
                    // bytes.
                    stack.push(constant(pool, line, code[++offset] & 0xFF));
                    break;
                case 19: case 20: // ldc_w, ldc2_w
                    stack.push(constant(pool, line, u2(code, offset + 1)));
                    offset += 2;
                    break;
                case 21: case 22: case 23: case 24: case 25: // xload index
                    // load receives the instruction's start offset because Java evaluates
                    // arguments left to right, so ++offset runs only afterwards. The index byte is
                    // read as unsigned.
                    stack.push(load(offset, code[++offset] & 0xFF));
                    break;
                case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
                case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41:
                case 42: case 43: case 44: case 45: // xload_n
                    // Each xload_n group spans four opcodes, so (opcode - 26) & 3 is the slot. For
                    // example, aload_0 is 42, 42 - 26 = 16, and 16 & 3 = 0.
                    stack.push(load(offset, (opcode - 26) & 3));
                    break;
                case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53: // xaload
                    // The index is on top with the array below it, so the pops come in reverse;
                    // the BinaryNode holds the array first, then the index.
                    right = stack.pop();
                    left = stack.pop();
                    stack.push(new BinaryNode(line, left, right));
                    break;
                case 54: case 55: case 56: case 57: case 58: // xstore index
                    // offset + 2 is the first byte after the two-byte instruction, where the
                    // stored value becomes live.
                    store(statements, stack, line, offset + 2, code[offset + 1] & 0xFF);
                    offset++;
                    break;
                case 59: case 60: case 61: case 62: case 63: case 64: case 65: case 66:
                case 67: case 68: case 69: case 70: case 71: case 72: case 73: case 74:
                case 75: case 76: case 77: case 78: // xstore_n
                    // Same slot arithmetic as xload_n: istore_2 is 61, and 61 - 59 = 2. Here
                    // offset + 1 skips the one-byte instruction.
                    store(statements, stack, line, offset + 1, (opcode - 59) & 3);
                    break;
                case 79: case 80: case 81: case 82: case 83: case 84: case 85: case 86: { // xastore
                    // From the top down the operands are value, index and array. The store becomes
                    // the statement array[index] = value rather than a stack value.
                    Expression value = stack.pop();
                    right = stack.pop();
                    left = stack.pop();
                    BinaryNode element = new BinaryNode(line, left, right);
                    statements.add(new app.tree3.Reference(assign(line, element, value)));
                    break;
                }
                case 87: case 88: { // pop, pop2
                    // A long or double occupies one stack entry in this model, as dup_x2 and dup2
                    // below also assume, so pop2 removes one expression. The discarded value
                    // becomes an expression statement.
                    Expression value = stack.pop();
                    // The binder gets OBJECT as the expectation for a discarded value, the same
                    // expectation push gives a void call.
                    binder.applyTo(ClassType.OBJECT, value);
                    statements.add(new app.tree3.Reference(value));
                    break;
                }
                case 89: { // dup
                    // The same expression object is pushed twice, so both uses share one node.
                    // After new and dup, the copy left below is the one that invoke later fills
                    // with constructor arguments.
                    Expression value = stack.pop();
                    stack.push(value);
                    stack.push(value);
                    break;
                }
                case 90: { // dup_x1
                    Expression value1 = stack.pop();
                    Expression value2 = stack.pop();
                    stack.push(value1);
                    stack.push(value2);
                    stack.push(value1);
                    break;
                }
                case 91: { // dup_x2
                    Expression value1 = stack.pop();
                    Expression value2 = stack.pop();
                    // A wide value2 is one entry that stands for two slots, so value1 goes below
                    // it alone. Otherwise value1 goes below two narrow entries, and the order
                    // becomes value1, value3, value2, value1.
                    if (isWide(value2)) {
                        stack.push(value1);
                    } else {
                        Expression value3 = stack.pop();
                        stack.push(value1);
                        stack.push(value3);
                    }
                    stack.push(value2);
                    stack.push(value1);
                    break;
                }
                case 92: { // dup2
                    Expression value1 = stack.pop();
                    // A wide top value is duplicated alone. Two narrow values are copied as a
                    // pair, giving value2, value1, value2, value1.
                    if (isWide(value1)) {
                        stack.push(value1);
                        stack.push(value1);
                    } else {
                        Expression value2 = stack.pop();
                        stack.push(value2);
                        stack.push(value1);
                        stack.push(value2);
                        stack.push(value1);
                    }
                    break;
                }
                case 95: { // swap
                    Expression value1 = stack.pop();
                    Expression value2 = stack.pop();
                    stack.push(value1);
                    stack.push(value2);
                    break;
                }
                case 96: case 97: case 98: case 99:
                    // opcode - 96 is 0 for int, 1 for long, 2 for float and 3 for double, and it
                    // indexes ARITHMETIC_TYPES. The last argument is the priority, where smaller
                    // binds tighter: * and / use 4, while + and - use 5.
                    binary(stack, line, opcode - 96, "+", 5);
                    break;
                case 100: case 101: case 102: case 103:
                    binary(stack, line, opcode - 100, "-", 5);
                    break;
                case 104: case 105: case 106: case 107:
                    binary(stack, line, opcode - 104, "*", 4);
                    break;
                case 108: case 109: case 110: case 111:
                    binary(stack, line, opcode - 108, "/", 4);
                    break;
                case 112: case 113: case 114: case 115:
                    binary(stack, line, opcode - 112, "%", 4);
                    break;
                case 116: case 117: case 118: case 119: // xneg
                    // Negation pops one operand and wraps it in a prefix Operand; no result type
                    // is given here.
                    stack.push(new Operand(line, "-", stack.pop()));
                    break;
                case 120: case 121:
                    // Shifts and bitwise operators exist only in int and long forms, so kind is 0
                    // or 1.
                    binary(stack, line, opcode - 120, "<<", 6);
                    break;
                case 122: case 123:
                    binary(stack, line, opcode - 122, ">>", 6);
                    break;
                case 124: case 125:
                    binary(stack, line, opcode - 124, ">>>", 6);
                    break;
                case 126: case 127:
                    binary(stack, line, opcode - 126, "&", 9);
                    break;
                case 128: case 129:
                    binary(stack, line, opcode - 128, "|", 11);
                    break;
                case 130: case 131:
                    binary(stack, line, opcode - 130, "^", 10);
                    break;
                case 132: { // iinc
                    // The index byte is unsigned but the delta byte keeps its sign, so 0xFB means
                    // subtract 5.
                    int index = code[offset + 1] & 0xFF;
                    int delta = code[offset + 2];
                    increment(statements, line, offset, index, delta);
                    offset += 2;
                    break;
                }
                // Each conversion wraps the popped value in a nodes.Reference carrying the target
                // type. The source type plays no part, so all conversions to long share one case.
                case 133: case 140: case 143: // i2l, f2l, d2l
                    stack.push(new nodes.Reference(line, PrimitiveType.LONG, stack.pop()));
                    break;
                case 134: case 137: case 144: // i2f, l2f, d2f
                    stack.push(new nodes.Reference(line, PrimitiveType.FLOAT, stack.pop()));
                    break;
                case 135: case 138: case 141: // i2d, l2d, f2d
                    stack.push(new nodes.Reference(line, PrimitiveType.DOUBLE, stack.pop()));
                    break;
                case 136: case 139: case 142: // l2i, f2i, d2i
                    stack.push(new nodes.Reference(line, PrimitiveType.INT_FLAGGED, stack.pop()));
                    break;
                case 145:
                    stack.push(new nodes.Reference(line, PrimitiveType.BYTE, stack.pop()));
                    break;
                case 146:
                    stack.push(new nodes.Reference(line, PrimitiveType.CHAR, stack.pop()));
                    break;
                case 147:
                    stack.push(new nodes.Reference(line, PrimitiveType.SHORT, stack.pop()));
                    break;
                case 148: case 149: case 150: case 151: case 152: // lcmp, fcmpl, fcmpg, dcmpl, dcmpg
                    right = stack.pop();
                    left = stack.pop();
                    // The comparison is kept as a node labelled cmp and typed int, so that
                    // compareWithZero can unfold it when the following ifxx tests it against zero.
                    stack.push(new TaggedNode(line, PrimitiveType.INT_FLAGGED, left, "cmp", right, 5));
                    break;
                case 153: case 154: case 155: case 156: case 157: case 158: // ifeq .. ifle
                    // opcode - 153 maps ifeq..ifle to 0..5 in the operator tables. The two branch
                    // bytes are skipped because the flow graph holds the target, and the condition
                    // stays on the stack for the region builder.
                    stack.push(compareWithZero(line, stack.pop(), operator(node, opcode - 153)));
                    offset += 2;
                    break;
                case 159: case 160: case 161: case 162: case 163: case 164: case 165: case 166: // if_icmp.., if_acmp..
                    right = stack.pop();
                    left = stack.pop();
                    // Only the ordering tests (lt, ge, gt, le) mark their operands as numeric,
                    // because == and != can also compare booleans.
                    if (opcode >= 161 && opcode <= 164) {
                        numeric(left);
                        numeric(right);
                    }
                    // (opcode - 159) % 6 maps if_icmpeq..if_icmple to 0..5. It wraps if_acmpeq
                    // (165) and if_acmpne (166) to 0 and 1, which are == and !=.
                    stack.push(comparison(line, left, operator(node, (opcode - 159) % 6), right));
                    offset += 2;
                    break;
                case 167: // goto: the flow graph holds the edge
                    offset += 2;
                    break;
                case 170: case 171: // tableswitch, lookupswitch: the region builder fills the cases
                    // The switch value becomes a statement with an empty case list. Setting offset
                    // to end stops the loop, which also skips the padding and jump tables after
                    // the opcode.
                    statements.add(new app.tree3.Definition(stack.pop(), new java.util.ArrayList<>()));
                    offset = end;
                    break;
                case 172: case 173: case 174: case 175: case 176: { // xreturn
                    // The returned value may fold a preceding array initializer. When method is an
                    // ExpressionNode, the binder gets its scope as the expected type.
                    Expression value = initialized(statements, stack.pop());
                    if (method instanceof app.layout.tree.ExpressionNode) {
                        binder.applyTo(((app.layout.tree.ExpressionNode) method).scope, value);
                    }
                    statements.add(new app.tree3.Repeat(line, value));
                    break;
                }
                case 177: // return
                    statements.add(Nil.INSTANCE);
                    break;
                case 178: case 180: { // getstatic, getfield
                    // The Fieldref gives the owner class index (start) and a NameAndType (end),
                    // whose two indices name the field and its descriptor. The resolver then
                    // supplies the field's type.
                    RangeValue ref = pool.getEntry(u2(code, offset + 1));
                    String owner = pool.lookupName(ref.start);
                    PairValue nameAndType = pool.getEntry(ref.end);
                    String name = pool.getNameOf(nameAndType.first);
                    String descriptor = pool.getNameOf(nameAndType.second);
                    Type type = resolver.getFieldType(owner, name, descriptor);
                    // A static access gets a LeafNode of the owner type as its target, while an
                    // instance access pops the object reference.
                    Expression target = opcode == 178 ? new LeafNode(line, (ClassType) typeOf(owner)) : stack.pop();
                    stack.push(new Invocation(line, type, target, owner, name, descriptor));
                    offset += 2;
                    break;
                }
                case 179: case 181: { // putstatic, putfield
                    RangeValue ref = pool.getEntry(u2(code, offset + 1));
                    String owner = pool.lookupName(ref.start);
                    PairValue nameAndType = pool.getEntry(ref.end);
                    String name = pool.getNameOf(nameAndType.first);
                    String descriptor = pool.getNameOf(nameAndType.second);
                    Type type = resolver.getFieldType(owner, name, descriptor);
                    // The value lies on top of the object reference, so it is popped before the
                    // target. The field's type becomes the binder's expectation for the value.
                    Expression value = initialized(statements, stack.pop());
                    binder.applyTo(type, value);
                    Expression target = opcode == 179 ? new LeafNode(line, (ClassType) typeOf(owner)) : stack.pop();
                    statements.add(new app.tree3.Reference(assign(line, new Invocation(line, type, target, owner, name, descriptor), value)));
                    offset += 2;
                    break;
                }
                case 182: case 183: case 184: case 185: // invokevirtual, invokespecial, invokestatic, invokeinterface
                    invoke(statements, stack, pool, line, opcode, u2(code, offset + 1));
                    // invokeinterface carries a count byte and a zero byte after its two-byte
                    // index, so it has four operand bytes instead of two.
                    offset += opcode == 185 ? 4 : 2;
                    break;
                case 187: // new
                    // The ScopedNode pushed here is usually duplicated by dup, and it receives its
                    // arguments when invokespecial <init> runs.
                    stack.push(creation(line, pool.lookupName(u2(code, offset + 1))));
                    offset += 2;
                    break;
                case 188: { // newarray
                    // The newarray type code runs from 4 (boolean) to 11 (long), so subtracting 4
                    // indexes NEW_ARRAY_TYPES. For example, code 10 gives index 6, the int entry.
                    Type type = NEW_ARRAY_TYPES[(code[++offset] & 0xFF) - 4].withDimensions(1);
                    stack.push(new Grouping(line, type, stack.pop()));
                    break;
                }
                case 189: { // anewarray
                    Type type = typeOf(pool.lookupName(u2(code, offset + 1)));
                    stack.push(new Grouping(line, type.withDimensions(type.getDimensions() + 1), stack.pop()));
                    offset += 2;
                    break;
                }
                case 190: // arraylength
                    stack.push(new Wrapper(line, stack.pop()));
                    break;
                case 191: // athrow
                    statements.add(new app.tree3.Raw(stack.pop()));
                    break;
                case 192: // checkcast
                    // checkcast wraps the value in the same nodes.Reference used for numeric
                    // conversions, here with the class or array type from the pool.
                    stack.push(new nodes.Reference(line, typeOf(pool.lookupName(u2(code, offset + 1))), stack.pop()));
                    offset += 2;
                    break;
                case 193: // instanceof
                    stack.push(new Operand(line, stack.pop(), typeOf(pool.lookupName(u2(code, offset + 1)))));
                    offset += 2;
                    break;
                case 194: case 195: // monitorenter, monitorexit
                    // monitorenter and monitorexit both become a Diagnostic statement, told apart
                    // by 0 and 1.
                    statements.add(new app.tree5.Diagnostic(stack.pop(), opcode == 194 ? 0 : 1));
                    break;
                case 196: { // wide
                    // After the wide prefix come the real opcode and a two-byte index. Once offset
                    // += 2 runs, offset sits on the index's last byte, so offset + 1 is the next
                    // byte.
                    int next = code[++offset] & 0xFF;
                    int index = u2(code, offset + 1);
                    offset += 2;
                    if (next == 132) {
                        // wide iinc has a signed two-byte delta after the index, which the extra
                        // offset += 2 consumes.
                        increment(statements, line, offset, index, (short) u2(code, offset + 1));
                        offset += 2;
                    } else if (next >= 21 && next <= 25) {
                        stack.push(load(offset, index));
                    } else if (next >= 54 && next <= 58) {
                        store(statements, stack, line, offset + 1, index);
                    }
                    break;
                }
                case 197: { // multianewarray
                    Type type = typeOf(pool.lookupName(u2(code, offset + 1)));
                    // The dimension count is the byte after the two-byte class index. The counts
                    // are popped last-first and inserted at position 0, so the list reads
                    // outermost first. type is already the full array type from the operand, so no
                    // dimension is added.
                    int dimensions = code[offset + 3] & 0xFF;
                    ExpressionList counts = new ExpressionList(dimensions);
                    for (int i = 0; i < dimensions; i++) {
                        counts.add(0, stack.pop());
                    }
                    stack.push(new Grouping(line, type, counts));
                    offset += 3;
                    break;
                }
                case 198: case 199: // ifnull, ifnonnull
                    // ifnull maps to == and ifnonnull to !=, tested against a null literal; the
                    // node's flag can swap the two.
                    stack.push(comparison(line, stack.pop(), operator(node, opcode - 198), new VoidLiteral(line, ClassType.UNDEFINED_OBJECT)));
                    offset += 2;
                    break;
                // goto_w carries a four-byte offset, which is skipped just as goto's two bytes
                // are.
                case 200: // goto_w
                    offset += 4;
                    break;
                default:
                    // jsr/ret and invokedynamic are not part of the bytecode this engine reads.
                    break;
            }
        }
    }

    /**
     * Indexed in the JVM order ifeq, ifne, iflt, ifge, ifgt, ifle. NEGATIONS holds the opposite of
     * each entry at the same index, so < flips to >=.
     */
    private static final String[] COMPARISONS = {"==", "!=", "<", ">=", ">", "<="};
    private static final String[] NEGATIONS = {"!=", "==", ">=", "<", "<=", ">"};

    /**
     * The operator of a conditional jump: the jump's own test, or its negation when the block is
     * marked to invert its condition (the fall-through branch is the one written first).
     */
    private static String operator(Node node, int index) {
        // For example, with node.flagged set, ifne (index 1) yields == instead of !=.
        return node.flagged ? NEGATIONS[index] : COMPARISONS[index];
    }

    private static final PrimitiveType[] NEW_ARRAY_TYPES = {
        PrimitiveType.BOOLEAN, PrimitiveType.CHAR, PrimitiveType.FLOAT, PrimitiveType.DOUBLE,
        PrimitiveType.BYTE, PrimitiveType.SHORT, PrimitiveType.INT_FLAGGED, PrimitiveType.LONG
    };

    /**
     * Indexed by the kind that binary receives: 0 int, 1 long, 2 float, 3 double, which is the
     * JVM's opcode order within each arithmetic group.
     */
    private static final PrimitiveType[] ARITHMETIC_TYPES = {
        PrimitiveType.INT_FLAGGED, PrimitiveType.LONG, PrimitiveType.FLOAT, PrimitiveType.DOUBLE
    };

    private static int u2(byte[] code, int offset) {
        // Reads a big-endian unsigned 16-bit value, so the bytes 0x01 0x02 give 258.
        return ((code[offset] & 0xFF) << 8) | (code[offset + 1] & 0xFF);
    }

    private static boolean isWide(Expression value) {
        Type type = value.type();
        // Only long and double count as wide; dup_x2 and dup2 use this test to choose their stack
        // shuffle.
        return type == PrimitiveType.LONG || type == PrimitiveType.DOUBLE;
    }

    /** The type an internal name or an array descriptor stands for. */
    private Type typeOf(String internalName) {
        // Array class names in the pool start with '[' and are parsed as descriptors; all other
        // names are resolved as class names.
        if (internalName.charAt(0) == '[') {
            return resolver.typeForDescriptor(internalName);
        }
        return resolver.resolveClassName(internalName);
    }

    private Expression constant(app.location.TaggedNode pool, int line, int index) {
        // Integer, float, long, double and string entries become literals. Any other entry is cast
        // to ByteValue and read as a class name.
        Object entry = pool.getEntry(index);
        if (entry instanceof IntValue) {
            return new IntLiteral(line, TypeUtils.fromIntConstant(((IntValue) entry).value), ((IntValue) entry).value);
        } else if (entry instanceof FloatValue) {
            return new FloatLiteral(line, ((FloatValue) entry).value);
        } else if (entry instanceof LongValue) {
            return new LongLiteral(line, ((LongValue) entry).value);
        } else if (entry instanceof DoubleValue) {
            return new DoubleLiteral(line, ((DoubleValue) entry).value);
        } else if (entry instanceof LabelValue) {
            return new TextNode(line, pool.getNameOf(((LabelValue) entry).value));
        }
        // a class constant: Type.class
        return new nodes.ValueNode(line, typeOf(pool.getNameOf(((ByteValue) entry).value)));
    }

    private Expression load(int offset, int index) {
        // The OwnedNode keeps the offset and index next to the variable that frames.obtainSlot
        // returns for them. numeric and storedCreation later read that variable through its owner
        // field.
        return new OwnedNode(offset, index, frames.obtainSlot(index, offset));
    }

    /** A store into a local; offset is where the stored value's live range starts (after the store). */
    private void store(Sequence statements, ValueStack stack, int line, int offset, int index) {
        Expression value = initialized(statements, (Expression) stack.pop());
        // the local takes the value's type: no expectation (the value's own type bound each type
        // variable of a called method to itself)
        binder.applyTo(ClassType.commonTypeX, value);
        // resolveSlot runs after the binder has seen the value, so the type it receives is the
        // value's type as the binder left it.
        typeflow.Node variable = frames.resolveSlot(frames.typeVars, index, offset, value.type());
        statements.add(new app.tree3.Reference(assign(line, new OwnedNode(offset, index, variable), value)));
    }

    private void increment(Sequence statements, int line, int offset, int index, int delta) {
        OwnedNode variable = new OwnedNode(offset, index, frames.obtainSlot(index, offset));
        numeric(variable);
        // An iinc of 1 or -1 becomes x++ or x--. Other deltas become compound assignments, with a
        // negative delta written as -= of its magnitude, so iinc 2, -5 gives x -= 5.
        if (delta == 1) {
            statements.add(new app.tree3.Reference(new NamedNode(line, variable, "++")));
        } else if (delta == -1) {
            statements.add(new app.tree3.Reference(new NamedNode(line, variable, "--")));
        } else if (delta < 0) {
            statements.add(new app.tree3.Reference(new TaggedNode(line, variable.type(), variable, "-=",
                    new IntLiteral(line, PrimitiveType.INT_FLAGGED, -delta), 16)));
        } else {
            statements.add(new app.tree3.Reference(new TaggedNode(line, variable.type(), variable, "+=",
                    new IntLiteral(line, PrimitiveType.INT_FLAGGED, delta), 16)));
        }
    }

    /**
     * A new array whose elements the statements just before stored one by one becomes an
     * initialized array, and those stores are removed.
     */
    private static Expression initialized(Sequence statements, Expression value) {
        return value.isCallable() ? ChainCollector.wrapIfChained(statements, value) : value;
    }

    /** A local used as a number (compared by size, counted, computed with) is not a boolean. */
    private void numeric(Expression operand) {
        // Only a local whose variable is a FlagNode is changed. Resolving that variable to
        // INT_FLAGGED settles that it holds a number.
        if (operand instanceof OwnedNode && ((OwnedNode) operand).owner instanceof typeflow.FlagNode) {
            ((OwnedNode) operand).owner.resolveOut(frames.typeVars, PrimitiveType.INT_FLAGGED);
        }
    }

    private static Expression assign(int line, Expression target, Expression value) {
        // An assignment takes the target's type and priority 16, the loosest priority used here.
        return new TaggedNode(line, target.type(), target, "=", value, 16);
    }

    private void binary(ValueStack stack, int line, int kind, String operator, int priority) {
        Expression right = (Expression) stack.pop();
        Expression left = (Expression) stack.pop();
        // With kind 0, &, | and ^ may act on booleans, so only the other operators, and only in
        // their int form, mark operands as numeric. Long, float and double operands never reach
        // this check.
        if (kind == 0 && !operator.equals("&") && !operator.equals("|") && !operator.equals("^")) {
            numeric(left);
            numeric(right);
        }
        stack.push(new TaggedNode(line, ARITHMETIC_TYPES[kind], left, operator, right, priority));
    }

    private static Expression comparison(int line, Expression left, String operator, Expression right) {
        // == and != get 9 and the ordering tests get 8; both are looser than shifts at 6.
        int priority = operator.equals("==") || operator.equals("!=") ? 9 : 8;
        return new TaggedNode(line, PrimitiveType.BOOLEAN, left, operator, right, priority);
    }

    /** A test against zero: a compare result gives its operands, a boolean gives itself or its negation. */
    private static Expression compareWithZero(int line, Expression value, String operator) {
        // For example, lcmp a, b followed by ifge becomes a >= b, dropping the intermediate int.
        if (value instanceof TaggedNode && "cmp".equals(((TaggedNode) value).label)) {
            TaggedNode compare = (TaggedNode) value;
            return comparison(line, compare.left, operator, compare.right);
        }
        // A boolean compared with zero: != 0 is the value itself, and == 0 is its negation with !.
        // Other operators on a boolean fall through to the general form.
        if (value.type() == PrimitiveType.BOOLEAN) {
            if (operator.equals("!=")) {
                return value;
            }
            if (operator.equals("==")) {
                return new Operand(line, "!", value);
            }
        }
        return comparison(line, value, operator, new IntLiteral(line, PrimitiveType.INT_FLAGGED, 0));
    }

    private void invoke(Sequence statements, ValueStack stack, app.location.TaggedNode pool, int line, int opcode, int index) {
        RangeValue ref = pool.getEntry(index);
        String owner = pool.lookupName(ref.start);
        PairValue nameAndType = pool.getEntry(ref.end);
        String name = pool.getNameOf(nameAndType.first);
        String descriptor = pool.getNameOf(nameAndType.second);
        TypeResolver.MethodInfo info = resolver.getMethodInfo(owner, name, descriptor);
        // a copy: the passes that drop synthetic arguments edit the list; the resolver's stays as is
        Element parameterTypes = QueryBuilderBase.collapseList(info.parameterTypes);
        // A null collapsed list counts as no parameters. One argument is passed as a bare
        // expression, and several go into an ExpressionList filled by inserting at 0. For f(a, b),
        // b pops first and the list ends up as a, b.
        int count = parameterTypes == null ? 0 : parameterTypes.size();
        ExprNode parameters;
        if (count == 0) {
            parameters = null;
        } else if (count == 1) {
            parameters = initialized(statements, (Expression) stack.pop());
        } else {
            ExpressionList list = new ExpressionList(count);
            for (int i = 0; i < count; i++) {
                list.add(0, initialized(statements, (Expression) stack.pop()));
            }
            parameters = list;
        }
        Type returnType = info.returnType;
        // invokestatic pops no receiver; its target is a LeafNode of the owner type.
        if (opcode == 184) {
            push(statements, stack, returnType, binder.createJoin(line, new LeafNode(line, (ClassType) typeOf(owner)),
                    (ClassType) typeOf(owner), name, descriptor, info, parameters));
            return;
        }
        Expression target = (Expression) stack.pop();
        if (opcode == 183 && name.equals("<init>")) {
            // Slot 0 of a ModelDefinition is left out of this lookup. Any other local that
            // receives <init> is traced back to the new expression last stored into it.
            if (target instanceof OwnedNode && !(method instanceof app.layout.tree.ModelDefinition && ((OwnedNode) target).index == 0)) {
                // the new object was stored in a local before its constructor ran
                ScopedNode stored = storedCreation(statements, ((OwnedNode) target).owner);
                if (stored != null) {
                    target = stored;
                }
            }
            if (target instanceof ScopedNode) {
                // new T(...): the object pushed by new (and duplicated) now gets its arguments
                ScopedNode creation = (ScopedNode) target;
                // The ScopedNode is changed in place, so the copy that dup left on the stack, or
                // that a local holds, shows the arguments too. name takes the constructor
                // descriptor, which concatenation later compares with (I)V.
                creation.owner = parameters;
                creation.name = descriptor;
                creation.scope = parameterTypes;
            } else if (owner.equals(className)) {
                statements.add(new app.tree3.Reference(new nodes2.NamedNode(line, (ClassType) typeOf(owner), descriptor, parameterTypes, parameters)));
            } else {
                statements.add(new app.tree3.Reference(new nodes2.Reference(line, (ClassType) typeOf(owner), descriptor, parameterTypes, parameters)));
            }
            return;
        }
        // A parameterless toString on StringBuilder or StringBuffer is tried as string
        // concatenation first. When concatenation returns null, the call is kept as an ordinary
        // method call.
        if (name.equals("toString") && parameters == null
                && (owner.equals("java/lang/StringBuilder") || owner.equals("java/lang/StringBuffer"))) {
            Expression concatenation = concatenation(line, target);
            if (concatenation != null) {
                stack.push(concatenation);
                return;
            }
        }
        push(statements, stack, returnType, binder.createJoin(line, target, (ClassType) typeOf(owner), name, descriptor, info, parameters));
    }

    /**
     * A new object; an anonymous class (no name of its own) is shown as its interface or super
     * class with its body taken from the inner type declarations of the enclosing body.
     */
    private ScopedNode creation(int line, String internalName) {
        ClassType type = (ClassType) typeOf(internalName);
        // Only a class type with no prefix and no kind, and only when a block is present, is
        // looked up among the inner declarations of the enclosing body.
        if (type.prefix == null && type.kind == null && block != null) {
            app.layout.tree.Term inner = block.lookup(internalName);
            if (inner instanceof app.layout.tree.FragmentNode) {
                app.layout.tree.FragmentNode declaration = (app.layout.tree.FragmentNode) inner;
                ClassType shown = declaration.fragment;
                // The first entry of a non-empty body Element takes priority over the fragment
                // type, and with neither, OBJECT is shown. Only in this case do declaration.info
                // and the true flag go to the ScopedNode.
                if (declaration.body instanceof Element && declaration.body.size() > 0) {
                    shown = (ClassType) declaration.body.getFirst();
                }
                return new ScopedNode(line, shown == null ? ClassType.OBJECT : shown, declaration.info, true);
            }
        }
        return new ScopedNode(line, type);
    }

    /** The new expression most recently stored into the given local variable in this block. */
    private static ScopedNode storedCreation(Sequence statements, typeflow.Node variable) {
        // Scans backward so that the latest assignment to the variable wins. If that assignment
        // stored something other than a new expression, the result is null rather than an earlier
        // match.
        for (int i = statements.size() - 1; i >= 0; i--) {
            Expression statement = statements.get(i).getName();
            if (statement instanceof TaggedNode && "=".equals(((TaggedNode) statement).label)) {
                TaggedNode store = (TaggedNode) statement;
                if (store.left instanceof OwnedNode && ((OwnedNode) store.left).owner == variable) {
                    return store.right instanceof ScopedNode ? (ScopedNode) store.right : null;
                }
            }
        }
        return null;
    }

    private void push(Sequence statements, ValueStack stack, Type returnType, Expression call) {
        // A void call cannot be a value, so it becomes an expression statement with OBJECT as the
        // binder's expectation. Any other call stays on the stack for later use.
        if (returnType == PrimitiveType.VOID) {
            binder.applyTo(ClassType.OBJECT, call);
            statements.add(new app.tree3.Reference(call));
        } else {
            stack.push(call);
        }
    }

    /**
     * new StringBuilder(a).append(b).append(c).toString() as a + b + c; null when the chain does
     * not start at a new builder.
     */
    private static Expression concatenation(int line, Expression target) {
        java.util.ArrayList<Expression> parts = new java.util.ArrayList<>();
        Expression current = target;
        // The chain is walked from the outermost append inward by following target, and inserting
        // at 0 puts the parts in source order. The appended value is the one held in receiver.
        while (current instanceof Assignment && "append".equals(((Assignment) current).alias)) {
            Assignment append = (Assignment) current;
            if (!(append.receiver instanceof Expression)) {
                return null;
            }
            Expression part = (Expression) append.receiver;
            // append with a (C) descriptor receives a char pushed as an int constant, so the
            // literal is retyped to CHAR; append('a') then shows a char, not its number.
            if (part instanceof IntLiteral && append.annotationName.startsWith("(C)")) {
                // append(char) of a constant: the constant is a char
                part = new IntLiteral(((IntLiteral) part).index, PrimitiveType.CHAR, ((IntLiteral) part).value);
            }
            parts.add(0, part);
            current = append.target;
        }
        // The innermost target must be the new builder itself. Anything else, such as a builder
        // read from a local, returns null so that the call is kept.
        if (!(current instanceof ScopedNode)) {
            return null;
        }
        // owner holds the constructor arguments that invoke set: null for new StringBuilder(), and
        // a bare Expression for a single argument.
        ExprNode initial = ((ScopedNode) current).owner;
        // new StringBuilder(int) only sizes the builder; a String or CharSequence argument is text
        if (initial instanceof Expression && !"(I)V".equals(((ScopedNode) current).name)) {
            parts.add(0, (Expression) initial);
        }
        // new StringBuilder().toString() with no appends gives the empty string literal.
        if (parts.isEmpty()) {
            return new TextNode(line, "");
        }
        Expression result = parts.get(0);
        // a + b is a string only when one of the first two operands is one; else "" leads
        // typed as the String type a constant has (commonTypeZ): the binder gives the operands of such
        // a '+' no expectation
        if (!isString(result) && (parts.size() == 1 || !isString(parts.get(1)))) {
            result = new TaggedNode(line, ClassType.commonTypeZ, new TextNode(line, ""), "+", result, 5);
        }
        // The remaining parts are chained left-associatively at priority 5, and each step is typed
        // commonTypeZ.
        for (int i = 1; i < parts.size(); i++) {
            result = new TaggedNode(line, ClassType.commonTypeZ, result, "+", parts.get(i), 5);
        }
        return result;
    }

    private static boolean isString(Expression expression) {
        // A TextNode counts as a string by its kind; any other expression counts only if its type
        // equals ClassType.STRING.
        return expression instanceof TextNode || ClassType.STRING.equals(expression.type());
    }
}
