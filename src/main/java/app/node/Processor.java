/*
 * Turns a method's instruction list into a flat list of statements and labels while simulating the
 * operand stack with expression trees. build declares this and the parameters, notes where
 * handlers start, then visits instructions strictly in order, placing try-range labels between
 * them, and finally retypes ints returned as booleans. Statements pass through settle, so stack
 * values they could affect are first stored into per-depth stack variables. Slot variables are
 * tracked by a slot-and-category key; a snapshot taken at the first jump to each target lets the
 * label restore or merge them. All state belongs to one build call.
 */
package app.node;

import analysis.frame.ElementTag;
import analysis.frame.Instruction;
import analysis.frame.MemberRef;
import analysis.frame.VarIndexes;
import app.codec.TypedKey;
import app.codec2.ConnectionState;
import app.types.AbstractClassType;
import app.types.Annotation;
import app.types.ArrayTypeRange;
import app.types.CachedTypeResolver;
import app.types.ClassData;
import app.types.ClassData2;
import app.types.ContainerNode;
import app.types.EmptyValue;
import app.types.Group;
import app.types.MethodSignature;
import app.types.MethodType;
import app.types.StandardTypes;
import app.types.SwitchTable;
import app.types.TypeNode;
import app.types.TypedNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the bytecode tree of a method body from its instructions: the operand stack is followed
 * instruction by instruction, so each value an instruction pops becomes a child of the node that
 * pops it, and what is left without a consumer (stores, calls, jumps, returns) becomes a
 * statement. Jump targets become labels; a jump carries its target as a Context2 of the same name.
 * Without optimize, every computed value goes through a stack variable of its own.
 */
public final class Processor {

   /** The exception handlers of the method being built, kept in its ConnectionState for the try step. */
   public static final TypedKey<List<MemberRef>> HANDLERS = new TypedKey<>("handlers");

   private final ClassData2 body;
   private final MethodSignature method;
   private final boolean optimize;
   /**
    * The output, which build returns; spill also appends its stores here, so the order of the list
    * is the order of evaluation.
    */
   private final List<Node> nodes = new ArrayList<>();
   /**
    * The simulated operand stack, bottom first, with one entry per value whatever its width;
    * isWide reads the type when a two-word form needs it.
    */
   private final List<SyntaxNode> stack = new ArrayList<>();
   /**
    * The variable each slot holds at the current point, under the key from key, e.g. "3:I" for an
    * int in slot 3; declareParameters fills it first.
    */
   private final Map<String, ReferenceInfo> variables = new HashMap<>();
   /**
    * For each jump target, the largest stack size seen at any jump to it; at the label, visit
    * refills the stack with that many stack-variable loads.
    */
   private final Map<Instruction, Integer> depths = new HashMap<>();
   /** The variables of the slots where the first jump to a target was made. */
   private final Map<Instruction, Map<String, ReferenceInfo>> scopes = new HashMap<>();
   /** The variables a handler stored its caught exception in. */
   private final java.util.Set<ReferenceInfo> caughtIn = new java.util.HashSet<>();
   /** The variables of stores of another class into a parameter's slot, with the parameter; by slot and class. */
   private final Map<ReferenceInfo, ReferenceInfo> splits = new HashMap<>();
   /**
    * Split variables keyed by slot key plus class name, so a second store of the same class into
    * one parameter's slot reuses the first split.
    */
   private final Map<String, ReferenceInfo> splitsByClass = new HashMap<>();
   /**
    * Handler start instruction to caught type; only the first handler seen at a given start is
    * kept.
    */
   private final Map<Instruction, TypeNode> handlers = new HashMap<>();
   /**
    * Variables stack0, stack1 and so on, one per depth, made on demand and shared by every spill
    * at that depth.
    */
   private final List<ReferenceInfo> stackVariables = new ArrayList<>();
   /**
    * False after goto, a switch, return or throw until the next label or handler start; a label
    * reached only by jumps takes its slot map from scopes.
    */
   private boolean reachable = true;
   /** The instruction visited, the offset each target's scope was taken at, and where the last goto went back to (a loop's start). */
   private Instruction at;
   private final Map<Instruction, Integer> scopeOffsets = new HashMap<>();
   private int backJump = -1;
   /**
    * Counter shared by the whole method, giving each split variable a distinct title suffix.
    */
   private int reuses;
   /**
    * Int variables that IRETURN loads directly in a method returning boolean; typeBooleans checks
    * them once every store is known.
    */
   private final java.util.Set<ReferenceInfo> returnedInts = new java.util.LinkedHashSet<>();

   private Processor(ClassData2 body, boolean optimize) {
      this.body = body;
      this.method = body.context;
      this.optimize = optimize;
   }

   /**
    * The order matters: parameters must be in variables before the first load, handler starts must
    * be known before visit reaches them, and markTryRanges runs between each pair of instructions
    * so try labels fall on range boundaries; the last call, with null, closes ranges that end at
    * the final instruction.
    */
   public static List<Node> build(ClassData2 body, boolean optimize, ConnectionState state) {
      Processor processor = new Processor(body, optimize);
      processor.declareParameters();
      // A copy of the handler list, shared through the state so later steps see the same list and
      // order.
      List<MemberRef> handlers = new ArrayList<>(body.typeCache);
      for (MemberRef handler : handlers) {
         processor.handlers.putIfAbsent(handler.name.start, handler.type);
      }
      if (state != null) {
         state.setValue(HANDLERS, handlers);
      }
      Instruction previous = null;
      for (Object item : body.nameTable) {
         // Each nameTable entry is taken to be an Instruction; any other entry fails the cast.
         Instruction insn = (Instruction) item;
         processor.markTryRanges(handlers, previous, insn);
         processor.visit(insn);
         previous = insn;
      }
      processor.markTryRanges(handlers, previous, null);
      processor.typeBooleans();
      return processor.nodes;
   }

   /** The label before the first instruction a handler's range covers. */
   public static String tryStart(MemberRef handler) {
      // Built from the range's start and end offsets, so handlers sharing a range share one label,
      // e.g. offsets 4 and 20 give Try_4_20.
      return "Try_" + handler.enclosing.start.offset + "_" + handler.enclosing.end.offset;
   }

   /** The label after the last instruction a handler's range covers. */
   public static String tryEnd(MemberRef handler) {
      return "TryEnd_" + handler.enclosing.start.offset + "_" + handler.enclosing.end.offset;
   }

   /** The label a handler starts at. */
   public static String handlerLabel(MemberRef handler) {
      return labelName(handler.name.start);
   }

   /** Labels where try ranges end (after previous) and start (at next): inner ends first, outer starts first. */
   private void markTryRanges(List<MemberRef> handlers, Instruction previous, Instruction next) {
      // Handlers with equal labels are collected only once, so a range guarded by several handlers
      // gets one start and one end label.
      List<MemberRef> ends = new ArrayList<>();
      List<MemberRef> starts = new ArrayList<>();
      for (MemberRef handler : handlers) {
         if (previous != null && handler.enclosing.end == previous && ends.stream().noneMatch(h -> tryEnd(h).equals(tryEnd(handler)))) {
            ends.add(handler);
         }
         if (next != null && handler.enclosing.start == next && starts.stream().noneMatch(h -> tryStart(h).equals(tryStart(handler)))) {
            starts.add(handler);
         }
      }
      // A later start means an inner range: ranges 8 to 20 and 4 to 20 both ending here give
      // TryEnd_8_20 before TryEnd_4_20.
      ends.sort((a, b) -> Integer.compare(b.enclosing.start.offset, a.enclosing.start.offset));
      // A later end means an outer range, so it opens first and encloses the ones that open after
      // it at the same instruction.
      starts.sort((a, b) -> Integer.compare(b.enclosing.end.offset, a.enclosing.end.offset));
      if (!ends.isEmpty() && !stack.isEmpty()) {
         // values computed inside the range are kept inside it
         spillAll();
      }
      for (MemberRef handler : ends) {
         nodes.add(new LineBreakNode(tryEnd(handler)));
      }
      // Values pushed before the range are stored before its start label, so code inside the range
      // only reloads them.
      if (!starts.isEmpty() && !stack.isEmpty()) {
         spillAll();
      }
      for (MemberRef handler : starts) {
         nodes.add(new LineBreakNode(tryStart(handler)));
      }
   }

   /**
    * An int variable that a boolean method returns, and that is only ever given 0, 1 or boolean
    * values, is a boolean.
    */
   private void typeBooleans() {
      // Runs after all instructions so every store is known; only top-level nodes are scanned,
      // which is where stores and increments are added. A variable stays boolean only if each
      // store's value is the literal 0 or 1 or is already of type Z, and any other top-level node
      // naming it, such as an IINC, rules it out.
      for (ReferenceInfo variable : returnedInts) {
         boolean flags = true;
         for (Node node : nodes) {
            SyntaxNode store = node instanceof SyntaxNode ? (SyntaxNode) node : null;
            if (store != null && store.value == variable && store.kind == Kind.STORE) {
               SyntaxNode value = store.children.get(0);
               flags &= value.kind == Kind.LDC && (Integer.valueOf(0).equals(value.value) || Integer.valueOf(1).equals(value.value))
                     || value.primaryType != null && value.primaryType.isPrimitive() && "Z".equals(value.primaryType.getDescriptor());
            } else if (store != null && store.value == variable) {
               flags = false;
            }
         }
         if (flags) {
            variable.category = StandardTypes.BOOLEAN_TYPE;
         }
      }
   }

   /** The name a parameter goes by: its own, or p and its place among the parameters. */
   public static String parameterName(ContainerNode parameter, int index) {
      // An unnamed third parameter, index 2, is "p2".
      return parameter.hasName() ? parameter.getName() : "p" + index;
   }

   /** The stack category of a type: I for the int-like, L long, F float, D double, A a reference. */
   static char category(TypeNode type) {
      if (type == null || !type.isPrimitive()) {
         return 'A';
      }
      char c = type.getDescriptor().charAt(0);
      return c == 'J' ? 'L' : c == 'F' || c == 'D' ? c : 'I';
   }

   private void declareParameters() {
      // this and the parameters are the only variables given a pageInfo, and later steps use a
      // non-null pageInfo to recognise them.
      if (body.cachedType != null) {
         ReferenceInfo self = new ReferenceInfo();
         self.title = "this";
         self.pageInfo = body.cachedType;
         self.category = body.cachedType.type;
         variables.put(body.cachedType.slot + ":A", self);
      }
      List<ContainerNode> parameters = method.getChildren();
      for (int i = 0; i < parameters.size(); i++) {
         ContainerNode parameter = parameters.get(i);
         ReferenceInfo variable = new ReferenceInfo();
         variable.title = parameterName(parameter, i);
         variable.pageInfo = parameter;
         variable.category = parameter.type;
         // e.g. a long parameter in slot 1 is entered as "1:L", so a later LLOAD of slot 1 finds
         // it through key.
         variables.put(parameter.slot + ":" + category(parameter.type), variable);
      }
   }

   private static char category(ElementTag tag) {
      // Takes the first letter of the opcode's name: ALOAD gives A, LSTORE gives L, and ILOAD,
      // BALOAD, CALOAD or SALOAD all give I.
      char c = tag.name().charAt(0);
      return c == 'A' || c == 'L' || c == 'F' || c == 'D' ? c : 'I';
   }

   /** The key of the variable an instruction loads, stores or increments. */
   private static String key(Instruction insn) {
      Object operand = insn.hasOperand() ? insn.getOperand(0) : null;
      // The slot comes from a TypedNode operand, or else from the opcode itself through
      // VarIndexes.
      int slot = operand instanceof TypedNode ? ((TypedNode) operand).getIndex() : VarIndexes.getVarIndex(insn.opcode);
      char cat = insn.opcode == ElementTag.IINC || insn.opcode == ElementTag.IINC_W ? 'I' : category(insn.opcode);
      ArrayTypeRange span = operand instanceof ArrayTypeRange && ((ArrayTypeRange) operand).lowerBound >= 0
            ? (ArrayTypeRange) operand : null;
      // An ArrayTypeRange operand with a non-negative lowerBound and no bound adds its lowerBound,
      // e.g. "2:I:17", which keeps such uses of slot 2 under a key of their own.
      return slot + ":" + cat + (span != null && span.bound == null ? ":" + span.lowerBound : "");
   }

   /** Every use of the variable from becomes one of to. */
   private void replace(ReferenceInfo from, ReferenceInfo to) {
      // Looks through both the emitted nodes and the values still on the stack, because either can
      // hold loads of from.
      List<Node> code = new ArrayList<>(nodes);
      code.addAll(stack);
      for (Node node : code) {
         for (SyntaxNode use : node.findAll(SyntaxNode.class)) {
            if (use.value == from && from != to) {
               use.value = to;
               // Only loads and stores take to's type; other nodes keep theirs.
               use.primaryType = use.kind == Kind.LOAD || use.kind == Kind.STORE ? to.category : use.primaryType;
            }
         }
      }
      // The current slot map and every saved scope are redirected too, so no later lookup or label
      // restore brings from back.
      variables.replaceAll((key, variable) -> variable == from ? to : variable);
      scopes.values().forEach(scope -> scope.replaceAll((key, variable) -> variable == from ? to : variable));
      splitsByClass.values().remove(from);
   }

   /** Whether the variable of key is read from the instruction from on, before it is stored. */
   private boolean readFrom(Instruction from, String key) {
      // A depth-first walk over nameTable indexes: a store of key ends that path, and a load or
      // increment of it means it is read.
      List<Integer> work = new ArrayList<>(List.of(body.nameTable.indexOf(from)));
      java.util.Set<Integer> seen = new java.util.HashSet<>();
      while (!work.isEmpty()) {
         int i = work.remove(work.size() - 1);
         // indexOf gives -1 for an instruction not in the table, and seen stops the walk from
         // going round a loop again.
         if (i < 0 || i >= body.nameTable.size() || !seen.add(i)) {
            continue;
         }
         Instruction insn = (Instruction) body.nameTable.get(i);
         for (MemberRef handler : body.typeCache) {
            if (body.nameTable.indexOf(handler.enclosing.start) <= i && i <= body.nameTable.indexOf(handler.enclosing.end)) {
               // Any instruction inside a handler's range can pass control to that handler, so its
               // start is walked too.
               work.add(body.nameTable.indexOf(handler.name.start));
            }
         }
         boolean access = insn.opcode.isLoad() || insn.opcode.isStore() || insn.opcode == ElementTag.IINC || insn.opcode == ElementTag.IINC_W;
         if (access && key(insn).equals(key)) {
            if (insn.opcode.isStore()) {
               continue;
            }
            return true;
         }
         Object operand = insn.hasOperand() ? insn.getOperand(0) : null;
         if (operand instanceof SwitchTable) {
            work.add(body.nameTable.indexOf(((SwitchTable) operand).defaultTarget));
            for (Instruction target : ((SwitchTable) operand).targets) {
               work.add(body.nameTable.indexOf(target));
            }
         } else if (insn.opcode.isBranch() && operand instanceof Instruction) {
            work.add(body.nameTable.indexOf(operand));
         }
         // A switch's successors are exactly its targets, so it never falls through to the next
         // index.
         if (insn.opcode.isFallThrough() && !(operand instanceof SwitchTable)) {
            work.add(i + 1);
         }
      }
      return false;
   }

   /** The variable an instruction loads, stores (the value stored) or increments. */
   private ReferenceInfo variable(Instruction insn, SyntaxNode value) {
      TypeNode storedType = value == null ? null : value.primaryType;
      Object operand = insn.hasOperand() ? insn.getOperand(0) : null;
      int slot = operand instanceof TypedNode ? ((TypedNode) operand).getIndex() : VarIndexes.getVarIndex(insn.opcode);
      char cat = insn.opcode == ElementTag.IINC || insn.opcode == ElementTag.IINC_W ? 'I' : category(insn.opcode);
      ArrayTypeRange span = operand instanceof ArrayTypeRange && ((ArrayTypeRange) operand).lowerBound >= 0
            ? (ArrayTypeRange) operand : null;
      String key = key(insn);
      // The split check below runs first; only if it does not start a new variable is the slot's
      // variable created or widened.
      ReferenceInfo variable = variables.get(key);
      // an int that is no constant (nor, for a boolean, a bit operation) stored into the slot of a
      // boolean, char, short or byte parameter: dx put an int of its own in the parameter's register
      ReferenceInfo own = variable == null ? null : splits.getOrDefault(variable, variable);
      char narrow = own != null && own.pageInfo != null && own.category != null ? own.category.getDescriptor().charAt(0) : ' ';
      // The split needs the stored class to differ from the variable's current class and the
      // variable to have no page; e.g. slot 2 holding a String that is then stored an Integer
      // becomes a new Integer variable from here on.
      if (variable != null && (cat == 'A' || storedType != null && "ZCSB".indexOf(narrow) >= 0 && value.kind != Kind.LDC
            && (narrow != 'Z' || value.kind != Kind.IAND && value.kind != Kind.IOR && value.kind != Kind.IXOR))
            && storedType != null && variable.page == null
            && variable.category != null && !storedType.getQualifiedName().equals(variable.category.getQualifiedName())) {
         // the slot is used again for a value of another class: a variable of its own from here on (a
         // parameter's slot: one for each class, the parameter for its own; see meet)
         ReferenceInfo parameter = splits.getOrDefault(variable, variable).pageInfo != null ? splits.getOrDefault(variable, variable) : null;
         // Storing the parameter's own class again goes back to the parameter; otherwise an
         // earlier split of the same class for this key is reused.
         ReferenceInfo next = parameter == null ? null : storedType.getQualifiedName().equals(parameter.category.getQualifiedName())
               ? parameter : splitsByClass.get(key + ":" + storedType.getQualifiedName());
         if (next == null) {
            next = new ReferenceInfo();
            // The counter is shared across the method, so the first split in slot 2 is var2_1 and
            // a later one in slot 5 is var5_2.
            next.title = "var" + slot + "_" + (++reuses);
            next.category = storedType;
         }
         // Only splits off a parameter are recorded, since meet merges only variables that lead
         // back to a parameter.
         if (parameter != null && next != parameter) {
            splits.put(next, parameter);
            splitsByClass.put(key + ":" + storedType.getQualifiedName(), next);
         }
         variables.put(key, next);
         return next;
      }
      if (variable == null) {
         variable = new ReferenceInfo();
         variable.page = span;
         // Without a named range, an int in slot 3 is "var3i" and a reference in slot 3 is "var3".
         variable.title = span != null && span.hasName() ? span.name : "var" + slot + (cat == 'A' ? "" : Character.toLowerCase(cat));
         // The type comes from the range if it has one, else from the stored value, else from the
         // category; a first load has no stored value and so takes the category's type.
         variable.category = span != null && span.type != null ? span.type : storedType != null ? storedType : typeOf(cat);
         variables.put(key, variable);
      } else if (variable.page == null && variable.pageInfo == null && storedType != null && category(storedType) == 'I'
            && category(variable.category) == 'I' && !storedType.getDescriptor().equals(variable.category.getDescriptor())) {
         // a slot stored with int-like values of several kinds is an int
         variable.category = StandardTypes.INT_TYPE;
      }
      return variable;
   }

   private static TypeNode typeOf(char category) {
      switch (category) {
         case 'I': return StandardTypes.INT_TYPE;
         case 'L': return StandardTypes.LONG_TYPE;
         case 'F': return StandardTypes.FLOAT_TYPE;
         case 'D': return StandardTypes.DOUBLE_TYPE;
         // 'A' and any other category get StandardTypes.CONTEXT_TYPE.
         default: return StandardTypes.CONTEXT_TYPE;
      }
   }

   /** A class of java.lang by its simple name, through the shared type cache. */
   static TypeNode javaLang(String simpleName) {
      Annotation type = CachedTypeResolver.getInstance().resolveType("java/lang/" + simpleName, false);
      // StandardTypes.CONTEXT_TYPE stands in when the resolver finds no class.
      return type != null ? type : StandardTypes.CONTEXT_TYPE;
   }

   static SyntaxNode node(Kind kind, Object value, TypeNode type, SyntaxNode... children) {
      // Children are kept as a fixed List.of, or null is passed when there are none.
      SyntaxNode node = new SyntaxNode(kind, value, -1, children.length == 0 ? null : List.of(children));
      node.primaryType = type;
      return node;
   }

   static SyntaxNode load(ReferenceInfo variable) {
      return node(Kind.LOAD, variable, variable.category);
   }

   /** Whether evaluating the node has no effect, so it may be moved or evaluated twice. */
   static boolean isPure(SyntaxNode node) {
      // NEW counts as pure because duplicate shares the one NEW node instead of cloning it, and
      // invoke later turns that node into the constructed object.
      return node.kind == Kind.LDC || node.kind == Kind.ACONST_NULL || node.kind == Kind.LOAD || node.kind == Kind.NEW;
   }

   private SyntaxNode pop() {
      if (stack.isEmpty()) {
         // The message names the method, so a build that pops past the bottom can be traced to its
         // source.
         throw new IllegalStateException("stack underflow in " + method.getName());
      }
      return stack.remove(stack.size() - 1);
   }

   private SyntaxNode[] pop(int count) {
      SyntaxNode[] values = new SyntaxNode[count];
      // Filled from the end, so values[0] is the deepest: with a, b, c on the stack, pop(2) gives
      // b, c in argument order.
      for (int i = count - 1; i >= 0; i--) {
         values[i] = pop();
      }
      return values;
   }

   private void push(SyntaxNode value) {
      // Without optimize every computed value becomes a statement of its own: an IADD on an empty
      // stack emits "stack0 = a + b" and pushes a load of stack0.
      if (!optimize && !isPure(value)) {
         value = spill(value, stack.size());
      }
      stack.add(value);
   }

   private ReferenceInfo stackVariable(int depth, TypeNode type) {
      while (stackVariables.size() <= depth) {
         ReferenceInfo variable = new ReferenceInfo();
         variable.title = "stack" + stackVariables.size();
         variable.redirect = true;
         stackVariables.add(variable);
      }
      ReferenceInfo variable = stackVariables.get(depth);
      // The type is fixed by the first spill at a depth and only replaced while it is still
      // CONTEXT_TYPE.
      if (variable.category == null || type != null && variable.category == StandardTypes.CONTEXT_TYPE) {
         variable.category = type != null ? type : StandardTypes.CONTEXT_TYPE;
      }
      return variable;
   }

   /** Stores value into the stack variable of depth and gives a load of it. */
   private SyntaxNode spill(SyntaxNode value, int depth) {
      // The target depth's variable may already hold a value that lower entries still load, which
      // the loop below handles before the store.
      ReferenceInfo variable = stackVariable(depth, value.primaryType);
      for (int i = 0; i < Math.min(depth, stack.size()); i++) {
         // a value below that still reads the variable (stored at this depth before) is computed first
         if (stack.get(i).findAll(SyntaxNode.class).stream().anyMatch(load -> load.kind == Kind.LOAD && load.value == variable)) {
            stack.set(i, spill(stack.get(i), i));
         }
      }
      // The store is emitted at the point the value is computed, keeping evaluation order; the
      // stack keeps only a reload.
      nodes.add(node(Kind.STORE, variable, variable.category, value));
      return load(variable);
   }

   /** Before a statement: values on the stack that it could change are computed first. */
   private void settle() {
      settle(null);
   }

   /**
    * Before statement: values on the stack that it could change are computed first (a load of the
    * variable it stores, anything that reads fields, arrays or calls).
    */
   private void settle(SyntaxNode statement) {
      for (int i = 0; i < stack.size(); i++) {
         SyntaxNode value = stack.get(i);
         // Stack-variable loads are always kept; with no statement, a load of a slot variable is
         // spilled too. If the statement is "var1 = 5" or an increment of var1, a load of var1
         // below it is spilled to keep the old value, while a load of var2 stays.
         boolean load = value.kind == Kind.LOAD && (((ReferenceInfo) value.value).redirect || statement != null
               && !((statement.kind == Kind.STORE || statement.kind == Kind.IINC) && statement.value == value.value));
         if (value.kind != Kind.LDC && value.kind != Kind.ACONST_NULL && value.kind != Kind.NEW && !load) {
            stack.set(i, spill(value, i));
         }
      }
   }

   private void statement(SyntaxNode node) {
      // Settling first means stack values the statement could change are stored before it in
      // nodes.
      settle(node);
      nodes.add(node);
   }

   private static String labelName(Instruction target) {
      // A target with a label uses its index, e.g. "Label_3"; one without uses its offset.
      return "Label_" + (target.label != null ? target.label.index : target.offset);
   }

   private Context2 target(Instruction target) {
      Integer depth = depths.get(target);
      // Callers settle and spill first, so the size recorded is the number of values left under
      // the jump.
      if (depth == null || depth < stack.size()) {
         depths.put(target, stack.size());
      }
      // The first jump's slot map is kept for the label, and scopeOffsets notes where it was
      // taken; each later jump to the same target is merged into it through meet.
      Map<String, ReferenceInfo> scope = scopes.putIfAbsent(target, new HashMap<>(variables));
      if (scope != null) {
         meet(scope, variables, target);
      } else {
         scopeOffsets.put(target, at.offset);
      }
      return new Context2(labelName(target));
   }

   /**
    * Code with the variables of a and code with those of b go on at at: a variable split off a
    * parameter's slot that meets the parameter at a read is the parameter; two of its variables that
    * meet are the one whose class takes the other's values (else the parameter).
    */
   private void meet(Map<String, ReferenceInfo> a, Map<String, ReferenceInfo> b, Instruction at) {
      for (Map.Entry<String, ReferenceInfo> slot : a.entrySet()) {
         ReferenceInfo other = b.get(slot.getKey());
         ReferenceInfo parameter = splits.getOrDefault(slot.getValue(), slot.getValue());
         // Merging happens only when the two sides hold different variables for the slot, both
         // lead back to the same parameter, and the slot is read after at before any store;
         // otherwise both variables stay.
         if (other != null && other != slot.getValue() && parameter.pageInfo != null && splits.getOrDefault(other, other) == parameter
               && readFrom(at, slot.getKey())) {
            ReferenceInfo into = other == parameter || slot.getValue() == parameter || caughtIn.contains(other) || caughtIn.contains(slot.getValue()) ? parameter
                  : app.types.TypeUtils.isAssignable(other.category, slot.getValue().category) ? slot.getValue()
                  : app.types.TypeUtils.isAssignable(slot.getValue().category, other.category) ? other : parameter;
            // Both sides are replaced because either one may differ from into.
            replace(other, into);
            replace(slot.getValue(), into);
         }
      }
   }

   /** At a jump with values left on the stack: they go into stack variables, read again at the target. */
   private void spillAll() {
      for (int i = 0; i < stack.size(); i++) {
         SyntaxNode value = stack.get(i);
         // An entry that is already a load of its own depth's variable stays; afterwards entry N
         // is always a load of stackN, the same layout visit builds at the label.
         if (!(value.kind == Kind.LOAD && value.value == stackVariable(i, null))) {
            stack.set(i, spill(value, i));
         }
      }
   }

   private void visit(Instruction insn) {
      at = insn;
      ElementTag tag = insn.opcode;
      boolean handler = handlers.containsKey(insn);
      if (insn.label != null || handler) {
         // Code that falls into the label leaves its values in the same stack variables that jumps
         // to it use.
         if (reachable && !stack.isEmpty()) {
            spillAll();
         }
         Node last = null;
         // Finds the last statement before this label, passing over labels, to see whether it was
         // a goto.
         for (int i = nodes.size() - 1; i >= 0 && !(last instanceof SyntaxNode); i--) {
            last = nodes.get(i);
         }
         // A loop exit: the code just before went back with a goto, and this label's first scope
         // was taken at or after that loop start, that is by a jump from inside the loop.
         boolean loop = last instanceof SyntaxNode && ((SyntaxNode) last).kind == Kind.GOTO && backJump >= 0
               && scopeOffsets.getOrDefault(insn, -1) >= backJump;
         nodes.add(new LineBreakNode(labelName(insn)));
         for (Map.Entry<String, ReferenceInfo> slot : !reachable && scopes.containsKey(insn) ? scopes.get(insn).entrySet() : List.<Map.Entry<String, ReferenceInfo>>of()) {
            // code only jumps reach: a slot holds what it held at the jump; where the code before went
            // back into a loop whose exit comes here, a slot keeps its variable from the loop (only a
            // slot that a handler before it gave the caught exception, or a parameter's slot, is reset)
            ReferenceInfo current = variables.get(slot.getKey());
            if (!loop || caughtIn.contains(current) || current != null && splits.getOrDefault(current, current).pageInfo != null) {
               variables.put(slot.getKey(), slot.getValue());
            }
         }
         // Falling into a label that jumps also reach merges the two slot maps.
         if (reachable && scopes.containsKey(insn)) {
            meet(scopes.get(insn), variables, insn);
         }
         // On first arrival the current map becomes this label's scope, so later jumps to it are
         // merged against it.
         scopes.putIfAbsent(insn, new HashMap<>(variables));
         stack.clear();
         Integer depth = depths.get(insn);
         // The stack is rebuilt from the recorded depth: a target reached with two values below
         // gets loads of stack0 and stack1.
         for (int i = 0; depth != null && i < depth; i++) {
            stack.add(load(stackVariable(i, null)));
         }
         if (handler) {
            ReferenceInfo caught = new ReferenceInfo();
            // The "ex" title is how the store branch recognises a caught exception and adds its
            // variable to caughtIn.
            caught.title = "ex" + insn.offset;
            caught.category = handlers.get(insn) != null ? handlers.get(insn) : javaLang("Throwable");
            caught.redirect = true;
            stack.add(load(caught));
         }
         reachable = true;
      }
      String name = tag.name();
      switch (tag) {
         case PLACEHOLDER:
         case BREAKPOINT:
            return;
         case ACONST_NULL:
            push(node(Kind.ACONST_NULL, null, null));
            return;
         case ICONST_M1: case ICONST_0: case ICONST_1: case ICONST_2: case ICONST_3: case ICONST_4: case ICONST_5:
            // Relies on ElementTag declaring ICONST_M1 to ICONST_5 in order, so ICONST_M1 gives -1
            // and ICONST_3 gives 3; the LCONST, FCONST and DCONST cases rely on the same.
            push(node(Kind.LDC, tag.ordinal() - ElementTag.ICONST_0.ordinal(), StandardTypes.INT_TYPE));
            return;
         case LCONST_0: case LCONST_1:
            push(node(Kind.LDC, (long) (tag.ordinal() - ElementTag.LCONST_0.ordinal()), StandardTypes.LONG_TYPE));
            return;
         case FCONST_0: case FCONST_1: case FCONST_2:
            push(node(Kind.LDC, (float) (tag.ordinal() - ElementTag.FCONST_0.ordinal()), StandardTypes.FLOAT_TYPE));
            return;
         case DCONST_0: case DCONST_1:
            push(node(Kind.LDC, (double) (tag.ordinal() - ElementTag.DCONST_0.ordinal()), StandardTypes.DOUBLE_TYPE));
            return;
         case BIPUSH: case SIPUSH:
            push(node(Kind.LDC, ((Number) insn.getOperand(0)).intValue(), StandardTypes.INT_TYPE));
            return;
         case LDC: case LDC_W: case LDC2_W: {
            Object value = insn.getOperand(0);
            // A constant that is neither a number nor a String is typed as java.lang.Class.
            TypeNode type = value instanceof Integer ? StandardTypes.INT_TYPE : value instanceof Long ? StandardTypes.LONG_TYPE
                  : value instanceof Float ? StandardTypes.FLOAT_TYPE : value instanceof Double ? StandardTypes.DOUBLE_TYPE
                  : value instanceof String ? EmptyValue.STRING : javaLang("Class");
            push(node(Kind.LDC, value, type));
            return;
         }
         case IINC: case IINC_W: {
            ReferenceInfo variable = variable(insn, null);
            // The increment amount is operand 1; key reads the slot from operand 0.
            SyntaxNode step = node(Kind.LDC, ((Number) insn.getOperand(1)).intValue(), StandardTypes.INT_TYPE);
            if (variable.pageInfo != null && "ZCSB".indexOf(variable.category.getDescriptor().charAt(0)) >= 0) {
               // an increment of a boolean, char, short or byte parameter's slot stores an int (see variable)
               SyntaxNode sum = node(Kind.IADD, null, StandardTypes.INT_TYPE, load(variable), step);
               variable = variable(insn, sum);
               statement(node(Kind.STORE, variable, variable.category, sum));
               return;
            }
            statement(node(Kind.IINC, variable, variable.category, step));
            return;
         }
         case POP:
            // Pure values are dropped without trace; anything else, such as a call, stays as a
            // statement.
            discard(pop());
            return;
         case POP2: {
            SyntaxNode value = pop();
            discard(value);
            // POP2 removes a single long or double, or else two narrow values.
            if (!isWide(value)) {
               discard(pop());
            }
            return;
         }
         case DUP:
            duplicate(1, 0);
            return;
         case DUP_X1:
            duplicate(1, 1);
            return;
         case DUP_X2:
            // The value under the top is copied past one entry if it is wide, else past two.
            duplicate(1, isWide(stack.get(stack.size() - 2)) ? 1 : 2);
            return;
         case DUP2:
            // A long or double on top is one entry to copy; otherwise the top two entries are
            // copied.
            duplicate(isWide(stack.get(stack.size() - 1)) ? 1 : 2, 0);
            return;
         case DUP2_X1:
            duplicate(isWide(stack.get(stack.size() - 1)) ? 1 : 2, 1);
            return;
         case DUP2_X2: {
            int top = isWide(stack.get(stack.size() - 1)) ? 1 : 2;
            duplicate(top, isWide(stack.get(stack.size() - 1 - top)) ? 1 : 2);
            return;
         }
         case SWAP: {
            // Both are made pure first, so exchanging them on the stack cannot change the order in
            // which they were computed.
            makePure(stack.size() - 1);
            makePure(stack.size() - 2);
            SyntaxNode[] values = pop(2);
            stack.add(values[1]);
            stack.add(values[0]);
            return;
         }
         case LCMP: case FCMPL: case FCMPG: case DCMPL: case DCMPG:
            push(node(Kind.valueOf(name), null, StandardTypes.INT_TYPE, pop(2)));
            return;
         case IFEQ: case IFNE: case IFLT: case IFGE: case IFGT: case IFLE: case IFNULL: case IFNONNULL:
         case IF_ICMPEQ: case IF_ICMPNE: case IF_ICMPLT: case IF_ICMPGE: case IF_ICMPGT: case IF_ICMPLE:
         case IF_ACMPEQ: case IF_ACMPNE: {
            // The IF_ forms compare two values, the others test one; the operands are popped
            // before settling, so they stay in the condition and are not spilled.
            SyntaxNode[] operands = pop(name.startsWith("IF_") ? 2 : 1);
            settle();
            spillAll();
            nodes.add(node(Kind.valueOf(name), target((Instruction) insn.getOperand(0)), StandardTypes.BOOLEAN_TYPE, operands));
            return;
         }
         case GOTO: case GOTO_W:
            // Holds the target's offset for a backward jump or a jump to itself, else -1; visit
            // uses it to recognise loop exits.
            backJump = ((Instruction) insn.getOperand(0)).offset <= insn.offset ? ((Instruction) insn.getOperand(0)).offset : -1;
            settle();
            spillAll();
            nodes.add(node(Kind.GOTO, target((Instruction) insn.getOperand(0)), null));
            // Nothing after a goto is reachable by falling through, so the next label rebuilds the
            // stack from depths.
            stack.clear();
            reachable = false;
            return;
         case TABLESWITCH: case LOOKUPSWITCH: {
            SwitchTable table = (SwitchTable) insn.getOperand(0);
            SyntaxNode key = pop();
            settle();
            spillAll();
            Context2[] targets = new Context2[table.targets.length + 1];
            targets[0] = target(table.defaultTarget);
            SyntaxNode node = node(Kind.valueOf(name), targets, null, key);
            for (int i = 0; i < table.targets.length; i++) {
               targets[i + 1] = target(table.targets[i]);
               // Each case pairs its key with its index in targets, 0 being the default; a table
               // switch with low 5 and three targets gives keys 5, 6 and 7 for indexes 1, 2 and 3.
               node.uniqueItems.add(new IntPair(table.keys != null ? table.keys[i] : table.low + i, i + 1));
            }
            nodes.add(node);
            stack.clear();
            reachable = false;
            return;
         }
         case IRETURN: case LRETURN: case FRETURN: case DRETURN: case ARETURN: {
            SyntaxNode value = pop();
            // Only a direct load of a non-parameter int variable is recorded; typeBooleans decides
            // later whether it becomes boolean.
            if (tag == ElementTag.IRETURN && value.kind == Kind.LOAD && "Z".equals(method.getType().getDescriptor())
                  && ((ReferenceInfo) value.value).pageInfo == null && category(((ReferenceInfo) value.value).category) == 'I') {
               returnedInts.add((ReferenceInfo) value.value);
            }
            statement(node(Kind.valueOf(name), null, method.getType(), value));
            stack.clear();
            reachable = false;
            return;
         }
         case RETURN:
            statement(node(Kind.RETURN, null, null));
            stack.clear();
            reachable = false;
            return;
         case ATHROW:
            statement(node(Kind.ATHROW, null, null, pop()));
            stack.clear();
            reachable = false;
            return;
         case MONITORENTER: case MONITOREXIT:
            statement(node(Kind.valueOf(name), null, null, pop()));
            return;
         case GETSTATIC: {
            AbstractClassType field = insn.getOperand(0);
            push(node(Kind.GETSTATIC, field, field.getType()));
            return;
         }
         case GETFIELD: {
            AbstractClassType field = insn.getOperand(0);
            push(node(Kind.GETFIELD, field, field.getType(), pop()));
            return;
         }
         case PUTSTATIC:
            statement(node(Kind.PUTSTATIC, insn.getOperand(0), null, pop()));
            return;
         case PUTFIELD:
            statement(node(Kind.PUTFIELD, insn.getOperand(0), null, pop(2)));
            return;
         case INVOKEVIRTUAL: case INVOKESPECIAL: case INVOKESTATIC: case INVOKEINTERFACE:
            invoke(tag, insn.getOperand(0));
            return;
         case INVOKEDYNAMIC: {
            ClassData site = insn.getOperand(0);
            Group type = site.visitor;
            // The argument count comes from the call site type's children.
            SyntaxNode call = node(Kind.INVOKEDYNAMIC, site, type.getType(), pop(type.getChildren().size()));
            result(call);
            return;
         }
         case NEW:
            // Pushed directly rather than through push, so a NEW node is never spilled there and
            // stays the one node that DUP shares until its constructor runs.
            stack.add(node(Kind.NEW, insn.getOperand(0), insn.getOperand(0)));
            return;
         case NEWARRAY: case ANEWARRAY: {
            TypeNode element = insn.getOperand(0);
            push(node(Kind.valueOf(name), element, element.asArray(), pop()));
            return;
         }
         case MULTIANEWARRAY: {
            TypeNode type = insn.getOperand(0);
            // Operand 1 is the number of dimension counts popped.
            push(node(Kind.MULTIANEWARRAY, type, type, pop(((Number) insn.getOperand(1)).intValue())));
            return;
         }
         case ARRAYLENGTH:
            push(node(Kind.ARRAYLENGTH, null, StandardTypes.INT_TYPE, pop()));
            return;
         case CHECKCAST:
            push(node(Kind.CHECKCAST, insn.getOperand(0), insn.getOperand(0), pop()));
            return;
         case INSTANCEOF:
            push(node(Kind.INSTANCEOF, insn.getOperand(0), StandardTypes.BOOLEAN_TYPE, pop()));
            return;
         default:
            break;
      }
      if (tag.isLoad()) {
         push(load(variable(insn, null)));
      } else if (tag.isStore()) {
         SyntaxNode value = pop();
         ReferenceInfo variable = variable(insn, value);
         // A store of a handler's caught exception marks its variable, which meet and the label
         // restore treat specially.
         if (value.kind == Kind.LOAD && ((ReferenceInfo) value.value).redirect && ((ReferenceInfo) value.value).title.startsWith("ex")) {
            caughtIn.add(variable);
         }
         statement(node(Kind.STORE, variable, variable.category, value));
      } else if (name.endsWith("ALOAD") && name.length() == 6) {
         SyntaxNode[] operands = pop(2);
         TypeNode array = operands[0].primaryType;
         // The element type comes from the array operand when its type is known; otherwise AALOAD
         // gets CONTEXT_TYPE and BALOAD, CALOAD or SALOAD get int through category.
         push(node(Kind.valueOf(name), null, array != null && array.isArray() ? array.getComponentType()
               : typeOf(name.charAt(0) == 'A' ? 'A' : category(tag)), operands));
      } else if (name.endsWith("ASTORE") && name.length() == 7) {
         statement(node(Kind.valueOf(name), null, null, pop(3)));
      } else if (name.length() == 3 && name.charAt(1) == '2') {
         // Conversions such as I2B or L2I: the third letter names the result type.
         push(node(Kind.valueOf(name), null, conversionType(name.charAt(2)), pop()));
      } else if (name.endsWith("NEG")) {
         push(node(Kind.valueOf(name), null, typeOf(category(tag)), pop()));
      } else if (tag.stackDelta() != 0 || name.endsWith("SHL") || name.endsWith("SHR")) {
         // the binary arithmetic, shift and bit operations
         push(node(Kind.valueOf(name), null, typeOf(category(tag)), pop(2)));
      } else {
         // Any instruction not matched above ends the build.
         throw new IllegalStateException("unsupported instruction " + name + " in " + method.getName());
      }
   }

   private static TypeNode conversionType(char target) {
      switch (target) {
         // B, C and S have types of their own; I, L, F and D go through typeOf.
         case 'B': return StandardTypes.BYTE_TYPE;
         case 'C': return StandardTypes.CHAR_TYPE;
         case 'S': return StandardTypes.SHORT_TYPE;
         default: return typeOf(target);
      }
   }

   private static boolean isWide(SyntaxNode value) {
      char c = category(value.primaryType);
      // Longs and doubles fill two words, so the two-word forms of DUP and POP count them as one
      // entry.
      return c == 'L' || c == 'D';
   }

   private void makePure(int index) {
      SyntaxNode value = stack.get(index);
      if (!isPure(value)) {
         stack.set(index, spill(value, index));
      }
   }

   /** DUP and its forms: the top count values are copied under the depth values below them. */
   private void duplicate(int count, int depth) {
      // Values to copy are made pure first, so each copy is only a load or a constant; DUP_X1 on
      // a, b gives b', a, b.
      int size = stack.size();
      for (int i = size - count; i < size; i++) {
         makePure(i);
      }
      List<SyntaxNode> top = new ArrayList<>(stack.subList(size - count, size));
      List<SyntaxNode> copies = new ArrayList<>();
      for (SyntaxNode value : top) {
         // The NEW node itself is inserted, not a clone, so invoke's change of it shows in every
         // copy.
         copies.add(value.kind == Kind.NEW ? value : value.clone());
      }
      stack.addAll(size - count - depth, copies);
   }

   private void discard(SyntaxNode value) {
      if (!isPure(value)) {
         statement(value);
      }
   }

   private void result(SyntaxNode call) {
      // Void calls become statements; any other result stays on the stack.
      if (call.primaryType == null || call.primaryType.isVoid()) {
         statement(call);
      } else {
         push(call);
      }
   }

   private void invoke(ElementTag tag, MethodType target) {
      // Arguments come off before the receiver because the receiver lies beneath them.
      SyntaxNode[] arguments = pop(target.getChildren().size());
      SyntaxNode receiver = tag == ElementTag.INVOKESTATIC ? null : pop();
      SyntaxNode stored = null;
      // Walks back over the latest top-level SyntaxNodes only, stopping at a label or a jump,
      // whose value is a Context2.
      for (int k = nodes.size() - 1; receiver != null && receiver.kind == Kind.LOAD && stored == null && k >= 0
            && nodes.get(k) instanceof SyntaxNode && !(((SyntaxNode) nodes.get(k)).value instanceof Context2); k--) {
         // new T kept in a variable until its constructor runs (dex code holds it in a register
         // across a try range): that store takes the constructed object, after what came between
         SyntaxNode store = (SyntaxNode) nodes.get(k);
         if (store.kind == Kind.STORE && store.value == receiver.value && store.children.get(0).kind == Kind.NEW && "<init>".equals(target.getName())) {
            stored = store;
            receiver = store.children.get(0);
         }
      }
      if (receiver != null && receiver.kind == Kind.NEW && "<init>".equals(target.getName())) {
         // new T(arguments): the node NEW pushed (and DUP copied) becomes the constructed object
         TypeNode type = receiver.primaryType;
         // Changed in place, so the copy DUP left on the stack becomes the constructed object as
         // well.
         receiver.kind = Kind.INIT_OBJECT;
         receiver.value = target;
         receiver.children.addAll(List.of(arguments));
         receiver.primaryType = type;
         // A copy still on the stack carries the object as a value; with no copy, a found store is
         // moved to the end, after what came between, and otherwise the construction stands alone
         // as a statement.
         if (stack.contains(receiver)) {
            if (!optimize) {
               stack.set(stack.indexOf(receiver), spill(receiver, stack.indexOf(receiver)));
            }
         } else if (stored != null) {
            nodes.remove(stored);
            statement(stored);
         } else {
            statement(receiver);
         }
         return;
      }
      // An instance call takes its receiver as the first child, ahead of the arguments.
      SyntaxNode call = receiver == null ? node(Kind.valueOf(tag.name()), target, target.getType(), arguments)
            : node(Kind.valueOf(tag.name()), target, target.getType(), prepend(receiver, arguments));
      result(call);
   }

   private static SyntaxNode[] prepend(SyntaxNode first, SyntaxNode[] rest) {
      SyntaxNode[] all = new SyntaxNode[rest.length + 1];
      all[0] = first;
      System.arraycopy(rest, 0, all, 1, rest.length);
      return all;
   }
}
