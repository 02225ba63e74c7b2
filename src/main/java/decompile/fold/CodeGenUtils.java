/*
 * Turns the bytecode of a method's basic blocks into expression nodes, and writes Java text for
 * types, statements and cast operands. prepare gathers the blocks under a node tree and hands them
 * to convertBlocks. convertBlocks first numbers the variable behind every load and store in
 * assignVersions, then takes the blocks in flow order and simulates the operand stack in convert,
 * one instruction at a time. Values still on the stack when a block ends reach its successors
 * through shared stack variables, while objects whose constructor has not run yet travel as they
 * are.
 */
package decompile.fold;

import androidx.appcompat.widget.y_2;
import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.codegen.LoopBlock;
import app.codegen.Node;
import app.constant.ConstantMethodRef;
import app.constant.ConstantValueRef;
import app.expr2.ArrayAccessSig;
import app.expr2.Block;
import app.expr2.ChainExpr;
import app.expr2.ConstantNode;
import app.expr2.FieldRef;
import app.expr2.IndexedNode;
import app.expr2.InvokeExpr;
import app.expr2.Literal;
import app.expr2.LiteralNode;
import app.expr2.Lookup;
import app.expr2.MethodSig;
import app.expr2.MonitorNode;
import app.pelvivik.ClassFile;
import app.text.GraphNode;
import descriptor3.MethodDescriptor;
import descriptor3.NamedType;
import graph.Context2;
import graph.IntPair;
import table.parse.Attribute;
import table.parse.HandlerTable;
import app.expr2.BaseNode;
import app.remap.ClassRegistry;
import app.sets.WrappingTextBuilder;
import descriptor3.TypeDescriptor;
import mapping.IndexMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Writing helpers shared by the statements and expressions: Java type names, a statement with the
 * jumps that leave it, a list of expressions as statements, and an operand cast to the type it is
 * used as.
 */
public final class CodeGenUtils {
   /**
    * Indexed by a TypeDescriptor sort: sorts 0 to 7 are these keywords in this order. The sort
    * checks in this class read them the same way, e.g. 2, 3 and 5 are double, float and long.
    */
   private static final String[] PRIMITIVES = {"byte", "char", "double", "float", "int", "long", "short", "boolean"};

   /** The method whose code is turned into expressions, and its variables. */
   public final MethodDescriptor methodDescriptor;
   /**
    * Names and types of variables, keyed by IntPair; stack, old and array variables are added to
    * it while converting.
    */
   public final Context2 variables;
   /** The exception variable of each handler block. */
   public final Map<GraphNode, Literal> handlerValues = new HashMap<>();

   public CodeGenUtils(MethodDescriptor methodDescriptor, Context2 variables) {
      this.methodDescriptor = methodDescriptor;
      this.variables = variables;
   }

   /**
    * Turns the bytecode of every basic block under root into expressions: the block's statements
    * become its inputs, and a conditional jump at its end becomes a final if-condition.
    */
   public void prepare(Node root, ClassFile classFile) {
      // Breadth-first over the whole node tree; only nodes of kind 8 are taken, and each is cast
      // to LoopBlock.
      List<LoopBlock> blocks = new ArrayList<>();
      LinkedList<Node> pending = new LinkedList<>();
      pending.add(root);
      while (!pending.isEmpty()) {
         Node node = pending.removeFirst();
         if (node.kind == 8) {
            blocks.add((LoopBlock)node);
         }
         pending.addAll(node.children);
      }
      List<GraphNode> graphBlocks = new ArrayList<>();
      for (LoopBlock block : blocks) {
         graphBlocks.add(block.block);
      }
      // All blocks are converted together so that stack values and variable numbers can cross from
      // block to block; each LoopBlock then gets the list made for its graph block.
      Map<GraphNode, List<BaseNode>> code = this.convertBlocks(graphBlocks, classFile);
      for (LoopBlock block : blocks) {
         block.inputs = code.get(block.block);
      }
   }

   /**
    * The expressions of each block, made in code order so that a block sees the values its
    * predecessors leave on the stack; a handler starts with its caught exception.
    */
   public Map<GraphNode, List<BaseNode>> convertBlocks(java.util.Collection<GraphNode> graphBlocks, ClassFile classFile) {
      // The collection is copied before sorting, so the caller's collection is left as it is.
      // Sorting by index puts the blocks in code order, which assignVersions needs both for
      // numbering and for taking the first block as the entry.
      List<GraphNode> blocks = new ArrayList<>(graphBlocks);
      blocks.sort((a, b) -> Integer.compare(a.index, b.index));
      this.assignVersions(blocks);
      // From here on the list is in flow order, so a block is normally converted after the blocks
      // that leave values for it.
      blocks = flowOrder(blocks);
      Map<GraphNode, List<BaseNode>> leftOver = new HashMap<>();
      Map<GraphNode, List<BaseNode>> code = new HashMap<>();
      for (GraphNode block : blocks) {
         // per depth: an object still to be constructed is passed on as it is, a value in a variable
         List<BaseNode> carried = new ArrayList<>();
         // Example: predecessors leaving [new A, null] and [null, new B] give carried [new A, new
         // B]. For each depth the first pending creation found wins, and depths that no
         // predecessor filled stay null.
         for (GraphNode predecessor : block.predecessors) {
            List<BaseNode> left = leftOver.get(predecessor);
            if (left == null) {
               continue;
            }
            for (int i = 0; i < left.size(); i++) {
               if (i >= carried.size()) {
                  carried.add(left.get(i));
               } else if (carried.get(i) == null) {
                  carried.set(i, left.get(i));
               }
            }
         }
         NodeStack stack = new NodeStack();
         Integer group = this.groupOf.get(block);
         if (group == null) {
            // values this block leaves go where other blocks already left values for the same successor
            for (GraphNode next : block.successors) {
               if (group == null) {
                  group = this.groupOf.get(next);
               }
            }
         }
         // Example: blocks A and B both flow into C. A gets the new group 1 and, since it leaves
         // values, marks C with 1. B has no group of its own, finds 1 on C and takes it, so both
         // write the same stackVar variables that C reads.
         this.stackGroup = group != null ? group : ++this.stackGroups;
         for (int i = 0; i < carried.size(); i++) {
            // Every carried depth becomes a read of this group's stack variable, except pending
            // creations, which are pushed unchanged.
            stack.push(carried.get(i) != null ? carried.get(i) : this.stackVariable(i, null));
         }
         // A handler block gets a fresh Literal that copies its exception variable's kind, type
         // and index.
         Literal exception = this.handlerValues.get(block);
         if (exception != null) {
            // a handler starts with the caught exception on the stack
            Literal value = new Literal(exception.kind, exception.type, this.variables, -1);
            value.index = exception.index;
            stack.push(value);
         }
         code.put(block, this.convert(block.data, classFile, stack));
         // Only blocks that leave values mark their successors, and putIfAbsent keeps whichever
         // group a successor got first.
         if (!stack.isEmpty()) {
            for (GraphNode next : block.successors) {
               this.groupOf.putIfAbsent(next, this.stackGroup);
            }
         }
         List<BaseNode> left = new ArrayList<>();
         for (int i = 0; i < stack.size(); i++) {
            // Only pending creations are kept per depth; every other value was already written to
            // a stack variable at the end of convert, so successors read it back from there.
            left.add(isPendingCreation(stack.get(i)) ? stack.get(i) : null);
         }
         leftOver.put(block, left);
      }
      return code;
   }

   /**
    * The blocks so that each comes after the blocks that flow into it (loops aside): depth first
    * from the first block over the regular and the exception edges, the blocks it never reaches
    * after, in code order.
    */
   private static List<GraphNode> flowOrder(List<GraphNode> blocks) {
      if (blocks.isEmpty()) {
         return blocks;
      }
      // Edges to blocks outside the list are ignored.
      Set<GraphNode> known = new HashSet<>(blocks);
      Set<GraphNode> seen = new HashSet<>();
      LinkedList<GraphNode> order = new LinkedList<>();
      LinkedList<GraphNode> path = new LinkedList<>();
      // path is the current depth-first chain, and cursors holds, for each block on it, the index
      // of the next successor to try, so long chains need no recursion.
      LinkedList<Integer> cursors = new LinkedList<>();
      path.add(blocks.get(0));
      cursors.add(0);
      seen.add(blocks.get(0));
      while (!path.isEmpty()) {
         GraphNode node = path.getLast();
         int cursor = cursors.removeLast();
         // Regular successors come before backSuccessors, so exception edges are followed last.
         List<GraphNode> next = new ArrayList<>(node.successors);
         next.addAll(node.backSuccessors);
         if (cursor < next.size()) {
            cursors.add(cursor + 1);
            GraphNode child = next.get(cursor);
            // seen.add is false for a block already entered, so each block is entered once and
            // loop back edges are not followed again.
            if (known.contains(child) && seen.add(child)) {
               path.add(child);
               cursors.add(0);
            }
            continue;
         }
         path.removeLast();
         // A block is prepended once all its successors are done, which gives reverse postorder.
         // Example: A flows to B and C, and B to C; C finishes first, then B, then A, so the order
         // is A, B, C.
         order.addFirst(node);
      }
      for (GraphNode block : blocks) {
         if (!seen.contains(block)) {
            order.add(block);
         }
      }
      return order;
   }

   /** The variable that carries the value at depth of the operand stack from one block to the next. */
   private Literal stackVariable(int depth, TypeDescriptor type) {
      // blocks that pass values to each other share one group of stack variables
      IntPair pair = new IntPair(STACK_SLOTS + depth, this.stackGroup);
      // The name is fixed the first time it is needed, e.g. depth 0 in group 2 is "stackVar0_2".
      if (this.variables.nameFor(pair) == null) {
         this.variables.setName(pair, "stackVar" + depth + (this.stackGroup == 0 ? "" : "_" + this.stackGroup));
      }
      // Sorts 0 and 6 are byte and short in PRIMITIVES; non-array values of those sorts are
      // widened.
      if (type != null && type.dimensions == 0 && (type.sort == 0 || type.sort == 6)) {
         // a small constant on the stack is an int
         type = TypeDescriptor.INT;
      }
      TypeDescriptor present = this.variables.nameOf(pair);
      // A type is recorded when none is known yet, or when the known one is the null type (sort
      // 13) and a real type arrives; otherwise the first recorded type stays.
      if (type != null && (present == null || present.sort == 13 && type.sort != 13)) {
         this.variables.setType(pair, type);
      }
      TypeDescriptor known = this.variables.nameOf(pair);
      // With no known type the variable is typed OBJECT_TYPE_2; it gets offset -1 instead of an
      // instruction offset, and its index is the group.
      Literal variable = new Literal(STACK_SLOTS + depth, known != null ? known : TypeDescriptor.OBJECT_TYPE_2, this.variables, -1);
      variable.index = this.stackGroup;
      return variable;
   }

   /** The stack-variable group of the block being made, and of each block that values flow into. */
   private int stackGroup;
   /**
    * Counter behind new groups; incrementing before use makes the first group 1.
    */
   private int stackGroups;
   /**
    * The group each block must use, set by a predecessor that left values on the stack.
    */
   private final Map<GraphNode, Integer> groupOf = new HashMap<>();

   /** Locals that hold an object whose constructor has not run yet, and the store waiting for it. */
   private final Map<IntPair, InvokeExpr> pendingLocals = new HashMap<>();
   /**
    * An IdentityHashMap, so each creation node finds its own store even if two nodes are equal.
    */
   private final Map<InvokeExpr, MethodSig> pendingStores = new java.util.IdentityHashMap<>();

   // An object made by "new" whose constructor has not run yet.
   private static boolean isPendingCreation(BaseNode value) {
      // Arrays are excluded by the dimension check, even though newarray also makes InvokeExpr
      // nodes without a body.
      return value.nodeType == 10 && ((InvokeExpr)value).body == null && ((InvokeExpr)value).declaredType.dimensions == 0;
   }

   /** Slots from here on are no local variables but values carried on the operand stack. */
   public static final int STACK_SLOTS = 0x10000;

   /**
    * The variable (version of its slot) that each load, store and increment works on: the stores
    * that reach one load are one variable, found by following the stores along the graph.
    */
   private final Map<Insn, Integer> insnVersions = new java.util.IdentityHashMap<>();
   /**
    * The instruction being converted; variable and storedVariable look up its version through it.
    */
   private Insn currentInsn;

   /**
    * Works in three passes. The first finds, to a fixed point, the definitions reaching each
    * block. The second uses union-find to join every read with the definitions that reach it. The
    * third numbers each joined group per slot. parameterSlots must be set beforehand, or no
    * parameter definitions exist.
    */
   private void assignVersions(List<GraphNode> blocks) {
      // a definition is a store or increment instruction, or a parameter (a negative slot key)
      Map<Object, Object> parent = new java.util.IdentityHashMap<>();
      // in holds the definitions reaching a block's start and out those leaving its end, both as
      // slot to set of definitions.
      Map<GraphNode, Map<Integer, Set<Object>>> in = new HashMap<>();
      Map<GraphNode, Map<Integer, Set<Object>>> out = new HashMap<>();
      Map<Integer, Set<Object>> entry = new HashMap<>();
      Map<Integer, Object> parameterDefinitions = new HashMap<>();
      for (int slot = 0; slot < this.parameterSlots; slot++) {
         // Each parameter slot gets its own definition object, a new String per slot, which the
         // identity maps tell apart by reference.
         Object definition = "parameter" + slot;
         parameterDefinitions.put(slot, definition);
         Set<Object> set = new HashSet<>();
         set.add(definition);
         entry.put(slot, set);
      }
      GraphNode first = blocks.isEmpty() ? null : blocks.get(0);
      boolean changed = true;
      // Repeats until no block's out changes; definitions carried by a loop's back edge arrive in
      // later rounds.
      while (changed) {
         changed = false;
         for (GraphNode block : blocks) {
            Map<Integer, Set<Object>> reaching = new HashMap<>();
            if (block == first) {
               // Only the first block in code order sees the parameters' definitions.
               merge(reaching, entry);
            }
            for (GraphNode previous : block.predecessors) {
               Map<Integer, Set<Object>> left = out.get(previous);
               if (left != null) {
                  merge(reaching, left);
               }
            }
            // So a handler protecting block P receives the definitions at P's start and at its
            // end, plus those of every store inside P.
            for (GraphNode protectedBlock : block.backPredecessors) {
               // a handler can be entered from anywhere in the blocks it protects
               Map<Integer, Set<Object>> before = in.get(protectedBlock);
               if (before != null) {
                  merge(reaching, before);
               }
               Map<Integer, Set<Object>> after = out.get(protectedBlock);
               if (after != null) {
                  merge(reaching, after);
               }
               for (int i = 0; i < protectedBlock.data.size(); i++) {
                  Insn insn = protectedBlock.data.get(i);
                  // Opcodes 54 to 58 are istore to astore, 132 is iinc, and operands[0] is the
                  // slot.
                  if (insn.opcode >= 54 && insn.opcode <= 58 || insn.opcode == 132) {
                     reaching.computeIfAbsent(insn.operands[0], key -> new HashSet<>()).add(insn);
                  }
               }
            }
            in.put(block, reaching);
            Map<Integer, Set<Object>> state = new HashMap<>();
            // A deep copy: the stores below replace sets in state, and in must keep the block's
            // entry state for the second pass.
            for (Map.Entry<Integer, Set<Object>> e : reaching.entrySet()) {
               state.put(e.getKey(), new HashSet<>(e.getValue()));
            }
            for (int i = 0; i < block.data.size(); i++) {
               Insn insn = block.data.get(i);
               int op = insn.opcode;
               if (op >= 54 && op <= 58 || op == 132) {
                  Set<Object> set = new HashSet<>();
                  set.add(insn);
                  // A store replaces every earlier definition of its slot.
                  state.put(insn.operands[0], set);
                  // lstore (55) and dstore (57) also fill the next slot, so definitions of slot
                  // n+1 end there; e.g. lstore 3 removes those of slot 4.
                  if (op == 55 || op == 57) {
                     state.remove(insn.operands[0] + 1);
                  }
               }
            }
            // Map equality compares the slot sets by content, so a round without change ends the
            // loop.
            if (!state.equals(out.get(block))) {
               out.put(block, state);
               changed = true;
            }
         }
      }
      // every load joins the definitions that reach it; an increment also joins its own
      for (GraphNode block : blocks) {
         Map<Integer, Set<Object>> state = new HashMap<>();
         for (Map.Entry<Integer, Set<Object>> e : in.get(block).entrySet()) {
            state.put(e.getKey(), new HashSet<>(e.getValue()));
         }
         for (int i = 0; i < block.data.size(); i++) {
            Insn insn = block.data.get(i);
            int op = insn.opcode;
            // Loads are iload to aload (21 to 25), and an iinc counts as a read of its slot too.
            if (op >= 21 && op <= 25 || op == 132) {
               // A read that no definition reaches stays a group of its own.
               Set<Object> reaching = state.getOrDefault(insn.operands[0], java.util.Collections.emptySet());
               Object joined = insn;
               // find registers the instruction in parent, so even reads with nothing to join get
               // a root and a number below.
               find(parent, joined);
               for (Object definition : reaching) {
                  union(parent, joined, definition);
               }
            }
            // After joining, a store or iinc is the only definition of its slot for the rest of
            // the block.
            if (op >= 54 && op <= 58 || op == 132) {
               find(parent, insn);
               Set<Object> set = new HashSet<>();
               set.add(insn);
               state.put(insn.operands[0], set);
            }
         }
      }
      // number the variables of each slot: the parameter's first, then in code order
      Map<Object, Integer> numbers = new java.util.IdentityHashMap<>();
      Map<Integer, Integer> nextNumber = new HashMap<>();
      for (Map.Entry<Integer, Object> parameter : parameterDefinitions.entrySet()) {
         // A parameter gets number 0 only when some read joined it; later variables in its slot
         // count from 1 either way.
         if (parent.containsKey(parameter.getValue())) {
            numbers.put(find(parent, parameter.getValue()), 0);
         }
         nextNumber.put(parameter.getKey(), 1);
      }
      for (GraphNode block : blocks) {
         for (int i = 0; i < block.data.size(); i++) {
            Insn insn = block.data.get(i);
            int op = insn.opcode;
            // Numbers follow the first instruction of each group in code order: e.g. in slot 3,
            // which holds no parameter, the first separate variable gets 0 and the next gets 1.
            if (op >= 21 && op <= 25 || op >= 54 && op <= 58 || op == 132) {
               Object root = find(parent, insn);
               Integer number = numbers.get(root);
               if (number == null) {
                  number = nextNumber.getOrDefault(insn.operands[0], 0);
                  nextNumber.put(insn.operands[0], number + 1);
                  numbers.put(root, number);
               }
               // Every load, store and iinc gets its number, which convert reads back through
               // currentInsn.
               this.insnVersions.put(insn, number);
            }
         }
      }
   }

   /**
    * Values are added into sets owned by into, made fresh when absent, so the sets of from are
    * never shared or changed later.
    */
   private static void merge(Map<Integer, Set<Object>> into, Map<Integer, Set<Object>> from) {
      for (Map.Entry<Integer, Set<Object>> e : from.entrySet()) {
         into.computeIfAbsent(e.getKey(), key -> new HashSet<>()).addAll(e.getValue());
      }
   }

   /**
    * Union-find lookup: an object not yet in parent becomes its own root; otherwise the root is
    * found and every node on the way is pointed straight at it, so later lookups stay short.
    */
   private static Object find(Map<Object, Object> parent, Object node) {
      Object root = node;
      while (true) {
         Object up = parent.get(root);
         if (up == null) {
            parent.put(root, root);
            return root;
         }
         if (up == root) {
            break;
         }
         root = up;
      }
      Object at = node;
      while (parent.get(at) != root) {
         Object up = parent.get(at);
         parent.put(at, root);
         at = up;
      }
      return root;
   }

   /**
    * Links the root of a under the root of b; nothing happens when both already share a root.
    */
   private static void union(Map<Object, Object> parent, Object a, Object b) {
      Object rootA = find(parent, a);
      Object rootB = find(parent, b);
      if (rootA != rootB) {
         parent.put(rootA, rootB);
      }
   }

   /** The slots that hold this and the parameters when the method starts. */
   public int parameterSlots;

   /** The version of each slot in use at this point of the code; a slot reused for a value of another kind gets a new one. */
   private final Map<Integer, Integer> versions = new HashMap<>();
   /**
    * The highest version handed out per slot by storedVariable, while versions holds the one in
    * use.
    */
   private final Map<Integer, Integer> lastVersions = new HashMap<>();

   /**
    * The recorded version of the current instruction wins; without one, the slot's current version
    * from versions is used, or 0 when there is none.
    */
   private Literal variable(int slot, TypeDescriptor type, int offset) {
      Literal variable = new Literal(slot, type, this.variables, offset);
      Integer version = this.currentInsn == null ? null : this.insnVersions.get(this.currentInsn);
      variable.index = version != null ? version : this.versions.getOrDefault(slot, 0);
      return variable;
   }

   // A store of a value whose kind (number of each width, or reference) differs from the slot's
   // present variable, or of a reference of another class, starts a new variable in that slot.
   private Literal storedVariable(int slot, TypeDescriptor type, int offset) {
      Literal current = this.variable(slot, type, offset);
      // Instructions that assignVersions numbered keep that number and never start a new version
      // here.
      if (this.insnVersions.containsKey(this.currentInsn)) {
         // the version comes from where the value is read
         return current;
      }
      TypeDescriptor known = this.variables.nameOf(new IntPair(current));
      // Example: slot 2 holds an int and an astore puts a String there; kinds 4 and 8 differ, so
      // lastVersions for slot 2 goes from 0 to 1 and 1 becomes the slot's current version. Two
      // reference types differ only when they are unequal, the known one is not OBJECT_TYPE_2, and
      // neither is the null type.
      if (known != null && (kindOf(known) != kindOf(type) || kindOf(type) == 8 && !known.equals(type) && !known.equals(TypeDescriptor.OBJECT_TYPE_2)
            && type.sort != 13 && known.sort != 13)) {
         int version = this.lastVersions.getOrDefault(slot, 0) + 1;
         this.lastVersions.put(slot, version);
         this.versions.put(slot, version);
         current.index = version;
      }
      return current;
   }

   /**
    * Arrays, class types (sort 8) and the null type (13) share kind 8; double, float and long keep
    * their sorts 2, 3 and 5; every other sort gives 4, e.g. char gives 4.
    */
   private static int kindOf(TypeDescriptor type) {
      if (type.dimensions > 0 || type.sort == 8 || type.sort == 13) {
         return 8;
      }
      // boolean, byte, char, short and int share the int slots
      return type.sort == 2 || type.sort == 3 || type.sort == 5 ? type.sort : 4;
   }

   /**
    * The single offset that every node made for one instruction carries.
    */
   private static Set<Integer> idsOf(int offset) {
      Set<Integer> ids = new HashSet<>();
      ids.add(offset);
      return ids;
   }

   // Gives an int constant the type of the place it goes to (a boolean or char parameter, field or return).
   private BaseNode fit(BaseNode value, TypeDescriptor type) {
      // A Literal (nodeType 12) used as a non-array boolean (sort 7) is recorded in booleanUses;
      // the node itself is returned as it is.
      if (value.nodeType == 3) {
         ((ConstantNode)value).setType(type);
      } else if (value.nodeType == 12 && type.sort == 7 && type.dimensions == 0) {
         this.booleanUses.add(new IntPair((Literal)value));
      }
      return value;
   }

   /**
    * Before a local is written, values on the stack that read it keep the old value: each goes
    * into a variable of its own first.
    */
   private void spillReads(NodeStack stack, int slot, List<BaseNode> out) {
      // Matches any read of the slot, whatever its version.
      this.spillMatching(stack, out, node -> node.nodeType == 12 && ((Literal)node).kind == slot);
   }

   /** Values on the stack that read something a store is about to change go into variables first. */
   private void spillMatching(NodeStack stack, List<BaseNode> out, java.util.function.Predicate<BaseNode> reads) {
      // Constants read nothing, and InvokeExpr nodes without a body are never spilled either.
      for (int k = 0; k < stack.size(); k++) {
         BaseNode value = stack.get(k);
         if (value.nodeType == 3 || value.nodeType == 10 && ((InvokeExpr)value).body == null) {
            continue;
         }
         List<BaseNode> parts = new ArrayList<>();
         // The whole subtree counts: x + 1 on the stack contains x, so a store to x spills it.
         partsOf(value, parts);
         boolean stale = false;
         for (BaseNode part : parts) {
            stale |= reads.test(part);
         }
         if (stale) {
            // Example: the first spill takes slot SPILL_SLOTS + 0 and is named "old1". The counter
            // is shared with the array variables, so names run e.g. old1, array2, old3.
            IntPair pair = new IntPair(SPILL_SLOTS + this.spilled++, 0);
            this.variables.setName(pair, "old" + this.spilled);
            this.variables.setType(pair, value.getDefaultType());
            Literal copy = new Literal(pair.first, value.getDefaultType(), this.variables, -1);
            // The copy into the old variable is emitted before the coming store, and the stack
            // entry becomes a fresh read of it, so the later use sees the value from before the
            // store.
            out.add(new MethodSig(copy, value, null));
            stack.set(k, new Literal(pair.first, value.getDefaultType(), this.variables, -1));
         }
      }
   }

   /**
    * Preorder: the node itself, then each non-null child with its own parts.
    */
   private static void partsOf(BaseNode value, List<BaseNode> parts) {
      parts.add(value);
      for (BaseNode child : value.getChildren()) {
         if (child != null) {
            partsOf(child, parts);
         }
      }
   }

   /** Slots of the variables that keep a value read before its local was written. */
   private static final int SPILL_SLOTS = 0x30000;
   private int spilled;

   /** The int variables that are used where a boolean goes (returned, passed or stored as one). */
   public final Set<IntPair> booleanUses = new HashSet<>();

   /**
    * The last parameter is on top, so popping runs backwards and each argument goes to the front:
    * f(a, b) pops b, then a, giving [a, b]. Each stack entry is one value, including a long or
    * double, so exactly one node is popped per parameter.
    */
   private List<BaseNode> popArguments(NodeStack stack, TypeDescriptor[] params) {
      List<BaseNode> arguments = new ArrayList<>();
      for (int i = params.length - 1; i >= 0; i--) {
         arguments.add(0, fit(stack.pop(), params[i]));
      }
      return arguments;
   }

   /** The expressions of one block; the operand stack must be empty where the block ends. */
   public List<BaseNode> convert(InsnList code, ClassFile classFile, NodeStack stack) {
      // Read once per block; pool.T gives the constants and pool.R the member references used
      // below.
      y_2 pool = classFile.loadConstantPool();
      List<BaseNode> out = new ArrayList<>();
      for (int i = 0; i < code.size(); i++) {
         Insn insn = code.get(i);
         // Set before each instruction so that variable and storedVariable find its version.
         this.currentInsn = insn;
         int op = insn.opcode;
         // The instruction's offset, as code.lookupValue gives it, goes into every node made from
         // it.
         int offset = code.lookupValue(i);
         Set<Integer> ids = idsOf(offset);
         int[] operands = insn.operands;
         switch (op) {
            case 0:
               break;
            case 1:
               stack.push(new ConstantNode(TypeDescriptor.NULL, null, ids));
               break;
            case 9: case 10:
               // lconst_0 and lconst_1: the opcode minus 9 is the value.
               stack.push(new ConstantNode(TypeDescriptor.LONG, (long)(op - 9), ids));
               break;
            case 11: case 12: case 13:
               // fconst_0 to fconst_2, and dconst_0 and dconst_1 below, likewise take their value
               // from the opcode.
               stack.push(new ConstantNode(TypeDescriptor.FLOAT, (float)(op - 11), ids));
               break;
            case 14: case 15:
               stack.push(new ConstantNode(TypeDescriptor.DOUBLE, (double)(op - 14), ids));
               break;
            case 16: case 17:
               // bipush and sipush carry their int in operands[0].
               stack.push(new ConstantNode(operands[0], false, ids));
               break;
            case 18: case 19: case 20: {
               ConstantValueRef constant = pool.T(operands[0]);
               // Constant-pool tags 3 to 7 are Integer, Float, Long, Double and Class; any other
               // tag, such as String, gets OBJECT_TYPE_0.
               switch (constant.tag) {
                  case 3: stack.push(new ConstantNode(TypeDescriptor.INT, constant.value, ids)); break;
                  case 4: stack.push(new ConstantNode(TypeDescriptor.FLOAT, constant.value, ids)); break;
                  case 5: stack.push(new ConstantNode(TypeDescriptor.LONG, constant.value, ids)); break;
                  case 6: stack.push(new ConstantNode(TypeDescriptor.DOUBLE, constant.value, ids)); break;
                  case 7: stack.push(new ConstantNode(TypeDescriptor.OBJECT_TYPE_1, constant.value, ids)); break;
                  default: stack.push(new ConstantNode(TypeDescriptor.OBJECT_TYPE_0, constant.value, ids)); break;
               }
               break;
            }
            case 21: case 22: case 23: case 24: case 25:
               // iload to aload: LOAD_TYPES[op - 21] is int, long, float, double or OBJECT_TYPE_2,
               // e.g. aload (25) takes index 4.
               stack.push(this.variable(operands[0], LOAD_TYPES[op - 21], offset));
               break;
            case 46: case 47: case 48: case 49: case 50: case 51: case 52: case 53: {
               BaseNode index = stack.pop();
               BaseNode array = stack.pop();
               TypeDescriptor arrayType = array.getDefaultType();
               // A known array type decides the element: a baload on a boolean[] gives boolean,
               // not the byte that ARRAY_TYPES would give.
               TypeDescriptor element = arrayType.dimensions > 0 ? arrayType.elementType() : ARRAY_TYPES[op - 46];
               stack.push(new ArrayAccessSig(array, index, element, ids));
               break;
            }
            case 54: case 55: case 56: case 57: case 58: {
               BaseNode value = stack.pop();
               TypeDescriptor valueType = value.getDefaultType();
               // astore keeps the value's own type and an istore of a boolean stays boolean; every
               // other store takes its opcode's type.
               TypeDescriptor type = op == 58 || op == 54 && valueType.sort == 7 && valueType.dimensions == 0 ? valueType : LOAD_TYPES[op - 54];
               Literal target = this.storedVariable(operands[0], type, offset);
               // Read before the setType below, so the first store into a variable leaves its
               // value unfitted.
               TypeDescriptor known = this.variables.nameOf(new IntPair(target));
               if (known == null || known.sort == 13 && type.sort != 13) {
                  // a variable first set to null takes the type of the first real value it gets
                  this.variables.setType(new IntPair(target), type);
               }
               MethodSig assignment = new MethodSig(target, known != null ? fit(value, known) : value, ids);
               // Example: new A followed directly by astore 1, with no dup. Nothing is emitted
               // yet; the assignment waits in pendingStores until the constructor is called on a
               // load of local 1.
               if (isPendingCreation(value) && !stack.contains(value)) {
                  // an object kept in a local before its constructor runs: the local is set once it is made
                  this.pendingLocals.put(new IntPair(target), (InvokeExpr)value);
                  this.pendingStores.put((InvokeExpr)value, assignment);
                  break;
               }
               // After a dup, the same node is still on the stack; putting the assignment there
               // writes e.g. foo(x = a + b) rather than a separate statement.
               if (stack.contains(value)) {
                  // a duplicated value is stored and used: the assignment itself is the value used
                  for (int k = 0; k < stack.size(); k++) {
                     if (stack.get(k) == value) {
                        stack.set(k, assignment);
                     }
                  }
                  break;
               }
               // Reads of the old value still on the stack are saved first, so out gets them
               // before the assignment.
               this.spillReads(stack, operands[0], out);
               out.add(assignment);
               break;
            }
            case 79: case 80: case 81: case 82: case 83: case 84: case 85: case 86: {
               BaseNode value = stack.pop();
               BaseNode index = stack.pop();
               // Operands come off in reverse order: value, then index, then array.
               BaseNode array = stack.pop();
               TypeDescriptor arrayType = array.getDefaultType();
               TypeDescriptor element = arrayType.dimensions > 0 ? arrayType.elementType() : ARRAY_TYPES[op - 79];
               // Only an array creation still on the stack, kept there by a dup for further
               // stores, is considered for an initializer.
               if (array.nodeType == 10 && stack.contains(array)) {
                  InvokeExpr creation = (InvokeExpr)array;
                  // Example: after new int[3] and a dup, a store at constant index 0 with no
                  // elements collected becomes the first initializer element, and index 1 the
                  // second; a store at index 2 when only one element exists breaks the run. The
                  // length must be a single constant.
                  if (index.nodeType == 3 && ((ConstantNode)index).value instanceof Integer && ((ConstantNode)index).getIntValue() == creation.extraArgs.size()
                        && creation.args.size() == 1 && creation.args.get(0).nodeType == 3) {
                     // the next element of an array made and filled in place: an array initializer
                     creation.extraArgs.add(fit(value, element));
                     break;
                  }
                  // an array filled otherwise is kept in a variable of its own
                  IntPair pair = new IntPair(SPILL_SLOTS + this.spilled++, 0);
                  this.variables.setName(pair, "array" + this.spilled);
                  this.variables.setType(pair, arrayType);
                  Literal keep = new Literal(pair.first, arrayType, this.variables, -1);
                  keep.definition = true;
                  out.add(new MethodSig(keep, array, null));
                  // Every stacked copy of the array now reads the variable, so the creation
                  // expression is not written again where it is used.
                  for (int k = 0; k < stack.size(); k++) {
                     if (stack.get(k) == array) {
                        stack.set(k, new Literal(pair.first, arrayType, this.variables, -1));
                     }
                  }
                  array = new Literal(pair.first, arrayType, this.variables, -1);
               }
               // Stacked values that contain a node of nodeType 1 are saved into old variables
               // before the element store.
               this.spillMatching(stack, out, node -> node.nodeType == 1);
               out.add(new MethodSig(new ArrayAccessSig(array, index, element, ids), fit(value, element), ids));
               break;
            }
            case 87: case 88: {
               BaseNode value = stack.pop();
               // Only nodes of nodeType 8, 10, 2 or 6 become statements when discarded; any other
               // popped value is dropped.
               if (value.nodeType == 8 || value.nodeType == 10 || value.nodeType == 2 || value.nodeType == 6) {
                  out.add(value);
               }
               // A long or double (size 2) fills pop2 alone; two one-slot values need a second
               // pop.
               if (op == 88 && value.getDefaultType().size == 1) {
                  // pop2 of two one-slot values
                  BaseNode second = stack.pop();
                  if (second.nodeType == 8 || second.nodeType == 10 || second.nodeType == 2 || second.nodeType == 6) {
                     out.add(second);
                  }
               }
               break;
            }
            case 91: case 93: case 94: {
               // dup_x2, dup2_x1, dup2_x2: the top one (or two one-slot) values go under the next one or two
               int copied = op == 91 || stack.peekAt(-1).getDefaultType().size == 2 ? 1 : 2;
               List<BaseNode> top = new ArrayList<>();
               for (int k = 0; k < copied; k++) {
                  top.add(0, stack.pop());
               }
               // dup2_x1 always goes under one value; otherwise a two-slot value below counts as
               // one, and else two one-slot values are passed.
               int under = op == 93 || stack.peekAt(-1).getDefaultType().size == 2 ? 1 : 2;
               List<BaseNode> below = new ArrayList<>();
               for (int k = 0; k < under; k++) {
                  below.add(0, stack.pop());
               }
               for (BaseNode value : top) {
                  stack.push(value);
               }
               for (BaseNode value : below) {
                  stack.push(value);
               }
               for (BaseNode value : top) {
                  stack.push(value);
               }
               break;
            }
            case 89:
               // dup pushes the same node again, which is how the store and putfield cases find
               // the copy through stack.contains.
               stack.push(stack.peekAt(-1));
               break;
            case 90: {
               BaseNode top = stack.pop();
               BaseNode second = stack.pop();
               stack.push(top);
               stack.push(second);
               stack.push(top);
               break;
            }
            case 95: {
               BaseNode top = stack.pop();
               BaseNode second = stack.pop();
               stack.push(top);
               stack.push(second);
               break;
            }
            case 92: {
               BaseNode top = stack.peekAt(-1);
               // dup2 copies a long or double once; otherwise it copies the top two one-slot
               // values in their order.
               if (top.getDefaultType().size == 2) {
                  stack.push(top);
               } else {
                  BaseNode second = stack.peekAt(-2);
                  stack.push(second);
                  stack.push(top);
               }
               break;
            }
            case 132: {
               int increment = operands[1];
               Literal target = this.variable(operands[0], TypeDescriptor.INT, offset);
               // Example: iload 2 followed by iinc 2 1 leaves the read of local 2 on top. It
               // becomes the post-increment (34 for +1, 32 for -1), and nothing is emitted.
               if ((increment == 1 || increment == -1) && !stack.isEmpty() && target.equals(stack.peekAt(-1))) {
                  // the value read just before is the value before the increment: i++ used as a value
                  stack.set(stack.size() - 1, new Lookup(increment == 1 ? 34 : 32, target, ids));
                  break;
               }
               this.spillReads(stack, operands[0], out);
               if (increment == 1 || increment == -1) {
                  out.add(new Lookup(increment == 1 ? 34 : 32, target, ids));
               } else {
                  // Other steps become a compound assignment of the absolute step: iinc 3 -5 gives
                  // 5 with operatorIndex 1, and a positive step gets operatorIndex 0.
                  MethodSig assignment = new MethodSig(target, new ConstantNode(Math.abs(increment), false, ids), ids);
                  assignment.operatorIndex = increment > 0 ? 0 : 1;
                  out.add(assignment);
               }
               break;
            }
            case 148: case 149: case 150: case 151: case 152: {
               BaseNode right = stack.pop();
               BaseNode left = stack.pop();
               // lcmp, fcmpl, fcmpg, dcmpl and dcmpg become ops 37 to 41, which the if cases below
               // fold.
               stack.push(new Lookup(op - 148 + 37, Arrays.asList(left, right), ids));
               break;
            }
            case 153: case 154: case 155: case 156: case 157: case 158: {
               BaseNode value = stack.pop();
               // Example: lcmp then ifge (156) gives JUMP_OPS[3], which is 45, over the two
               // compared operands, rather than a comparison of the three-way result with zero.
               if (value.nodeType == 6 && ((Lookup)value).op >= 37 && ((Lookup)value).op <= 41) {
                  // a three-way compare tested against zero is the comparison itself
                  Lookup compare = (Lookup)value;
                  out.add(new LiteralNode(new Lookup(JUMP_OPS[op - 153], compare.operands, ids), ids));
               } else {
                  out.add(LiteralNode.ofJump(op, Collections.singletonList(value), ids));
               }
               break;
            }
            case 159: case 160: case 161: case 162: case 163: case 164: case 165: case 166: {
               BaseNode right = stack.pop();
               BaseNode left = stack.pop();
               // if_icmpeq to if_acmpne compare two popped values, left being the one pushed
               // first.
               out.add(LiteralNode.ofJump(op, Arrays.asList(left, right), ids));
               break;
            }
            case 198: case 199:
               out.add(LiteralNode.ofJump(op, Collections.singletonList(stack.pop()), ids));
               break;
            // goto and goto_w add nothing to the block's expressions.
            case 167: case 200:
               break;
            case 172: case 173: case 174: case 175: case 176: {
               TypeDescriptor type = this.methodDescriptor.returnType;
               // ireturn to areturn: the value is fitted to the method's declared return type, so
               // e.g. an int constant returned from a boolean method takes boolean.
               out.add(new IndexedNode(0, fit(stack.pop(), type), type, ids));
               break;
            }
            case 177:
               out.add(new IndexedNode(0, null, TypeDescriptor.VOID, ids));
               break;
            case 178: case 180: {
               ConstantMethodRef ref = pool.R(operands[0]);
               // getfield pops the object; getstatic has none.
               BaseNode instance = op == 180 ? stack.pop() : null;
               stack.push(new FieldRef(ref.name, ref.owner, op == 178, instance, new NamedType(ref.descriptor), ids));
               break;
            }
            case 179: case 181: {
               ConstantMethodRef ref = pool.R(operands[0]);
               NamedType type = new NamedType(ref.descriptor);
               // The value lies on top, above a putfield's object, so it is popped first.
               BaseNode value = fit(stack.pop(), type.type);
               BaseNode instance = op == 181 ? stack.pop() : null;
               FieldRef field = new FieldRef(ref.name, ref.owner, op == 179, instance, type, ids);
               // "field + 1" stored back while the old value is still wanted: field++ as a value
               if (value.nodeType == 6 && (((Lookup)value).op == 0 || ((Lookup)value).op == 1) && ((Lookup)value).operands.get(1).nodeType == 3
                     && ((Lookup)value).operands.get(1).getDefaultType().category == 2 && ((ConstantNode)((Lookup)value).operands.get(1)).getIntValue() == 1) {
                  // Reached when the value is op 0 or 1 (from the add and sub opcodes) of
                  // something and a constant of category 2 with int value 1. If that something is
                  // still on the stack and equals this field, it becomes the post-increment (34
                  // for op 0, 32 for op 1), and the store is not emitted.
                  BaseNode old = ((Lookup)value).operands.get(0);
                  if (stack.contains(old) && old.equals(field)) {
                     for (int k = 0; k < stack.size(); k++) {
                        if (stack.get(k) == old) {
                           stack.set(k, new Lookup(((Lookup)value).op == 0 ? 34 : 32, old, ids));
                        }
                     }
                     break;
                  }
               }
               // Stacked reads of a field with the same name and owner are saved first, whatever
               // object they are read from.
               this.spillMatching(stack, out, node -> node.nodeType == 5 && ((FieldRef)node).name.equals(ref.name) && ((FieldRef)node).owner.equals(ref.owner));
               out.add(new MethodSig(field, value, ids));
               break;
            }
            case 182: case 183: case 184: case 185: case 186: {
               ConstantMethodRef ref = pool.R(operands[0]);
               MethodDescriptor descriptor = MethodDescriptor.parse(ref.descriptor);
               Block call = new Block();
               call.name = ref.name;
               // invokedynamic is tied to the class being converted instead of the reference's
               // owner.
               call.owner = op == 186 ? classFile.className : ref.owner;
               call.descriptor = ref.descriptor;
               call.parsedDescriptor = descriptor;
               // invokespecial gives 1, invokevirtual 2, invokestatic 3, invokeinterface 4 and
               // invokedynamic 5.
               call.invokeType = op == 183 ? 1 : op == 182 ? 2 : op == 184 ? 3 : op == 185 ? 4 : 5;
               call.isStatic = op == 184 || op == 186;
               // Arguments are popped before the receiver, which lies below them.
               call.arguments = this.popArguments(stack, descriptor.params);
               call.addIds(ids);
               if (op == 186) {
                  // If several HandlerTable attributes exist, the last one iterated is used, and
                  // ref.classIndex selects the entry in its bounds; without any table,
                  // bootstrapArgs is null.
                  HandlerTable bootstrap = null;
                  for (Attribute attribute : classFile.attributes.values()) {
                     if (attribute instanceof HandlerTable) {
                        bootstrap = (HandlerTable)attribute;
                     }
                  }
                  call.bootstrapArgs = bootstrap == null ? null : bootstrap.bounds.get(ref.classIndex);
               }
               if (!call.isStatic) {
                  call.receiver = stack.pop();
               }
               if (ref.name.equals("<init>")) {
                  call.mode = 1;
                  // The object was stored in a local before its constructor ran (see the store
                  // case), so the deferred assignment is emitted now, with the creation complete.
                  if (call.receiver.nodeType == 12 && this.pendingLocals.containsKey(new IntPair((Literal)call.receiver))) {
                     // the constructor of an object kept in a local
                     InvokeExpr creation = this.pendingLocals.remove(new IntPair((Literal)call.receiver));
                     creation.body = call;
                     creation.args = call.arguments;
                     call.receiver = null;
                     out.add(this.pendingStores.remove(creation));
                  } else if (call.receiver.nodeType == 10 && ((InvokeExpr)call.receiver).body == null) {
                     // the constructor of an object made by "new": the creation is complete now
                     InvokeExpr creation = (InvokeExpr)call.receiver;
                     creation.body = call;
                     creation.args = call.arguments;
                     // the call belongs to the creation and has no receiver of its own
                     call.receiver = null;
                     // Without a dup the new object is not used again, so it becomes a statement
                     // of its own.
                     if (!stack.contains(creation)) {
                        out.add(creation);
                     }
                  } else if (!(call.arguments.isEmpty() && !ref.owner.equals(classFile.className)) && !ref.owner.equals("java/lang/Enum")) {
                     // super() without arguments is implicit, and so is an enum's call of its base
                     out.add(call);
                  }
               } else if (descriptor.returnType.sort == 10) {
                  // A void return type (sort 10) makes the call a statement; any other result
                  // stays on the stack as a value.
                  out.add(call);
               } else {
                  stack.push(call);
               }
               break;
            }
            case 187:
               // new pushes a creation with no arguments and no body; the matching <init> call
               // completes it.
               stack.push(new InvokeExpr(new TypeDescriptor((String)pool.T(operands[0]).value, true), new ArrayList<>(), ids));
               break;
            case 188:
               // newarray's operand is the JVM array type code, 4 (boolean) to 11 (long), so
               // subtracting 4 indexes NEWARRAY_TYPES; e.g. code 10 gives int.
               stack.push(new InvokeExpr(new TypeDescriptor(NEWARRAY_TYPES[operands[0] - 4].sort, 1), stack, 1, ids));
               break;
            case 189: {
               String name = (String)pool.T(operands[0]).value;
               // The pool holds either an internal class name or, for arrays of arrays, a
               // descriptor starting with "["; e.g. "java/lang/String" gives String[] and "[I"
               // gives int[][].
               TypeDescriptor element = name.startsWith("[") ? new TypeDescriptor(name, false) : new TypeDescriptor(name, true);
               stack.push(new InvokeExpr(new TypeDescriptor(element.sort, element.dimensions + 1, element.className), stack, 1, ids));
               break;
            }
            case 197: {
               TypeDescriptor type = new TypeDescriptor((String)pool.T(operands[0]).value, false);
               // multianewarray: operands[1] is the number of dimension lengths the instruction
               // takes from the stack.
               stack.push(new InvokeExpr(type, stack, operands[1], ids));
               break;
            }
            case 194: case 195:
               // monitorenter gives 0 and monitorexit gives 1.
               out.add(new MonitorNode(op - 194, stack.pop(), ids));
               break;
            case 170: case 171:
               // the switch statement takes its selector from here
               out.add(new ChainExpr(stack.pop(), ids));
               break;
            case 190:
               // arraylength becomes op 31 over the array.
               stack.push(new Lookup(31, stack.pop(), ids));
               break;
            case 191: {
               BaseNode value = stack.pop();
               // athrow becomes IndexedNode 1, typed like the thrown value; the returns above use
               // 0.
               out.add(new IndexedNode(1, value, value.getDefaultType(), ids));
               break;
            }
            case 192: case 193: {
               String name = (String)pool.T(operands[0]).value;
               TypeDescriptor type = name.startsWith("[") ? new TypeDescriptor(name, false) : new TypeDescriptor(name, true);
               // checkcast gives op 29 and instanceof gives 30; the type travels as a constant
               // node with no value and no offsets.
               stack.push(new Lookup(op == 192 ? 29 : 30, Arrays.asList(stack.pop(), new ConstantNode(type, null, null)), ids));
               break;
            }
            default:
               if (op >= 96 && op <= 131) {
                  // From 96 to 131, each run of four opcodes (int, long, float, double) shares one
                  // operation: add, sub, mul, div, rem, neg; e.g. dsub (103) gives kind 1.
                  int kind = (op - 96) / 4;
                  if (kind == 5) {
                     // neg
                     stack.push(new Lookup(13, stack.pop(), ids));
                  } else if (op >= 120) {
                     // From ishl (120) on, int and long opcodes come in pairs: shl gives 8, shr 9,
                     // ushr 10, and 4, or 5, xor 6.
                     int[] shifts = {8, 8, 9, 9, 10, 10, 4, 4, 5, 5, 6, 6};
                     BaseNode right = stack.pop();
                     BaseNode left = stack.pop();
                     stack.push(new Lookup(shifts[op - 120], Arrays.asList(left, right), ids));
                  } else {
                     // add, sub, mul, div and rem give 0, 1, 2, 3 and 7.
                     int[] arithmetic = {0, 1, 2, 3, 7};
                     BaseNode right = stack.pop();
                     BaseNode left = stack.pop();
                     stack.push(new Lookup(arithmetic[kind], Arrays.asList(left, right), ids));
                  }
               } else if (op >= 133 && op <= 147) {
                  // i2l to i2s (133 to 147) become ops 14 to 28.
                  stack.push(new Lookup(op - 133 + 14, stack.pop(), ids));
               } else {
                  // Any opcode not handled above stops the conversion with an exception.
                  throw new RuntimeException("Unsupported instruction " + op);
               }
         }
      }
      if (!stack.isEmpty()) {
         // the values still on the stack go to the next block through stack variables, set before
         // the block's closing condition
         int last = out.isEmpty() ? -1 : out.get(out.size() - 1).nodeType;
         // Example: a block ending in a condition (nodeType 7 or 11), with a + b left at depth 0
         // in group 1, gets stackVar0_1 = a + b just before that condition.
         int at = last == 7 || last == 11 ? out.size() - 1 : out.size();
         for (int depth = 0; depth < stack.size(); depth++) {
            BaseNode value = stack.get(depth);
            Literal carrier = this.stackVariable(depth, value.getDefaultType());
            // a value that is already this stack variable is passed on as it is
            if (!isPendingCreation(value) && !carrier.equals(value)) {
               out.add(at++, new MethodSig(carrier, value, null));
            }
         }
      }
      return out;
   }

   /**
    * Indexed by opcode minus 21 for loads and minus 54 for stores: int, long, float, double, then
    * OBJECT_TYPE_2 for references.
    */
   private static final TypeDescriptor[] LOAD_TYPES = {TypeDescriptor.INT, TypeDescriptor.LONG, TypeDescriptor.FLOAT, TypeDescriptor.DOUBLE,
      TypeDescriptor.OBJECT_TYPE_2};
   /**
    * Indexed by opcode minus 46 for array loads and minus 79 for array stores, in the order iaload
    * to saload: int, long, float, double, reference, byte, char, short. Used only when the array's
    * own type is unknown.
    */
   private static final TypeDescriptor[] ARRAY_TYPES = {TypeDescriptor.INT, TypeDescriptor.LONG, TypeDescriptor.FLOAT, TypeDescriptor.DOUBLE,
      TypeDescriptor.OBJECT_TYPE_2, TypeDescriptor.BYTE, TypeDescriptor.CHAR, TypeDescriptor.SHORT};
   /**
    * Indexed by the newarray type code minus 4.
    */
   private static final TypeDescriptor[] NEWARRAY_TYPES = {TypeDescriptor.BOOLEAN, TypeDescriptor.CHAR, TypeDescriptor.FLOAT, TypeDescriptor.DOUBLE,
      TypeDescriptor.BYTE, TypeDescriptor.SHORT, TypeDescriptor.INT, TypeDescriptor.LONG};
   /** The comparison of a compare result with zero: ifeq..ifle. */
   private static final int[] JUMP_OPS = {42, 43, 44, 45, 46, 47};

   /** The Java name of a type: a primitive keyword or a class name, with [] per dimension. */
   public static String formatType(TypeDescriptor type, boolean shortName) {
      StringBuilder sb = new StringBuilder();
      // Sorts 0 to 7 index PRIMITIVES; 10 is void, 8 a class and 13 null, and anything else prints
      // as Object.
      if (type.sort >= 0 && type.sort < PRIMITIVES.length) {
         sb.append(PRIMITIVES[type.sort]);
      } else if (type.sort == 10) {
         sb.append("void");
      } else if (type.sort == 8) {
         String name = internalName(type.className);
         ClassRegistry registry = ClassRegistry.current.get();
         // When the current registry has an importer, mapName decides between the short and full
         // name, given the dotted name with any $ kept.
         if (shortName && registry != null && registry.importer != null) {
            sb.append(registry.importer.mapName(type.className.replace('/', '.')));
         } else {
            // Without an importer, only classes directly in java.lang are shortened. "java.lang."
            // is 10 characters, so "java.lang.String" gives "String", while
            // "java.lang.reflect.Method" keeps its full name because a dot follows index 10.
            sb.append(shortName && name.startsWith("java.lang.") && name.indexOf('.', 10) < 0 ? name.substring(10) : name);
         }
      } else {
         sb.append(type.sort == 13 ? "null" : "Object");
      }
      // Dimensions are appended after the base name, e.g. int with 2 dimensions gives "int[][]".
      for (int i = 0; i < type.dimensions; i++) {
         sb.append("[]");
      }
      return sb.toString();
   }

   /** A binary class name a/b/C$D as the Java name a.b.C.D. */
   public static String internalName(String className) {
      return className.replace('/', '.').replace('$', '.');
   }

   /** The package of a binary class name a/b/C as a.b, or the empty text. */
   public static String packageOf(String className) {
      int slash = className.lastIndexOf('/');
      return slash < 0 ? "" : className.substring(0, slash).replace('/', '.');
   }

   /**
    * A statement's text followed by the break or continue of its explicit out-edge; labeled
    * jumps name the label of the statement they leave.
    */
   public static WrappingTextBuilder renderChild(Node node, int indent, boolean semicolon, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      out.append(node.createNodeView(indent, indexMap));
      List<Edge> edges = node.getOutEdges();
      if (edges.size() == 1) {
         Edge edge = edges.get(0);
         // Only a single out-edge is written, and only when it is not of kind 1, is active, and
         // does not target a node of kind 14; kind 4 writes break and any other kind writes
         // continue.
         if (edge.kind != 1 && edge.active && edge.target.kind != 14) {
            out.pad(indent);
            out.buffer.append(edge.kind == 4 ? "break" : "continue");
            if (edge.flagged && edge.owner != null) {
               // A flagged edge with an owner names that owner's label, e.g. "break label3;" for
               // label 3.
               out.buffer.append(" label").append(edge.owner.label);
            }
            out.buffer.append(';');
            out.newLine();
            // Each written line advances indexMap, keeping its line count in step with the text.
            indexMap.increment();
         }
      }
      return out;
   }

   /** Each expression on its own line, ended with a semicolon. */
   public static WrappingTextBuilder renderStatements(List<BaseNode> nodes, int indent, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      // A null list gives an empty builder.
      if (nodes == null) {
         return out;
      }
      for (BaseNode node : nodes) {
         WrappingTextBuilder text = node.render(indent, indexMap);
         // Nodes that render nothing get no line, no semicolon and no indexMap step.
         if (text.buffer.length() == 0) {
            continue;
         }
         out.pad(indent);
         out.append(text);
         out.buffer.append(';');
         out.newLine();
         indexMap.increment();
      }
      return out;
   }

   /**
    * Writes the operand, with a cast when its type does not fit the type it is used as (or, with
    * castNull, when it is a null). Returns whether a cast was written.
    */
   public static boolean renderChild(BaseNode operand, TypeDescriptor usedAs, WrappingTextBuilder out, int indent, boolean castNull, IndexMap indexMap) {
      // The plain form: no forced, narrowing or unboxing cast.
      return renderChildTyped(operand, usedAs, out, indent, castNull, false, false, false, indexMap);
   }

   public static boolean renderChildTyped(BaseNode operand, TypeDescriptor usedAs, WrappingTextBuilder out, int indent, boolean castNull, boolean castAlways,
         boolean castNarrowing, boolean unbox, IndexMap indexMap) {
      TypeDescriptor actual = operand.getDefaultType();
      // Equal types never get a cast. Example: with castNarrowing, an int x used as byte gets one;
      // a null used as a non-array class gets none, since null fits any class, unless castNull
      // asks for it.
      boolean cast = usedAs != null && actual != null && !usedAs.equals(actual)
            && (castAlways
               || castNull && actual.sort == 13
               || !usedAs.isAssignableFrom(actual) && !(usedAs.sort == 8 && usedAs.dimensions == 0 && actual.sort == 13)
               || castNarrowing && usedAs.dimensions == 0 && actual.dimensions == 0 && usedAs.sort != 8 && actual.sort == 4);
      WrappingTextBuilder text = operand.render(indent, indexMap);
      if (cast) {
         // Operands with priority above 2 get parentheses, so the cast covers the whole
         // expression, e.g. (byte)(a + b).
         boolean wrap = operand.getPriority() > 2;
         if (wrap) {
            text = text.wrap("(", ")");
         }
         text.prepend("(" + formatType(usedAs, true) + ")");
      }
      out.append(text);
      return cast;
   }
}
