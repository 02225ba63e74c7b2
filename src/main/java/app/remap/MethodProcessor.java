/*
 * Turns each method's bytecode into a statement tree and stores it in the class's TypeIndex for
 * InvokeEmitter. processMethod parses the code, builds a ControlGraph, computes dominator and
 * post-dominator sets, gives each exception handler a variable, converts every block into
 * expressions, and calls structure, which walks the graph and recursively builds sequences, ifs,
 * loops, switches, try and synchronized statements. The fields jumped, afterTry, fellInto and
 * enterHead pass results between structure and its helpers, so each must be read right after the
 * call that sets it. Clean-up passes then run in a fixed order, declare last; processClass finally
 * moves opening field stores into field initializers.
 */
package app.remap;

import app.bytecode.InsnList;
import app.bytecode.JumpInsn;
import app.codegen.BlockNode;
import app.codegen.ChoiceNode;
import app.codegen.Dispatch;
import app.codegen.IndexSetNode;
import app.codegen.LoopBlock;
import app.codegen.LoopBlock2;
import app.codegen.Node;
import app.codegen.OptionalNode;
import app.codegen.ReferenceNode;
import app.codegen.StructuredBlock;
import app.expr2.BaseNode;
import app.expr2.IndexedNode;
import app.expr2.Literal;
import app.expr2.LiteralNode;
import app.expr2.Lookup;
import app.expr2.MethodSig;
import app.pelvivik.ClassFile;
import app.pelvivik.MethodEntry;
import app.remap.ClassLookup.ClassEntry;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import app.scan.ScanListener;
import app.sets.Utils;
import app.text.ControlGraph;
import app.text.GraphNode;
import decompile.fold.CodeGenUtils;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import flowgraph.GraphRefiner;
import graph.Context2;
import graph.IntPair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns each method of a class into a statement tree: the control flow graph of its code, the
 * statements that the graph's shape gives (sequences, if/else, while loops), the expressions of
 * each block, then the expression clean-ups. The trees are kept in the class's TypeIndex for the
 * class writer.
 */
public final class MethodProcessor {
   private final ControlGraph graph;
   /**
    * Per block, the blocks that every path from the entry to it passes, itself included; filled by
    * computeDominators before any structuring.
    */
   private final Map<GraphNode, Set<GraphNode>> dominators = new HashMap<>();
   /**
    * Per block, the blocks that every path from it to the exit passes, itself included; the exit
    * node takes part as a block.
    */
   private final Map<GraphNode, Set<GraphNode>> postDominators = new HashMap<>();
   /** Loops whose head falls through to the code after the loop when its condition holds. */
   private final Set<ChoiceNode> exitOnFallThrough = new HashSet<>();

   /**
    * Used by isPureCondition to resolve the method references of invoke instructions.
    */
   private final ClassFile classFile;

   /**
    * One processor per method: all its maps and flags describe that method's graph only.
    */
   private MethodProcessor(ControlGraph graph, ClassFile classFile) {
      this.graph = graph;
      this.classFile = classFile;
   }

   /** Builds the TypeIndex of a class and of every class nested in it. */
   public static void processClass(ClassEntry entry) {
      ClassFile classFile = entry.classFile;
      TypeIndex index = new TypeIndex(classFile);
      entry.wrapper = index;
      for (MethodEntry method : classFile.methods) {
         // A method whose structuring fails still gets a context with no tree, so the writer finds
         // it and writes its placeholder body.
         ClassContext context = processMethod(classFile, method);
         index.classes.addWithKey(context, Utils.concat(method.ownerName, method.descriptor));
      }
      // The initializer passes run after all methods, since they read and shorten the finished
      // trees of <clinit> and the constructors; InvokeEmitter later writes the values they take
      // out as field initializers.
      staticInitializers(classFile, index);
      instanceInitializers(classFile, index);
      for (ClassEntry child : entry.children) {
         if (child.kind != 8) {
            processClass(child);
         }
      }
   }

   /** The block a statement starts with: a sequence (kind 15) starts with its first statement. */
   private static Node firstBlock(Node first) {
      // Example: a sequence whose first child is another sequence starting with block B gives B;
      // an empty sequence is returned itself.
      while (first.kind == 15 && !first.children.isEmpty()) {
         first = first.children.get(0);
      }
      return first;
   }

   /**
    * The assignments of this class's static fields that open the static initializer, with values
    * that use no local variable, become the fields' initializers (an interface can have nothing
    * else); the static initializer keeps the rest.
    */
   private static void staticInitializers(ClassFile classFile, TypeIndex index) {
      // Runs only when the static initializer was structured and begins with a plain block (kind
      // 8).
      ClassContext context = index.findClass("<clinit>", "()V");
      if (context == null || context.parent == null) {
         return;
      }
      Node first = firstBlock(context.parent.root);
      if (first.kind != 8) {
         return;
      }
      List<BaseNode> inputs = first.inputs;
      // Takes assignments off the front of the block one at a time and stops at the first that
      // does not qualify, so the stores left behind still run in their written order after the
      // hoisted ones.
      while (!inputs.isEmpty() && inputs.get(0).nodeType == 2) {
         MethodSig store = (MethodSig)inputs.get(0);
         // Only a plain "=" (operatorIndex -1) to a field reference qualifies; a compound
         // assignment stops the scan.
         if (store.operatorIndex != -1 || store.left.nodeType != 5) {
            break;
         }
         app.expr2.FieldRef field = (app.expr2.FieldRef)store.left;
         String key = Utils.concat(field.name, field.nameType.name);
         app.pelvivik.MemberRef member = classFile.getField(field.name, field.nameType.name);
         // The field must be a static field declared in this class with its constant flag set and
         // not hoisted already, so a second store to the same field stops the scan; its value must
         // read no variable at all.
         if (!field.constant || !field.owner.equals(classFile.className) || member == null || (member.accessFlags & 8) == 0
               || index.fieldNames.containsKey(key) || usesLocals(store.right)) {
            break;
         }
         index.fieldNames.addWithKey(store.right, key);
         // Removing from inputs edits the <clinit> tree itself, which is what lets InvokeEmitter
         // skip a static initializer left empty; enum constants' creations reach fieldNames this
         // way too, where writeEnumConstants reads their arguments.
         inputs.remove(0);
      }
   }

   /**
    * Field values that every constructor (that does not call another one of this class) sets
    * first, in field order and without using its parameters, become the fields' initializers.
    */
   private static void instanceInitializers(ClassFile classFile, TypeIndex index) {
      // One view per constructor of the statements after its super call; the views are subLists of
      // the trees' own lists, so clearing them below removes the hoisted stores from the
      // constructors.
      List<List<BaseNode>> openings = new ArrayList<>();
      for (ClassContext context : index.classes) {
         if (!context.source.ownerName.equals("<init>")) {
            continue;
         }
         // A constructor without a tree, or one not opening with a plain block, stops the whole
         // pass: values are hoisted only when every constructor can be checked.
         if (context.parent == null) {
            return;
         }
         Node first = firstBlock(context.parent.root);
         if (first.kind != 8) {
            return;
         }
         List<BaseNode> inputs = first.inputs;
         int at = 0;
         // A first node of type 8 with mode 1 is a constructor call: to this class it delegates
         // and the constructor is skipped, to another class it is the super call, stepped over
         // with at = 1.
         if (!inputs.isEmpty() && inputs.get(0).nodeType == 8 && ((app.expr2.Block)inputs.get(0)).mode == 1) {
            if (((app.expr2.Block)inputs.get(0)).owner.equals(classFile.className)) {
               // this(...) leaves the fields to the constructor it calls
               continue;
            }
            at = 1;
         }
         openings.add(inputs.subList(at, inputs.size()));
      }
      // No constructor left to compare (all delegate with this(...), or there are none) means
      // nothing is hoisted.
      if (openings.isEmpty()) {
         return;
      }
      // the longest run of field stores that all constructors open with alike
      int run = 0;
      // lastField holds the declaration index of the last accepted field; each next store must be
      // to a later-declared field, so the written initializers keep field order. Example: stores
      // to the third then the first declared field stop after the first store.
      int lastField = -1;
      List<BaseNode> model = openings.get(0);
      // model is the first constructor's opening; a store counts only if every other opening holds
      // an equal node at the same position.
      while (run < model.size()) {
         BaseNode store = model.get(run);
         if (store.nodeType != 2 || ((MethodSig)store).operatorIndex != -1 || ((MethodSig)store).left.nodeType != 5) {
            break;
         }
         app.expr2.FieldRef field = (app.expr2.FieldRef)((MethodSig)store).left;
         app.pelvivik.MemberRef member = classFile.getField(field.name, field.nameType.name);
         int position = member == null ? -1 : classFile.fields.indexOf(member);
         // Accepted: a plain "=" to an instance field of this class without the constant flag,
         // written through this (variable kind 0), whose value reads no variable other than this.
         if (field.constant || !field.owner.equals(classFile.className) || member == null || (member.accessFlags & 8) != 0
               || field.instance == null || field.instance.nodeType != 12 || ((Literal)field.instance).kind != 0
               || usesParameters(((MethodSig)store).right) || position <= lastField) {
            break;
         }
         boolean alike = true;
         for (List<BaseNode> other : openings) {
            alike &= other.size() > run && other.get(run).equals(store);
         }
         if (!alike) {
            break;
         }
         lastField = position;
         run++;
      }
      // The first run stores of the model stand for all constructors; their values go into
      // methodNames, which writeMembers reads for instance fields.
      for (int i = 0; i < run; i++) {
         MethodSig store = (MethodSig)model.get(i);
         app.expr2.FieldRef field = (app.expr2.FieldRef)store.left;
         index.methodNames.addWithKey(store.right, Utils.concat(field.name, field.nameType.name));
      }
      for (List<BaseNode> opening : openings) {
         // Removes the same run from every constructor, since each opening held equal stores
         // there.
         opening.subList(0, run).clear();
      }
   }

   // Whether an expression reads a local other than this.
   private static boolean usesParameters(BaseNode expression) {
      // Variable kind 0 is this; reading any other variable counts. Example: this.a = this.b is
      // accepted, this.a = x is not.
      if (expression.nodeType == 12) {
         return ((Literal)expression).kind != 0;
      }
      for (BaseNode child : expression.getChildren()) {
         if (child != null && usesParameters(child)) {
            return true;
         }
      }
      return false;
   }

   private static boolean usesLocals(BaseNode expression) {
      // Any variable counts, this included: static values hoisted by staticInitializers may read
      // no variable at all.
      if (expression.nodeType == 12) {
         return true;
      }
      for (BaseNode child : expression.getChildren()) {
         if (child != null && usesLocals(child)) {
            return true;
         }
      }
      return false;
   }

   private static ClassContext processMethod(ClassFile classFile, MethodEntry method) {
      // A fresh table per method; in an instance method slot 0 is named this and typed as the
      // class.
      Context2 variables = new Context2();
      MethodDescriptor descriptor = MethodDescriptor.parse(method.descriptor);
      boolean isStatic = (method.accessFlags & 8) != 0;
      int slot = 0;
      if (!isStatic) {
         IntPair self = new IntPair(0, 0);
         variables.setName(self, "this");
         variables.setType(self, new TypeDescriptor(classFile.className, true));
         slot = 1;
      }
      Set<IntPair> parameters = new HashSet<>();
      // Parameters are typed from the descriptor at slots advancing by size. Example: a static
      // (JI)V types slots 0 and 2, an instance one types 1 and 3.
      for (TypeDescriptor parameter : descriptor.params) {
         variables.setType(new IntPair(slot, 0), parameter);
         parameters.add(new IntPair(slot, 0));
         slot += parameter.size;
      }
      // parameters, with this, are handed to declare at the end so that none of them gets a
      // declaration.
      if (!isStatic) {
         parameters.add(new IntPair(0, 0));
      }
      ClassRegistry registry = ClassRegistry.context();
      Context2 previousVariables = registry.variables;
      // Code that converts and rewrites expressions finds this table through
      // ClassRegistry.owner(); the previous table comes back in finally.
      registry.variables = variables;
      ReferenceNode root = null;
      try {
         method.parseCode();
         InsnList code = method.graph;
         // A method without code leaves root null, so the writer ends it with a semicolon or a
         // placeholder.
         if (code != null && code.size() > 0) {
            ControlGraph graph = new ControlGraph(code);
            MethodProcessor processor = new MethodProcessor(graph, classFile);
            // Dominators must exist before collectRanges, loopOf and structure read them.
            processor.computeDominators();
            // statement labels are counted past the block numbers, which label the blocks
            int[] counters = registry.state;
            // Example: with nextIndex 12 the counter is raised to at least 13, so blocks made
            // later with takeAndIncrement(0) never share a number with a graph block.
            counters[0] = Math.max(counters[0], graph.nextIndex + 1);
            // the exception variable of each handler, then the expressions of every block
            processor.collectRanges();
            for (GraphNode handler : processor.ranges.keySet()) {
               List<String> caughtTypes = processor.rangeTypes.get(handler);
               String type = caughtTypes == null ? "java/lang/Throwable" : caughtTypes.get(0);
               // Kind is STACK_SLOTS * 2 plus the run-wide counter 2, so exception variables lie
               // above every local and stack slot and never repeat within a run; the type is the
               // first type caught, or Throwable for a catch-all.
               Literal variable = new Literal(CodeGenUtils.STACK_SLOTS * 2 + registry.takeAndIncrement(2), new TypeDescriptor(8, 0, type), variables, -1);
               variable.definition = true;
               variables.setType(new IntPair(variable), variable.type);
               // Names run ex1, ex2 and so on, in the order handlers come out of ranges.
               variables.setName(new IntPair(variable), "ex" + (processor.caught.size() + 1));
               processor.caught.put(handler, variable);
            }
            CodeGenUtils expressions = new CodeGenUtils(descriptor, variables);
            expressions.handlerValues.putAll(processor.caught);
            // The converter gets the handler variables and the first slot after the parameters, as
            // left by the parameter loop above.
            expressions.parameterSlots = slot;
            // code must be filled before structure runs, since blockOf, isPureCondition and the
            // for-loop test read it.
            processor.code = expressions.convertBlocks(graph.blocks, classFile);
            Node body = processor.structure(graph.entry, graph.exit, null);
            processor.jumped = false;
            root = new ReferenceNode(body, new IndexSetNode());
            // setUp must come first: the conditions of ifs and loops are still in their head
            // blocks, and chained conditions in separate blocks, until it moves them. Each later
            // pass works on the tree the one before left, and declare runs last, once every use
            // has reached its final place.
            processor.setUp(root);
            dropContinues(root);
            namedCatches(root);
            foldValues(root);
            booleanVariables(root, expressions.booleanUses, variables);
            mergeConditions(root);
            dropTrailingReturn(body);
            new GraphRefiner().refine(root, method);
            declare(root, new HashSet<>(parameters));
         }
      } catch (RuntimeException | StackOverflowError e) {
         // Any runtime failure, including deep recursion in structure, drops only this method's
         // tree and reports a warning; the other methods are still processed.
         root = null;
         ClassRegistry.reporter().onFailed("Method " + method.ownerName + method.descriptor + " of " + classFile.className + " not structured",
            ScanListener.ModifierFlags.WARNING, e);
      } finally {
         // The parsed code is released in every case, failure included.
         method.releaseCode();
         registry.variables = previousVariables;
      }
      return new ClassContext(root, variables, method, null);
   }

   // --- dominators and post-dominators, by the plain iterative set algorithm ---

   private void computeDominators() {
      // The exit node is added to the blocks so that post-dominator sets can contain it.
      List<GraphNode> nodes = new ArrayList<>(this.graph.blocks);
      nodes.add(this.graph.exit);
      Set<GraphNode> all = new HashSet<>(nodes);
      // Every set starts as all nodes and only shrinks, except the entry's dominators ({entry})
      // and the exit's post-dominators ({exit}); the loop repeats until a full pass changes
      // nothing.
      for (GraphNode node : nodes) {
         this.dominators.put(node, new HashSet<>(all));
         this.postDominators.put(node, new HashSet<>(all));
      }
      Set<GraphNode> start = new HashSet<>();
      start.add(this.graph.entry);
      this.dominators.put(this.graph.entry, start);
      Set<GraphNode> end = new HashSet<>();
      end.add(this.graph.exit);
      this.postDominators.put(this.graph.exit, end);
      boolean changed = true;
      while (changed) {
         changed = false;
         for (GraphNode node : nodes) {
            if (node != this.graph.entry) {
               // a handler is entered from the blocks it protects
               List<GraphNode> entries = new ArrayList<>(node.predecessors);
               // Without these edges a handler would have no predecessor and its set would shrink
               // to itself alone.
               entries.addAll(node.backPredecessors);
               changed |= this.meet(node, entries, this.dominators);
            }
            if (node != this.graph.exit) {
               // Post-dominators follow only normal successors.
               changed |= this.meet(node, node.successors, this.postDominators);
            }
         }
      }
   }

   /**
    * Intersects the sets of the neighbours that have one and adds node itself; a node with no such
    * neighbour gets just {node}. Returns whether node's set changed. Example: neighbours with
    * {entry, A} and {entry, C} give node B the set {entry, B}.
    */
   private boolean meet(GraphNode node, List<GraphNode> neighbours, Map<GraphNode, Set<GraphNode>> sets) {
      Set<GraphNode> result = null;
      for (GraphNode neighbour : neighbours) {
         Set<GraphNode> set = sets.get(neighbour);
         if (set == null) {
            continue;
         }
         if (result == null) {
            result = new HashSet<>(set);
         } else {
            result.retainAll(set);
         }
      }
      if (result == null) {
         result = new HashSet<>();
      }
      result.add(node);
      if (!result.equals(sets.get(node))) {
         sets.put(node, result);
         return true;
      }
      return false;
   }

   /** The nearest block other than node itself that every path from node to the exit passes. */
   private GraphNode immediatePostDominator(GraphNode node) {
      // A candidate is nearest when every other strict post-dominator also post-dominates it.
      // Example: X with {X, Y, Z, exit}, where Y has {Y, Z, exit}: Y is chosen. With no strict
      // post-dominator, the exit is returned.
      Set<GraphNode> candidates = new HashSet<>(this.postDominators.get(node));
      candidates.remove(node);
      for (GraphNode candidate : candidates) {
         boolean nearest = true;
         for (GraphNode other : candidates) {
            if (other != candidate && !this.postDominators.get(candidate).contains(other)) {
               nearest = false;
               break;
            }
         }
         if (nearest) {
            return candidate;
         }
      }
      return this.graph.exit;
   }

   /** The blocks of the loop headed by header: those that reach a back edge without passing it. */
   private Set<GraphNode> loopOf(GraphNode header) {
      // Back edges come from predecessors the header dominates; walking predecessors backwards
      // from them collects the body, and the walk stops at the header because it is already in
      // body.
      Set<GraphNode> body = new HashSet<>();
      body.add(header);
      LinkedList<GraphNode> pending = new LinkedList<>();
      for (GraphNode predecessor : header.predecessors) {
         if (this.dominators.get(predecessor).contains(header)) {
            pending.add(predecessor);
         }
      }
      while (!pending.isEmpty()) {
         GraphNode node = pending.removeFirst();
         if (body.add(node)) {
            pending.addAll(node.predecessors);
         }
      }
      return body;
   }

   private boolean isLoopHeader(GraphNode node) {
      for (GraphNode predecessor : node.predecessors) {
         // A back edge into node makes it a loop header; a predecessor without a dominator set is
         // skipped.
         if (this.dominators.get(predecessor) != null && this.dominators.get(predecessor).contains(node)) {
            return true;
         }
      }
      return false;
   }

   private static boolean endsWithCondition(GraphNode node) {
      // 167 and 200 are the JVM's two unconditional jump opcodes, so only a conditional jump
      // counts.
      return node.data.last() instanceof JumpInsn && node.data.last().opcode != 167 && node.data.last().opcode != 200;
   }

   private static GraphNode jumpTarget(GraphNode node) {
      // successors: the fall-through block first, then the jump target
      return node.successors.get(node.successors.size() - 1);
   }

   /** A loop being built: its blocks, its head, the block after it and its statement. */
   private static final class Scope {
      /**
       * region holds the loop's blocks from loopOf; exit is null for a loop left only by return or
       * throw; outer links to the enclosing loop being built, so labeled jumps can search
       * outwards.
       */
      final Set<GraphNode> region;
      final GraphNode header;
      final GraphNode exit;
      final ChoiceNode loop;
      final Scope outer;
      /** For a for loop: the block with its update, where a continue goes. */
      GraphNode latch;

      Scope(Set<GraphNode> region, GraphNode header, GraphNode exit, ChoiceNode loop, Scope outer) {
         this.region = region;
         this.header = header;
         this.exit = exit;
         this.loop = loop;
         this.outer = outer;
      }
   }

   /** The expressions of each block, made before the statements. */
   private Map<GraphNode, List<BaseNode>> code;

   // The statement of one block, holding a copy of the block's expressions.
   private LoopBlock blockOf(GraphNode node) {
      // The inputs are a copy, so later edits to the statement leave the per-block lists in code
      // unchanged for the checks that read them.
      LoopBlock block = new LoopBlock(node);
      block.inputs = new ArrayList<>(this.code.get(node));
      return block;
   }

   /** The exception variable each handler block starts with. */
   private final Map<GraphNode, app.expr2.Literal> caught = new HashMap<>();
   /**
    * Per handler block: the blocks it protects (all its ranges joined, without the blocks of the
    * handler's own code) and the types it catches (null: any).
    */
   private Map<GraphNode, Set<GraphNode>> ranges;
   /**
    * Handlers without types catch anything; their entries are removed after all groups are read.
    */
   private final Map<GraphNode, List<String>> rangeTypes = new HashMap<>();
   /** The handlers whose try statement is built or being built. */
   private final Set<GraphNode> tried = new HashSet<>();

   /**
    * Several groups can share a handler: their members are joined into one set and their types
    * joined without duplicates. Members that the handler dominates are its own code and are left
    * out, so a handler's body is never read as part of the range it guards.
    */
   private void collectRanges() {
      this.ranges = new HashMap<>();
      Set<GraphNode> catchAll = new HashSet<>();
      for (app.text.EdgeGroup group : this.graph.groups) {
         Set<GraphNode> members = this.ranges.computeIfAbsent(group.handler, key -> new HashSet<>());
         for (GraphNode member : group.members) {
            if (!this.dominators.get(member).contains(group.handler)) {
               members.add(member);
            }
         }
         // One untyped group makes the handler a catch-all even when other groups gave it types,
         // since catchAll is applied after all groups.
         if (group.types == null) {
            catchAll.add(group.handler);
         } else {
            List<String> types = this.rangeTypes.computeIfAbsent(group.handler, key -> new ArrayList<>());
            for (String type : group.types) {
               if (!types.contains(type)) {
                  types.add(type);
               }
            }
         }
      }
      for (GraphNode handler : catchAll) {
         this.rangeTypes.remove(handler);
      }
      // A handler left with no protected block gets no try statement.
      this.ranges.values().removeIf(Set::isEmpty);
   }

   /** Adds the heads, exits and updates of scope and the loops around it: jumps to them leave a block. */
   private static void addLoopEnds(Set<GraphNode> leaving, Scope scope) {
      // Example: building inside a for loop nested in a while loop adds both heads, both exits
      // when set, and the for loop's update block.
      for (Scope s = scope; s != null; s = s.outer) {
         leaving.add(s.header);
         if (s.exit != null) {
            leaving.add(s.exit);
         }
         if (s.latch != null) {
            leaving.add(s.latch);
         }
      }
   }

   /** Post-dominators where jumps to the heads and exits of the loops being built count as leaving the method. */
   private Map<GraphNode, Set<GraphNode>> postDominatorsLeaving(Scope scope) {
      Set<GraphNode> leaving = new HashSet<>();
      addLoopEnds(leaving, scope);
      List<GraphNode> nodes = new ArrayList<>(this.graph.blocks);
      nodes.add(this.graph.exit);
      Set<GraphNode> all = new HashSet<>(nodes);
      Map<GraphNode, Set<GraphNode>> sets = new HashMap<>();
      for (GraphNode node : nodes) {
         sets.put(node, new HashSet<>(all));
      }
      Set<GraphNode> end = new HashSet<>();
      end.add(this.graph.exit);
      sets.put(this.graph.exit, end);
      boolean changed = true;
      while (changed) {
         changed = false;
         for (GraphNode node : nodes) {
            if (node == this.graph.exit) {
               continue;
            }
            List<GraphNode> next = new ArrayList<>();
            for (GraphNode successor : node.successors) {
               // Each jump to one of those blocks is redirected to the exit, so a case that
               // continues or breaks counts like one that returns and cannot make those blocks
               // look like where cases meet.
               next.add(leaving.contains(successor) ? this.graph.exit : successor);
            }
            changed |= this.meet(node, next, sets);
         }
      }
      return sets;
   }

   /** The nearest block that every way out of the given blocks passes. */
   private GraphNode commonPostDominator(Set<GraphNode> blocks) {
      // Uses the plain post-dominators, in which loop heads and exits are ordinary blocks.
      return this.commonPostDominator(blocks, this.postDominators);
   }

   /**
    * blocks must not be empty, or common stays null and the loop below throws; every caller passes
    * at least two. The result is the common post-dominator that all the other common ones
    * post-dominate, or the exit when none is found.
    */
   private GraphNode commonPostDominator(Set<GraphNode> blocks, Map<GraphNode, Set<GraphNode>> postDominators) {
      Set<GraphNode> common = null;
      for (GraphNode block : blocks) {
         if (common == null) {
            common = new HashSet<>(postDominators.get(block));
         } else {
            common.retainAll(postDominators.get(block));
         }
      }
      for (GraphNode candidate : common) {
         boolean nearest = true;
         for (GraphNode other : common) {
            if (other != candidate && !postDominators.get(candidate).contains(other)) {
               nearest = false;
               break;
            }
         }
         if (nearest) {
            return candidate;
         }
      }
      return this.graph.exit;
   }

   /** Tells the next structure call to enter its start even though it is where it stops. */
   private boolean enterHead;

   // Whether every path from node ends the method without coming back into the loop.
   private boolean leavesToExitOnly(GraphNode node, Set<GraphNode> loop) {
      // Breadth-first from node: false as soon as a path enters the loop, stops at a block without
      // successors, or meets a block with several predecessors; true when every path reaches the
      // exit. In a while (true) loop, a branch like if (x) { log(); return; } passes, so it is not
      // taken for the loop's exit.
      Set<GraphNode> seen = new HashSet<>();
      LinkedList<GraphNode> pending = new LinkedList<>();
      pending.add(node);
      while (!pending.isEmpty()) {
         GraphNode next = pending.removeFirst();
         if (next == this.graph.exit || !seen.add(next)) {
            continue;
         }
         if (loop.contains(next) || next.successors.isEmpty() && next != this.graph.exit) {
            return false;
         }
         // a block that joins other code (has other predecessors outside) is where the loop goes on
         if (next != node && next.predecessors.size() > 1) {
            return false;
         }
         pending.addAll(next.successors);
      }
      return true;
   }

   /** Set by structure: whether the statements it built end in a jump (return, throw, break, continue). */
   private boolean jumped;

   // Whether a block outside the loop being built only leaves it: by a return or throw, or by a
   // break to the block after the loop, and never into an enclosing loop some other way.
   private boolean leavesLoop(GraphNode node, Scope scope) {
      // the ends, heads and updates of enclosing loops are reached by labeled jumps
      Set<GraphNode> jumpTargets = new HashSet<>();
      // scope.exit is a plain break target; for outer loops, exits, heads and update blocks are
      // labeled targets. Reaching any region block without passing one of them means node flows
      // back into the loop, and structure then throws.
      jumpTargets.add(scope.exit);
      for (Scope s = scope.outer; s != null; s = s.outer) {
         jumpTargets.add(s.exit);
         jumpTargets.add(s.header);
         if (s.latch != null) {
            jumpTargets.add(s.latch);
         }
      }
      for (GraphNode block : scope.region) {
         if (reachesAvoiding(node, block, jumpTargets)) {
            return false;
         }
      }
      return true;
   }

   // A break or continue written after the last statement of a sequence.
   private void jump(List<Node> sequence, int kind, ChoiceNode loop) {
      // An empty sequence gets an empty block to carry the jump edge. Kind 4 is a break and 8 a
      // continue, both to loop; jumped tells the caller that nothing falls through.
      Node last;
      if (sequence.isEmpty()) {
         last = new BlockNode();
         sequence.add(last);
      } else {
         last = sequence.get(sequence.size() - 1);
      }
      last.linkEdge(new decompile.fold.Edge(kind, last, loop));
      this.jumped = true;
   }

   /**
    * The statements from start until stop (not included): a single statement or a sequence.
    * scope, when set, is the innermost loop being built: reaching its head is a continue, reaching
    * the block after it a break.
    */
   private Node structure(GraphNode start, GraphNode stop, Scope scope) {
      // Walks from start along single successors, adding each block or built statement to sequence
      // and jumping to the block after each statement, until it reaches stop, a jump target of the
      // loop scope, the method's exit, or the first block of another case. Each block is entered
      // once; seeing one twice throws, and processMethod then drops the method's tree.
      List<Node> sequence = new ArrayList<>();
      GraphNode current = start;
      Set<GraphNode> seen = new HashSet<>();
      this.jumped = false;
      GraphNode fell = null;
      // the body of a loop without a head test starts at the loop's own head
      boolean enter = this.enterHead;
      // enterHead is consumed at once, so it affects only this call's first block: a while (true)
      // body is built by structure(head, head, ...) and must enter its start, although that is
      // also stop, without reading it as a continue.
      this.enterHead = false;
      while (current != null && (current != stop || enter)) {
         boolean entering = enter;
         enter = false;
         // Running into the first block of another case ends this case body; fellInto records it
         // so switchAt writes no break.
         if (current != start && this.caseStarts.contains(current)) {
            // falls through into the next case
            fell = current;
            break;
         }
         // Reaching the exit means the last statement returned or threw.
         if (current == this.graph.exit) {
            this.jumped = true;
            break;
         }
         // Inside a loop, reaching its exit is a break, and reaching its head after the first
         // entry, or its update block, is a continue.
         if (scope != null && current == scope.exit) {
            this.jump(sequence, 4, scope.loop);
            break;
         }
         if (scope != null && (current == scope.header && !entering || current == scope.latch)) {
            this.jump(sequence, 8, scope.loop);
            break;
         }
         if (scope != null && !scope.region.contains(current)) {
            // a jump to the end or the head of an enclosing loop: a labeled break or continue
            Scope target = null;
            int kind = 0;
            // Searches the enclosing loops outwards for the target; the edge is flagged as
            // labeled, as in break outer; or continue outer;.
            for (Scope s = scope.outer; s != null && target == null; s = s.outer) {
               if (current == s.exit) {
                  target = s;
                  kind = 4;
               } else if (current == s.header || current == s.latch) {
                  target = s;
                  kind = 8;
               }
            }
            if (target != null) {
               Node last = sequence.isEmpty() ? null : sequence.get(sequence.size() - 1);
               if (last == null) {
                  last = new BlockNode();
                  sequence.add(last);
               }
               decompile.fold.Edge edge = new decompile.fold.Edge(kind, last, target.loop, target.loop);
               edge.flagged = true;
               last.linkEdge(edge);
               this.jumped = true;
               break;
            }
            // A block outside the region that is no loop end must leave without flowing back into
            // any loop; otherwise the walk stops with an exception.
            if (!this.leavesLoop(current, scope)) {
               throw new RuntimeException("jump out of more than one loop at block " + current.index);
            }
         }
         if (!seen.add(current)) {
            throw new RuntimeException("block reached twice");
         }
         // A protected range starting here is built first, so a try wraps everything in it, loops
         // included; afterTry is where the walk goes on, or null when every path out of the try
         // leaves.
         Node attempt = this.tryAt(current, scope);
         if (attempt != null) {
            sequence.add(attempt);
            current = this.afterTry;
            if (current == null) {
               this.jumped = true;
               break;
            }
            continue;
         }
         // The current scope's own header is skipped here: it is the entered head of a while
         // (true) body.
         if (this.isLoopHeader(current) && (scope == null || current != scope.header)) {
            Set<GraphNode> loop = this.loopOf(current);
            // headTest holds when the head ends in a conditional jump with one successor inside
            // the loop and one outside, as in while (i < n); otherwise the loop becomes while
            // (true) with breaks.
            boolean headTest = endsWithCondition(current) && current.successors.size() == 2
                  && loop.contains(current.successors.get(0)) != loop.contains(jumpTarget(current));
            if (!headTest) {
               // while (true): the loop is left by breaks to the one block after it, or by returns
               Set<GraphNode> outside = new HashSet<>();
               for (GraphNode member : loop) {
                  for (GraphNode next : member.successors) {
                     // Successors leaving the loop are exit candidates unless they just end the
                     // method; one left is the exit, several meet at their common post-dominator,
                     // and the method's exit means there is none.
                     if (!loop.contains(next) && next != this.graph.exit && !this.leavesToExitOnly(next, loop)) {
                        outside.add(next);
                     }
                  }
               }
               GraphNode exit = outside.isEmpty() ? null : outside.size() == 1 ? outside.iterator().next() : this.commonPostDominator(outside);
               if (exit == this.graph.exit) {
                  exit = null;
               }
               ChoiceNode choice = new ChoiceNode();
               choice.mode = 0;
               this.enterHead = true;
               // In this scope, reaching current again is a continue and reaching exit a break.
               Node body = this.structure(current, current, new Scope(loop, current, exit, choice, scope));
               choice.root = body;
               choice.children.addWithKey(body, body.label);
               choice.adoptChildren();
               sequence.add(choice);
               // With no exit the loop never finishes normally, so nothing can follow it in this
               // sequence.
               if (exit == null) {
                  this.jumped = true;
                  current = null;
                  break;
               }
               current = exit;
               continue;
            }
            // Which branch leaves decides the roles: with the jump target outside, the loop exits
            // on the jump and the body is the fall-through; otherwise the body is the target, the
            // exit the fall-through, recorded in exitOnFallThrough for setUp.
            GraphNode fallThrough = current.successors.get(0);
            GraphNode target = jumpTarget(current);
            boolean exitOnJump = !loop.contains(target);
            GraphNode exit = exitOnJump ? target : fallThrough;
            GraphNode bodyStart = exitOnJump ? fallThrough : target;
            LoopBlock head = this.blockOf(current);
            ChoiceNode choice = new ChoiceNode();
            choice.mode = 2;
            Scope inner = new Scope(loop, current, exit, choice, scope);
            // a single update block that jumps back to the head and that other blocks also reach
            // (continue) makes a for loop: the update is its third part
            GraphNode latch = null;
            // latch becomes the single in-loop predecessor; a second one sets it to current, which
            // rules out a for loop.
            for (GraphNode previous : current.predecessors) {
               if (loop.contains(previous)) {
                  latch = latch == null ? previous : current;
               }
            }
            // A for loop also needs an update block other than the head and the body start, with
            // one successor and several predecessors (body paths meet there, as after a continue),
            // one expression in it and in the head, and no handler edges out of it. Mode 3 then
            // stores that expression as the loop's third part.
            if (latch != null && latch != current && latch != bodyStart && latch.successors.size() == 1 && latch.predecessors.size() > 1
                  && this.code.get(latch).size() == 1 && this.code.get(current).size() == 1 && latch.backSuccessors.isEmpty()) {
               inner.latch = latch;
               choice.mode = 3;
               choice.third.set(0, this.code.get(latch).get(0));
            }
            // The body is built up to the update block when there is one, else up to the head; a
            // head that jumps straight back to itself gets an empty body.
            Node body = bodyStart == current ? new BlockNode() : this.structure(bodyStart, inner.latch != null ? inner.latch : current, inner);
            // the head block keeps its condition until the expressions are made; setUp moves it
            choice.root = body;
            // The head stays the first child until setUp turns its expression into the loop
            // condition and removes it.
            choice.children.addWithKey(head, head.label);
            choice.children.addWithKey(body, body.label);
            if (!exitOnJump) {
               this.exitOnFallThrough.add(choice);
            }
            choice.adoptChildren();
            sequence.add(choice);
            current = exit;
            continue;
         }
         LoopBlock block = this.blockOf(current);
         // A two-way conditional block becomes an if; its head block keeps the condition for now.
         if (endsWithCondition(current) && current.successors.size() == 2) {
            GraphNode fallThrough = current.successors.get(0);
            GraphNode target = jumpTarget(current);
            OptionalNode optional = new OptionalNode();
            optional.root = block;
            optional.children.addWithKey(block, block.label);
            // blocks that only test one more condition before the same jump join this one's
            // condition ("a || b", or "a && b" for the other branch)
            List<LoopBlock> chain = new ArrayList<>();
            // Example: A ends with if (a) goto T and falls into B, which ends with if (b) goto T:
            // B joins the chain with toTarget true, and setUp later writes the jump condition as a
            // || b. A chain block whose fall-through goes to T instead is added negated, and the
            // walk continues along its jump.
            List<Boolean> toTarget = new ArrayList<>();
            GraphNode previous = current;
            while (this.isPureCondition(fallThrough) && fallThrough.predecessors.size() == 1 && fallThrough.predecessors.get(0) == previous
                  && fallThrough != stop && !this.caseStarts.contains(fallThrough) && !this.isLoopHeader(fallThrough)
                  && !(scope != null && (fallThrough == scope.header || fallThrough == scope.exit))) {
               // A block that sends neither of its ways to target ends the chain.
               GraphNode nextFall = fallThrough.successors.get(0);
               GraphNode nextTarget = jumpTarget(fallThrough);
               boolean jumps = nextTarget == target;
               if (!jumps && nextFall != target) {
                  break;
               }
               LoopBlock test = this.blockOf(fallThrough);
               chain.add(test);
               toTarget.add(jumps);
               optional.children.addWithKey(test, test.label);
               previous = fallThrough;
               fallThrough = jumps ? nextFall : nextTarget;
            }
            if (!chain.isEmpty()) {
               this.conditionChains.put(optional, chain);
               this.chainJumps.put(optional, toTarget);
            }
            // merge is where both branches meet; building stops there, and the walk continues from
            // it.
            GraphNode merge = this.mergeOf(current, fallThrough, target, stop, scope);
            GraphNode next = merge;
            if (stop != null && stop == this.switchEnd && (target == stop) != (fallThrough == stop)) {
               // one way goes to the end of the switch being built: if (...) break; and the other goes on
               optional.lazy = fallThrough == stop;
               // lazy is set when the fall-through is the branch that breaks, so the condition is
               // negated; the walk then goes on along the other branch.
               BlockNode leave = new BlockNode();
               this.jumpOut(leave, this.switchStatement);
               optional.body = leave;
               next = target == stop ? fallThrough : target;
            } else if (target == merge) {
               // jump over the then part: the condition is negated
               optional.lazy = true;
               // Example: if (x) goto M, else fall into F: with M the merge, the body is built
               // from F to M under the negated condition.
               optional.body = this.structure(fallThrough, merge, scope);
            } else if (fallThrough == merge) {
               // The jump target is the then part here, taken under the condition as written.
               optional.body = this.structure(target, merge, scope);
            } else {
               optional.lazy = true;
               optional.body = this.structure(fallThrough, merge, scope);
               if (this.jumped) {
                  // the then part never falls through: the else part simply follows the if
                  next = target;
               } else {
                  // The then part falls through, so the target part becomes the else branch (mode
                  // 1).
                  optional.mode = 1;
                  optional.alternative = this.structure(target, merge, scope);
               }
            }
            optional.children.addWithKey(optional.body, optional.body.label);
            if (optional.alternative != null) {
               optional.children.addWithKey(optional.alternative, optional.alternative.label);
            }
            optional.adoptChildren();
            sequence.add(optional);
            current = next;
            // An if may fall through, so its own jumps do not end this sequence.
            this.jumped = false;
            continue;
         }
         // A block whose last instruction has opcode 194 (entering a monitor) and one successor
         // starts a synchronized statement.
         if (!current.data.isEmpty() && current.data.last().opcode == 194 && current.successors.size() == 1) {
            sequence.add(this.synchronizedAt(current, block, scope));
            current = this.afterTry;
            if (current == null) {
               this.jumped = true;
               break;
            }
            continue;
         }
         if (current.data.last() instanceof app.bytecode.SwitchInsn) {
            sequence.add(this.switchAt(current, block, scope));
            current = this.afterTry;
            if (current == null) {
               this.jumped = true;
               break;
            }
            continue;
         }
         // Any other block with several successors has no statement form here, so the method's
         // structuring fails.
         if (current.successors.size() > 1) {
            throw new RuntimeException("block with several successors");
         }
         sequence.add(block);
         // A block without successors ends the sequence.
         current = current.successors.isEmpty() ? null : current.successors.get(0);
      }
      boolean endsInJump = this.jumped;
      this.fellInto = fell;
      Node result;
      // A single element is returned as is, without a wrapping sequence.
      if (sequence.size() == 1) {
         result = sequence.get(0);
      } else {
         BlockNode block = new BlockNode();
         for (Node node : sequence) {
            block.children.addWithKey(node, node.label);
         }
         if (!sequence.isEmpty()) {
            block.root = sequence.get(0);
         }
         block.adoptChildren();
         result = block;
      }
      this.jumped = endsInJump;
      return result;
   }

   /** The blocks whose conditions join the condition of an if, and whether each one's jump goes where the if's does. */
   private final Map<OptionalNode, List<LoopBlock>> conditionChains = new HashMap<>();
   /**
    * Filled by structure for ifs with chained conditions and read by setUp, keyed by the if
    * statement.
    */
   private final Map<OptionalNode, List<Boolean>> chainJumps = new HashMap<>();

   // A conditional block without statements of its own: no stores, no calls without a result.
   private boolean isPureCondition(GraphNode node) {
      // A block with handler edges out of it is never folded, nor one that is not a two-way
      // condition.
      if (!endsWithCondition(node) || node.successors.size() != 2 || !node.backSuccessors.isEmpty()) {
         return false;
      }
      List<BaseNode> expressions = this.code.get(node);
      // Once expressions exist, the block may hold exactly one expression, its condition (node
      // type 7).
      if (expressions != null) {
         return expressions.size() == 1 && expressions.get(0).nodeType == 7;
      }
      // Otherwise its instructions before the final jump are scanned: those in the listed opcode
      // ranges, and calls whose resolved descriptor returns void, make it impure.
      for (int i = 0; i < node.data.size() - 1; i++) {
         app.bytecode.Insn insn = node.data.get(i);
         int op = insn.opcode;
         if (op >= 54 && op <= 58 || op >= 79 && op <= 88 || op == 132 || op == 179 || op == 181 || op >= 172 && op <= 177 || op >= 191 && op <= 195) {
            return false;
         }
         if (op >= 182 && op <= 186 && this.classFile.loadConstantPool().R(insn.operands[0]).descriptor.endsWith(")V")) {
            return false;
         }
      }
      return true;
   }

   /**
    * A synchronized statement for a block that ends in entering a monitor: its body is the range
    * that the following handler protects (that handler only leaves the monitor and rethrows), up to
    * where the body leaves the monitor again.
    */
   private Node synchronizedAt(GraphNode current, LoopBlock head, Scope scope) {
      if (this.ranges == null) {
         this.collectRanges();
      }
      GraphNode start = current.successors.get(0);
      // the handlers that only leave the monitor and rethrow belong to the statement
      for (Map.Entry<GraphNode, Set<GraphNode>> entry : this.ranges.entrySet()) {
         GraphNode handler = entry.getKey();
         // Every catch-all handler in the method whose code reaches a monitor exit (opcode 195) is
         // marked tried, so tryAt never writes it as a try/catch.
         if (this.rangeTypes.get(handler) == null && leavesMonitor(handler)) {
            this.tried.add(handler);
         }
      }
      // the body runs until the blocks where the monitor is left again
      Set<GraphNode> exits = new HashSet<>();
      Set<GraphNode> seen = new HashSet<>();
      LinkedList<GraphNode> pending = new LinkedList<>();
      pending.add(start);
      // Breadth-first from the first block after entering the monitor; a block containing a
      // monitor exit ends its path and is recorded, since the body stops there.
      while (!pending.isEmpty()) {
         GraphNode node = pending.removeFirst();
         if (!seen.add(node) || node == this.graph.exit) {
            continue;
         }
         if (containsOpcode(node, 195)) {
            exits.add(node);
            continue;
         }
         pending.addAll(node.successors);
      }
      // One such block is where the walk continues; several meet at their common post-dominator;
      // none, or the method's exit, gives null, so nothing follows the statement.
      GraphNode after = exits.size() == 1 ? exits.iterator().next() : exits.isEmpty() ? null : this.commonPostDominator(exits);
      if (after == this.graph.exit) {
         after = null;
      }
      LoopBlock2 statement = new LoopBlock2();
      // The block with the monitor exit starts the code after the statement; setUp later drops the
      // monitor-exit expression itself.
      Node body = after == start ? new BlockNode() : this.structure(start, after, scope);
      if (body.kind == 15 && body.children.isEmpty()) {
         // an empty body is one empty block, so that the statement finds its first block
         LoopBlock empty = new LoopBlock(new GraphNode(ClassRegistry.context().takeAndIncrement(0)));
         // The empty block gets a fresh number from counter 0 and takes over the sequence's
         // out-edges, so jumps attached to the empty body are kept.
         empty.inputs = new ArrayList<>();
         for (decompile.fold.Edge edge : body.getOutEdges()) {
            empty.linkEdge(new decompile.fold.Edge(edge.kind, empty, edge.target));
         }
         body = empty;
      }
      statement.root = head;
      statement.body = body;
      statement.children.addWithKey(head, head.label);
      statement.children.addWithKey(body, body.label);
      statement.adoptChildren();
      // afterTry doubles as the result for synchronized and switch statements; structure reads it
      // right after the call.
      this.afterTry = after;
      this.jumped = false;
      return statement;
   }

   // Whether the code from a handler leaves a monitor before it ends.
   private static boolean leavesMonitor(GraphNode handler) {
      Set<GraphNode> seen = new HashSet<>();
      LinkedList<GraphNode> pending = new LinkedList<>();
      pending.add(handler);
      while (!pending.isEmpty()) {
         GraphNode node = pending.removeFirst();
         if (!seen.add(node)) {
            continue;
         }
         if (containsOpcode(node, 195)) {
            return true;
         }
         pending.addAll(node.successors);
      }
      return false;
   }

   private static boolean containsOpcode(GraphNode node, int opcode) {
      for (int i = 0; i < node.data.size(); i++) {
         if (node.data.get(i).opcode == opcode) {
            return true;
         }
      }
      return false;
   }

   /** The end of the switch statement whose case is being built, and that statement. */
   private GraphNode switchEnd;
   /**
    * Saved and restored around each case body, so a nested switch leaves the outer switch's values
    * in place.
    */
   private Node switchStatement;

   /** The case block that the last structure call ran into, if any. */
   private GraphNode fellInto;

   /** The first blocks of the cases of the switch statements being built. */
   private final Set<GraphNode> caseStarts = new HashSet<>();

   /**
    * A switch statement for a block that ends in a table or lookup switch: one body per target
    * block in code order, each with its case labels; a body that reaches the end of the switch
    * gets a break, one that runs into the next case falls through.
    */
   private Node switchAt(GraphNode current, LoopBlock head, Scope scope) {
      // successors[0] is the default target and successors[k + 1] the target of key k.
      app.bytecode.SwitchInsn insn = (app.bytecode.SwitchInsn)current.data.last();
      GraphNode defaultBlock = current.successors.get(0);
      Set<GraphNode> targets = new HashSet<>(current.successors);
      // where the cases meet again; a continue or break of an enclosing loop leaves the switch
      // the switch ends where most of its cases meet again: a case that returns, continues or
      // breaks out of a loop does not meet the others
      Map<GraphNode, Set<GraphNode>> meeting = scope == null ? this.postDominators : this.postDominatorsLeaving(scope);
      Map<GraphNode, Integer> counts = new HashMap<>();
      // Each distinct target counts once for every block that post-dominates it; the block counted
      // most is where most cases meet. Example: targets C1 and C2 meet at M while C3 returns: M
      // counts 2 and becomes after.
      for (GraphNode target : targets) {
         for (GraphNode block : meeting.get(target)) {
            if (block != this.graph.exit) {
               counts.merge(block, 1, Integer::sum);
            }
         }
      }
      int most = 0;
      for (int count : counts.values()) {
         most = Math.max(most, count);
      }
      GraphNode after = this.graph.exit;
      // A count of 1 settles the end only for a single target; otherwise no two cases meet and
      // after stays null.
      if (most > 1 || targets.size() == 1 && most == 1) {
         Set<GraphNode> best = new HashSet<>();
         for (Map.Entry<GraphNode, Integer> entry : counts.entrySet()) {
            if (entry.getValue() == most) {
               best.add(entry.getKey());
            }
         }
         // the nearest of them: the one that all the others come after
         for (GraphNode candidate : best) {
            // Among blocks with the top count, one post-dominated by all the others is the
            // nearest; when several qualify, the last one checked is kept.
            if (meeting.get(candidate).containsAll(best)) {
               after = candidate;
            }
         }
      }
      if (after == this.graph.exit) {
         after = null;
      }
      // Cases are written in block order; the end block is no case of its own.
      List<GraphNode> starts = new ArrayList<>(targets);
      starts.remove(after);
      starts.sort((a, b) -> Integer.compare(a.index, b.index));
      StructuredBlock statement = new StructuredBlock();
      statement.root = head;
      statement.children.addWithKey(head, head.label);
      // Marked so that a case body stops at the first block of the next case.
      this.caseStarts.addAll(starts);
      // cases that go straight to the end of the switch: an empty body of their own that breaks
      List<decompile.fold.Edge> emptyEdges = new ArrayList<>();
      List<BaseNode> emptyLabels = new ArrayList<>();
      // Keys that jump straight to the end share one empty body that only breaks. A default that
      // jumps there gets no case at all, since default is only added to bodies in starts.
      for (int k = 0; k < insn.keys.length; k++) {
         if (after != null && current.successors.get(k + 1) == after) {
            emptyEdges.add(new decompile.fold.Edge(1, head, null));
            emptyLabels.add(new app.expr2.ConstantNode(insn.keys[k], false, null));
         }
      }
      if (!emptyEdges.isEmpty()) {
         BlockNode empty = new BlockNode();
         this.jumpOut(empty, statement);
         for (decompile.fold.Edge edge : emptyEdges) {
            edge.target = empty;
         }
         statement.children2.add(empty);
         statement.childEdges.add(emptyEdges);
         statement.childArgs.add(emptyLabels);
         statement.children.addWithKey(empty, empty.label);
      }
      try {
         for (int i = 0; i < starts.size(); i++) {
            GraphNode start = starts.get(i);
            List<decompile.fold.Edge> edges = new ArrayList<>();
            List<BaseNode> labels = new ArrayList<>();
            for (int k = 0; k < insn.keys.length; k++) {
               if (current.successors.get(k + 1) == start) {
                  edges.add(new decompile.fold.Edge(1, head, null));
                  labels.add(new app.expr2.ConstantNode(insn.keys[k], false, null));
               }
            }
            // The default's edge is also kept as statement.entry; its label is null.
            if (defaultBlock == start) {
               statement.entry = new decompile.fold.Edge(1, head, null);
               edges.add(statement.entry);
               labels.add(null);
            }
            GraphNode outerEnd = this.switchEnd;
            Node outerStatement = this.switchStatement;
            this.switchEnd = after;
            this.switchStatement = statement;
            Node body;
            try {
               // Each case is built from its start to the switch end, with switchEnd set so that
               // an if going to the end becomes if (...) break;.
               body = this.structure(start, after, scope);
            } finally {
               this.switchEnd = outerEnd;
               this.switchStatement = outerStatement;
            }
            boolean last = i == starts.size() - 1;
            GraphNode next = last ? null : starts.get(i + 1);
            // A break is added after a body that does not end in a jump, is not the last case, and
            // did not run into the next case; a case that ran into the next one falls through.
            if (!this.jumped && !last && !reachesDirectly(body, next)) {
               this.jumpOut(body, statement);
            }
            for (decompile.fold.Edge edge : edges) {
               edge.target = body;
            }
            statement.children2.add(body);
            statement.childEdges.add(edges);
            statement.childArgs.add(labels);
            statement.children.addWithKey(body, body.label);
         }
      } finally {
         // Removed in finally so a failure inside a case leaves no case starts behind for the rest
         // of the method.
         this.caseStarts.removeAll(starts);
      }
      statement.adoptChildren();
      this.afterTry = after;
      this.jumped = false;
      return statement;
   }

   // Whether the statements built for a case ended by running into the next case's first block.
   private boolean reachesDirectly(Node body, GraphNode next) {
      // Relies on fellInto from the structure call just made for this body; any later call
      // overwrites it.
      return this.fellInto == next;
   }

   // A break after a case body that reaches the end of the switch.
   private void jumpOut(Node body, Node statement) {
      // Kind 4 is a break out of statement.
      body.linkEdge(new decompile.fold.Edge(4, body, statement));
   }

   /** The block after the try statement that tryAt built last, or null when every path leaves. */
   private GraphNode afterTry;

   /**
    * A try statement when current starts a protected range not yet built: the range's blocks as
    * its body and one catch per handler of that same range. Null when current starts none.
    */
   private Node tryAt(GraphNode current, Scope scope) {
      if (this.ranges == null) {
         this.collectRanges();
      }
      List<GraphNode> handlers = new ArrayList<>();
      Set<GraphNode> range = null;
      for (Map.Entry<GraphNode, Set<GraphNode>> entry : this.ranges.entrySet()) {
         Set<GraphNode> members = entry.getValue();
         // Only ranges not built yet, whose lowest-numbered block is current, start here.
         if (this.tried.contains(entry.getKey()) || !members.contains(current)) {
            continue;
         }
         GraphNode first = current;
         for (GraphNode member : members) {
            if (member.index < first.index) {
               first = member;
            }
         }
         if (first != current) {
            continue;
         }
         // the widest range first; ranges nested in it are built inside its body
         if (range == null || members.size() > range.size()) {
            // The widest range wins; a range with the very same blocks adds its handler, giving
            // one try with several catches. Narrower ranges starting here are built when the
            // body's structure call meets current again.
            range = members;
            handlers.clear();
            handlers.add(entry.getKey());
         } else if (members.equals(range)) {
            handlers.add(entry.getKey());
         }
      }
      if (range == null) {
         return null;
      }
      handlers.sort((a, b) -> Integer.compare(a.index, b.index));
      // Marked before the body is built; otherwise the structure call below would find the same
      // range at current and recurse without end.
      this.tried.addAll(handlers);
      // where the body goes on after the range: the block where all its ways out meet again
      Set<GraphNode> exits = new HashSet<>();
      // Ways out are successors outside the range, after skipping blocks that only jump onwards,
      // that are not handlers of this try.
      for (GraphNode member : range) {
         for (GraphNode next : member.successors) {
            // a block that only jumps on stands for where it jumps to
            while (next.data.size() == 1 && next.data.last().opcode == 167 && next.successors.size() == 1 && !range.contains(next)) {
               next = next.successors.get(0);
            }
            if (!range.contains(next) && next != this.graph.exit && !handlers.contains(next)) {
               exits.add(next);
            }
         }
      }
      GraphNode after = exits.size() == 1 ? exits.iterator().next() : exits.isEmpty() ? null : this.commonPostDominator(exits);
      if (after == this.graph.exit) {
         after = null;
      }
      // a block that only ends the method (a return of what the body computed) belongs to the body
      if (after != null && range.containsAll(after.predecessors) && after.successors.size() == 1 && after.successors.get(0) == this.graph.exit
            && after.backSuccessors.isEmpty()) {
         // Example: a body ending with a return through one shared return block: that block is
         // reached only from the range and goes straight to the exit, so it stays inside the try
         // and nothing follows the statement.
         after = null;
      }
      Dispatch dispatch = new Dispatch();
      Node body = this.structure(current, after, scope);
      dispatch.root = body;
      dispatch.children.addWithKey(body, body.label);
      for (GraphNode handlerBlock : handlers) {
         List<String> caughtTypes = this.rangeTypes.get(handlerBlock);
         // A catch-all handler is written as catching Throwable.
         List<String> types = caughtTypes == null ? new ArrayList<>(Arrays.asList("java/lang/Throwable")) : new ArrayList<>(caughtTypes);
         app.expr2.Literal variable = this.caught.get(handlerBlock);
         // Each handler is built from its first block up to the same point after the try.
         Node handler = this.structure(handlerBlock, after, scope);
         dispatch.children.addWithKey(handler, handler.label);
         dispatch.labels.add(types);
         dispatch.targets.add(variable);
      }
      dispatch.adoptChildren();
      this.afterTry = after;
      this.jumped = false;
      return dispatch;
   }

   /**
    * Where the two branches of a conditional block meet again: the end of the region being
    * built, the nearest common post-dominator, or else the branch that the other one reaches.
    * When neither reaches the other, both end in jumps and stop is returned.
    */
   private GraphNode mergeOf(GraphNode current, GraphNode fallThrough, GraphNode target, GraphNode stop, Scope scope) {
      // When one branch is already stop, that is the merge.
      if (fallThrough == stop || target == stop) {
         return stop;
      }
      // the head, update and exit of the loops being built are left by continue and break
      Set<GraphNode> leaving = new HashSet<>();
      // current itself is avoided, so a search cannot run round a loop back through the condition.
      leaving.add(current);
      addLoopEnds(leaving, scope);
      GraphNode merge = this.immediatePostDominator(current);
      // The immediate post-dominator is used when it is a real block inside the current loop and
      // not a head, exit or update that continue or break reach.
      if (merge != this.graph.exit && (scope == null || scope.region.contains(merge)) && !leaving.contains(merge)) {
         return merge;
      }
      // Otherwise the branch the other reaches without passing those blocks is the merge. Example:
      // when the fall-through runs into the target block, the target is the merge and the
      // fall-through part is the if's body.
      if (reachesAvoiding(fallThrough, target, leaving)) {
         return target;
      }
      if (reachesAvoiding(target, fallThrough, leaving)) {
         return fallThrough;
      }
      // Neither reaches the other, so both branches end in jumps and each is built to the end of
      // the region.
      return stop;
   }

   /**
    * to is tested before avoid, so a target in avoid still counts as reached; a block in avoid,
    * from included, is never walked past.
    */
   private static boolean reachesAvoiding(GraphNode from, GraphNode to, Set<GraphNode> avoid) {
      Set<GraphNode> seen = new HashSet<>();
      LinkedList<GraphNode> pending = new LinkedList<>();
      pending.add(from);
      while (!pending.isEmpty()) {
         GraphNode node = pending.removeFirst();
         if (node == to) {
            return true;
         }
         if (avoid.contains(node) || !seen.add(node)) {
            continue;
         }
         pending.addAll(node.successors);
      }
      return false;
   }

   /**
    * Once the blocks hold expressions: each if takes its condition out of its head block, and each
    * loop takes the condition of its head block as the condition to go on.
    */
   private void setUp(Node node) {
      // Children first, so inner statements are set up before the statements that hold them; the
      // copy lets the steps below replace children.
      for (Node child : new ArrayList<>(node.children)) {
         this.setUp(child);
      }
      if (node.kind == 2 && this.conditionChains.containsKey(node)) {
         // the jump is taken when the first condition holds, or any later block sends it there
         LiteralNode first = (LiteralNode)node.root.inputs.get(node.root.inputs.size() - 1);
         // The head's last input is its condition. Folding left to right gives taken = taken ||
         // (toTarget ? c : !c); example: chain [B] with toTarget true gives a || b. Each chain
         // block is then removed from the if.
         BaseNode taken = first.condition;
         List<Boolean> jumps = this.chainJumps.get(node);
         List<LoopBlock> chain = this.conditionChains.get(node);
         for (int i = 0; i < chain.size(); i++) {
            LoopBlock test = chain.get(i);
            // A chain block holding anything but its condition stops the method's structuring with
            // an exception.
            if (test.inputs.size() != 1) {
               throw new RuntimeException("condition block with statements");
            }
            BaseNode condition = ((LiteralNode)test.inputs.get(0)).condition;
            taken = new Lookup(49, Arrays.asList(taken, jumps.get(i) ? condition : new Lookup(12, condition, null)), null);
            node.children.removeByKey(test.label);
         }
         node.root.inputs.set(node.root.inputs.size() - 1, new LiteralNode(taken, first.ids));
      }
      if (node.kind == 8 && node.inputs != null) {
         // leaving a monitor is implied by the synchronized statement
         node.inputs.removeIf(expression -> expression.nodeType == 9 && ((app.expr2.MonitorNode)expression).kind == 1);
      }
      // Blocks without expressions or out-edges are removed from sequences of more than one
      // statement, but never all of them; the first kept one becomes root.
      if (node.kind == 15 && node.children.size() > 1) {
         // blocks left without statements are no statements of the list
         List<Node> kept = new ArrayList<>();
         for (Node child : node.children) {
            if (!(child.kind == 8 && child.inputs != null && child.inputs.isEmpty() && child.getOutEdges().isEmpty())) {
               kept.add(child);
            }
         }
         if (!kept.isEmpty() && kept.size() < node.children.size()) {
            node.children.clear();
            for (Node child : kept) {
               node.children.addWithKey(child, child.label);
            }
            node.root = kept.get(0);
         }
      }
      if (node.kind == 2 || node.kind == 6 || node.kind == 10) {
         node.onSetup();
      } else if (node.kind == 5 && (((ChoiceNode)node).mode == 2 || ((ChoiceNode)node).mode == 3)) {
         ChoiceNode loop = (ChoiceNode)node;
         LoopBlock head = (LoopBlock)loop.children.get(0);
         if (head.inputs.size() == 2 && head.inputs.get(0).nodeType == 2) {
            // "v = x; test of v" in the head is the test of (v = x)
            MethodSig store = (MethodSig)head.inputs.get(0);
            // Example: head "v = next(); test of v" becomes the single test of (v = next()) when
            // the stored variable is found in the test.
            if (store.operatorIndex == -1 && store.left.nodeType == 12 && replaceVariable(head.inputs.get(1), (Literal)store.left, store)) {
               head.inputs.remove(0);
            }
         }
         if (head.inputs.size() != 1) {
            // the head does more than test: while (true) { head; if (exit) break; body }
            boolean exitOnJump = !this.exitOnFallThrough.contains(loop);
            // A head that still holds statements cannot be the loop condition: the loop becomes
            // while (true) whose body is if (exit condition) break; followed by the old body, and
            // lazy negates the test when the loop exits on fall-through.
            OptionalNode test = new OptionalNode();
            test.root = head;
            test.lazy = !exitOnJump;
            BlockNode leave = new BlockNode();
            leave.linkEdge(new decompile.fold.Edge(4, leave, loop));
            test.body = leave;
            test.children.addWithKey(head, head.label);
            test.children.addWithKey(leave, leave.label);
            test.adoptChildren();
            test.onSetup();
            Node body = loop.root;
            BlockNode sequence = new BlockNode();
            sequence.children.addWithKey(test, test.label);
            sequence.children.addWithKey(body, body.label);
            sequence.root = test;
            sequence.adoptChildren();
            loop.children.clear();
            loop.children.addWithKey(sequence, sequence.label);
            loop.root = sequence;
            // Mode 0 is while (true).
            loop.mode = 0;
            loop.adoptChildren();
            return;
         }
         LiteralNode condition = (LiteralNode)head.inputs.get(0);
         // the loop goes on while the exit jump is not taken
         BaseNode goOn = this.exitOnFallThrough.contains(loop) ? condition.condition : condition.negate().condition;
         // Example: a head if (i >= n) goto exit, exiting on the jump, gives the condition !(i >=
         // n) to go on.
         loop.setSecond(goOn);
         loop.children.removeByKey(head.label);
      }
   }

   private static void dropContinues(Node node) {
      for (Node child : node.children) {
         // Post-order, so inner loops drop their own continues first.
         dropContinues(child);
      }
      if (node.kind == 5) {
         dropTrailingContinue(node.root, node);
      }
   }

   /** A continue at the very end of a loop's body goes without saying. */
   private static void dropTrailingContinue(Node node, Node loop) {
      for (decompile.fold.Edge edge : node.getOutEdges()) {
         // Continue edges to this very loop are disconnected and marked inactive.
         if (edge.kind == 8 && edge.target == loop) {
            node.disconnect(edge);
            edge.active = false;
         }
      }
      if (!node.getOutEdges().isEmpty()) {
         // a statement followed by a jump of its own does not end the body
         return;
      }
      // Follows the end of the body: the last statement of a sequence, or both branches of an if.
      if (node.kind == 15 && !node.children.isEmpty()) {
         dropTrailingContinue(node.children.get(node.children.size() - 1), loop);
      } else if (node.kind == 2) {
         OptionalNode optional = (OptionalNode)node;
         if (optional.body != null) {
            dropTrailingContinue(optional.body, loop);
         }
         if (optional.alternative != null) {
            dropTrailingContinue(optional.alternative, loop);
         }
      }
   }

   /**
    * A value chosen by a condition (javac's code for "c ? a : b" and for boolean results) comes as
    * an if/else whose branches each set the same stack variable: it becomes one assignment of a
    * conditional expression, and a stack variable that the next statement reads is put in place.
    */
   private static void foldValues(Node node) {
      for (Node child : new ArrayList<>(node.children)) {
         // Children first, so nested lists are folded before this one.
         foldValues(child);
      }
      if (node.kind != 15) {
         return;
      }
      List<Node> list = new ArrayList<>(node.children);
      boolean changed = false;
      for (int i = 0; i < list.size(); i++) {
         Node child = list.get(i);
         if (child.kind != 2) {
            continue;
         }
         OptionalNode optional = (OptionalNode)child;
         MethodSig thenValue = stackAssignment(optional.body);
         MethodSig elseValue = stackAssignment(optional.alternative);
         // Both branches must be single plain stores to the same stack variable; the if is then
         // replaced by its head block, which gains v = c ? a : b (op 36).
         if (thenValue == null || elseValue == null || !thenValue.left.equals(elseValue.left)) {
            continue;
         }
         LoopBlock head = (LoopBlock)optional.root;
         // The condition is read from the if's first slot.
         BaseNode condition = ((LiteralNode)optional.slots.get(0)).condition;
         Lookup choice = new Lookup(36, Arrays.asList(condition, thenValue.right, elseValue.right), null);
         head.inputs.add(new MethodSig(thenValue.left, choice, null));
         list.set(i, head);
         changed = true;
      }
      // Then, for adjacent blocks, a final store to a stack variable that the next block's first
      // expression reads is put in place of that read and removed. Example: s = c ? 1 : 0; then
      // return s; becomes return c ? 1 : 0;.
      for (int i = 0; i + 1 < list.size(); i++) {
         Node first = list.get(i);
         Node next = list.get(i + 1);
         if (first.kind != 8 || next.kind != 8 || first.inputs.isEmpty() || next.inputs.isEmpty()) {
            continue;
         }
         BaseNode last = first.inputs.get(first.inputs.size() - 1);
         if (last.nodeType != 2 || ((MethodSig)last).operatorIndex != -1 || ((MethodSig)last).left.nodeType != 12
               || ((Literal)((MethodSig)last).left).kind < CodeGenUtils.STACK_SLOTS) {
            continue;
         }
         if (replaceVariable(next.inputs.get(0), (Literal)((MethodSig)last).left, ((MethodSig)last).right)) {
            first.inputs.remove(first.inputs.size() - 1);
            changed = true;
         }
      }
      // The list is rebuilt only when something changed; root becomes its first element.
      if (changed) {
         node.children.clear();
         for (Node child : list) {
            node.children.addWithKey(child, child.label);
         }
         node.root = list.get(0);
         node.adoptChildren();
      }
   }

   // The single "stackVar = value" of a branch that does nothing else.
   private static MethodSig stackAssignment(Node branch) {
      // Null for a missing branch, a branch with other than one expression, a compound assignment,
      // or a store to a local (kind below STACK_SLOTS).
      if (branch == null || branch.kind != 8 || branch.inputs == null || branch.inputs.size() != 1 || branch.inputs.get(0).nodeType != 2) {
         return null;
      }
      MethodSig assignment = (MethodSig)branch.inputs.get(0);
      if (assignment.operatorIndex != -1 || assignment.left.nodeType != 12 || ((Literal)assignment.left).kind < CodeGenUtils.STACK_SLOTS) {
         return null;
      }
      return assignment;
   }

   // Puts value where expression reads variable (the first read only); a returned conditional of
   // int constants takes the return type.
   private static boolean replaceVariable(BaseNode expression, Literal variable, BaseNode value) {
      // Matches variables by kind alone and replaces only the first match found depth-first;
      // returns false when there is none, and the caller then keeps the store.
      for (BaseNode child : expression.getChildren()) {
         if (child.nodeType == 12 && ((Literal)child).kind == variable.kind) {
            expression.replaceChild(child, value);
            // A return (node type 4) of a conditional gives the constant branches of that
            // conditional the return's type.
            if (expression.nodeType == 4 && value.nodeType == 6 && ((Lookup)value).op == 36) {
               TypeDescriptor type = ((IndexedNode)expression).type;
               for (BaseNode branch : ((Lookup)value).operands.subList(1, 3)) {
                  if (branch.nodeType == 3) {
                     ((app.expr2.ConstantNode)branch).setType(type);
                  }
               }
            }
            return true;
         }
         if (replaceVariable(child, variable, value)) {
            return true;
         }
      }
      return false;
   }

   /**
    * A handler that first stores its exception in a local: the local becomes the catch clause's
    * variable and the store goes.
    */
   private static void namedCatches(Node node) {
      for (Node child : node.children) {
         namedCatches(child);
      }
      if (node.kind != 7) {
         return;
      }
      Dispatch dispatch = (Dispatch)node;
      // Child 0 is the try body; child i is the handler whose variable is targets[i - 1].
      for (int i = 1; i < dispatch.children.size(); i++) {
         Node first = firstBlock(dispatch.children.get(i));
         if (first.kind != 8 || first.inputs.isEmpty() || first.inputs.get(0).nodeType != 2) {
            continue;
         }
         MethodSig store = (MethodSig)first.inputs.get(0);
         Literal caught = dispatch.targets.get(i - 1);
         // Example: a handler opening with e = ex1, where e is a local below STACK_SLOTS, gets e
         // as its catch variable typed with ex1's type, and the store is dropped.
         if (store.left.nodeType == 12 && store.right.nodeType == 12 && ((Literal)store.right).kind == caught.kind
               && ((Literal)store.left).kind < CodeGenUtils.STACK_SLOTS) {
            Literal local = (Literal)store.left.copy();
            local.definition = true;
            local.table.setType(new IntPair(local), caught.type);
            dispatch.targets.set(i - 1, local);
            first.inputs.remove(0);
         }
      }
   }

   /** An if whose whole body is another if without else, both without else, is one if with "&&". */
   private static void mergeConditions(Node node) {
      // Children first, so a chain of three nested ifs collapses from the inside.
      for (Node child : new ArrayList<>(node.children)) {
         mergeConditions(child);
      }
      if (node.kind != 2) {
         return;
      }
      OptionalNode outer = (OptionalNode)node;
      while (outer.alternative == null && outer.body != null && outer.body.kind == 2) {
         OptionalNode inner = (OptionalNode)outer.body;
         // The inner if must have no else, no statements before its test, no labeled (flagged)
         // jumps and no jumps of its own, or the merged if would change what runs.
         if (inner.alternative != null || inner.body == null || !inner.root.inputs.isEmpty() || inner.hasFlaggedEdge()
               || !inner.getOutEdges().isEmpty()) {
            return;
         }
         // Op 48 joins the two conditions with &&; the inner body becomes the outer body and is
         // re-parented.
         BaseNode both = new Lookup(48, Arrays.asList(((LiteralNode)outer.slots.get(0)).condition, ((LiteralNode)inner.slots.get(0)).condition), null);
         outer.slots.set(0, new LiteralNode(both, null));
         outer.children.removeByKey(inner.label);
         outer.body = inner.body;
         outer.children.addWithKey(inner.body, inner.body.label);
         inner.body.owner = outer;
      }
   }

   // "return;" at the very end of a void method is left out.
   private static void dropTrailingReturn(Node body) {
      // Follows the last child of each sequence to the final statement.
      Node last = body;
      while (last.kind == 15 && !last.children.isEmpty()) {
         last = last.children.get(last.children.size() - 1);
      }
      if (last.kind == 8 && last.inputs != null && !last.inputs.isEmpty()) {
         BaseNode end = last.inputs.get(last.inputs.size() - 1);
         // A return (node type 4) at position 0 without an operand is a bare return.
         if (end.nodeType == 4 && ((IndexedNode)end).position == 0 && ((IndexedNode)end).operand == null) {
            last.inputs.remove(last.inputs.size() - 1);
            // a block left empty at the end of a sequence is dropped with it
            Node owner = last.owner;
            // The emptied block is removed only from a sequence that keeps another statement.
            if (last.inputs.isEmpty() && owner != null && owner.kind == 15 && owner.children.size() > 1) {
               owner.children.removeByKey(last.label);
            }
         }
      }
   }

   /**
    * An int variable that is used as a boolean and only ever holds 0, 1 or booleans is a boolean:
    * its constants become false and true, and its tests against 0 become the variable itself.
    */
   private static void booleanVariables(Node root, Set<IntPair> candidates, Context2 variables) {
      // candidates come from the expression converter as the variables used as booleans.
      if (candidates.isEmpty()) {
         return;
      }
      Set<IntPair> booleans = new HashSet<>(candidates);
      List<MethodSig> stores = new ArrayList<>();
      Set<IntPair> refused = new HashSet<>();
      // copies between variables: a variable copied into a boolean one is boolean too
      Map<IntPair, Set<IntPair>> copiedFrom = new HashMap<>();
      // Sorts every store to a variable: boolean or 0/1 values, or a conditional of them, are kept
      // for retyping; a plain copy from another variable of category 2 is recorded as a link; any
      // other store refuses the variable. Operators 32 to 35 applied to a variable also refuse it.
      forEachExpression(root, expression -> {
         if (expression.nodeType == 2 && ((MethodSig)expression).left.nodeType == 12) {
            MethodSig store = (MethodSig)expression;
            IntPair key = new IntPair((Literal)store.left);
            BaseNode value = store.right;
            boolean fits = store.operatorIndex == -1 && (value.getDefaultType().sort == 7 || isZeroOrOne(value)
                  || value.nodeType == 6 && ((Lookup)value).op == 36 && isZeroOrOne(((Lookup)value).operands.get(1)) && isZeroOrOne(((Lookup)value).operands.get(2)));
            if (fits) {
               stores.add(store);
            } else if (store.operatorIndex == -1 && value.nodeType == 12 && value.getDefaultType().category == 2) {
               copiedFrom.computeIfAbsent(key, k -> new HashSet<>()).add(new IntPair((Literal)value));
            } else {
               refused.add(key);
            }
         } else if (expression.nodeType == 6 && ((Lookup)expression).op >= 32 && ((Lookup)expression).op <= 35
               && ((Lookup)expression).operands.get(0).nodeType == 12) {
            refused.add(new IntPair((Literal)((Lookup)expression).operands.get(0)));
         }
         return expression;
      });
      // Growing: a boolean variable's copy sources become boolean too, until nothing is added.
      boolean grown = true;
      while (grown) {
         grown = false;
         for (IntPair key : new ArrayList<>(booleans)) {
            for (IntPair source : copiedFrom.getOrDefault(key, java.util.Collections.emptySet())) {
               grown |= booleans.add(source);
            }
         }
      }
      // Shrinking: refused variables go, and so does any variable copied from one that is no
      // longer boolean, until stable. Example: x = y with y = 5 refuses y, which then removes x.
      boolean shrunk = true;
      while (shrunk) {
         shrunk = booleans.removeAll(refused);
         for (Map.Entry<IntPair, Set<IntPair>> copy : copiedFrom.entrySet()) {
            if (booleans.contains(copy.getKey()) && !booleans.containsAll(copy.getValue())) {
               booleans.remove(copy.getKey());
               shrunk = true;
            }
         }
      }
      if (booleans.isEmpty()) {
         return;
      }
      for (IntPair key : booleans) {
         variables.setType(key, TypeDescriptor.BOOLEAN);
      }
      // Constants in the kept stores of boolean variables, both branches of a conditional
      // included, are retyped as boolean.
      for (MethodSig store : stores) {
         if (booleans.contains(new IntPair((Literal)store.left))) {
            List<BaseNode> values = store.right.nodeType == 6 && ((Lookup)store.right).op == 36
                  ? ((Lookup)store.right).operands.subList(1, 3) : Arrays.asList(store.right);
            for (BaseNode value : values) {
               if (value.nodeType == 3) {
                  ((app.expr2.ConstantNode)value).setType(TypeDescriptor.BOOLEAN);
               }
            }
         }
      }
      // Tests against the int 0 collapse: op 43 on v gives v, op 42 gives !v.
      forEachExpression(root, expression -> {
         if (expression.nodeType == 6 && (((Lookup)expression).op == 42 || ((Lookup)expression).op == 43)) {
            Lookup test = (Lookup)expression;
            BaseNode left = test.operands.get(0);
            BaseNode right = test.operands.get(1);
            if (left.nodeType == 12 && booleans.contains(new IntPair((Literal)left)) && right.nodeType == 3
                  && ((app.expr2.ConstantNode)right).value instanceof Integer && ((app.expr2.ConstantNode)right).getIntValue() == 0) {
               return test.op == 43 ? left : new Lookup(12, left, test.ids);
            }
         }
         return expression;
      });
   }

   private static boolean isZeroOrOne(BaseNode value) {
      // (v & ~1) == 0 holds only for 0 and 1; 2 gives 2 and fails.
      return value.getDefaultType().sort == 7 || value.nodeType == 3 && value.getDefaultType().category == 2 && ((app.expr2.ConstantNode)value).value instanceof Integer
            && (((app.expr2.ConstantNode)value).getIntValue() & ~1) == 0;
   }

   /** Applies change to every expression under every statement, innermost first; a result replaces its expression. */
   private static void forEachExpression(Node node, java.util.function.UnaryOperator<BaseNode> change) {
      // Besides inputs, each statement kind has its own expression lists: the if's slots, the
      // loop's three parts, the switch and synchronized outputs.
      List<List<BaseNode>> lists = new ArrayList<>();
      if (node.inputs != null) {
         lists.add(node.inputs);
      }
      if (node.kind == 2) {
         lists.add(((OptionalNode)node).slots);
      } else if (node.kind == 5) {
         lists.add(((ChoiceNode)node).first);
         lists.add(((ChoiceNode)node).second);
         lists.add(((ChoiceNode)node).third);
      } else if (node.kind == 6) {
         lists.add(((StructuredBlock)node).output);
      } else if (node.kind == 10) {
         lists.add(((LoopBlock2)node).output);
      }
      for (List<BaseNode> list : lists) {
         for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
               // The rewritten expression is stored back, so a change may replace a top-level
               // expression.
               list.set(i, rewrite(list.get(i), change));
            }
         }
      }
      for (Node child : node.children) {
         forEachExpression(child, change);
      }
   }

   private static BaseNode rewrite(BaseNode expression, java.util.function.UnaryOperator<BaseNode> change) {
      // Children are rewritten before their parent is passed to change, and a returned node
      // different from the child replaces it.
      for (BaseNode child : expression.getChildren()) {
         if (child == null) {
            continue;
         }
         BaseNode replaced = rewrite(child, change);
         if (replaced != child) {
            expression.replaceChild(child, replaced);
         }
      }
      return change.apply(expression);
   }

   /** Where a local is first used, and the statements that hold all its uses. */
   private static final class Use {
      /**
       * path is the statements from the root to the first use; common is the prefix shared by the
       * paths of all uses; literal, statement and expression are those of the first use; stored
       * tells whether that first use is a plain store that can become the declaration.
       */
      List<Node> path;
      List<Node> common;
      Literal literal;
      Node statement;
      BaseNode expression;
      boolean stored;
   }

   /**
    * Declares each local (not a parameter, this or a caught exception) in the innermost
    * statement list that holds all its uses: its first assignment there becomes the declaration
    * when that assignment is the first use, else a declaration of its own goes before the use.
    */
   private static void declare(ReferenceNode root, Set<IntPair> declared) {
      // Uses are kept in first-use order, so declarations are added in the order variables first
      // appear.
      Map<IntPair, Use> uses = new java.util.LinkedHashMap<>();
      collectUses(root, new ArrayList<>(), declared, uses);
      for (Map.Entry<IntPair, Use> entry : uses.entrySet()) {
         Use use = entry.getValue();
         TypeDescriptor type = use.literal.table.nameOf(entry.getKey());
         if (type != null && type.sort == 13) {
            // only ever null: declared as Object
            use.literal.table.setType(entry.getKey(), TypeDescriptor.OBJECT_TYPE_2);
         }
         List<Node> common = use.common;
         // holder is the innermost statement holding every use.
         Node holder = common.get(common.size() - 1);
         // All uses in one block: a first use that stores in this block becomes the declaration;
         // otherwise a bare declaration goes just before the first expression that uses the
         // variable.
         if (holder.kind == 8) {
            if (use.stored && use.statement == holder) {
               use.literal.definition = true;
            } else {
               Literal definition = (Literal)use.literal.copy();
               definition.definition = true;
               holder.inputs.add(holder.inputs.indexOf(use.expression), definition);
            }
            continue;
         }
         // the nearest statement list around all the uses
         int depth = common.size() - 1;
         // Walks up from holder to the nearest sequence.
         while (depth >= 0 && common.get(depth).kind != 15) {
            depth--;
         }
         // No sequence holds the uses: the method body is wrapped in a new one under root and the
         // declaration goes first.
         if (depth < 0) {
            BlockNode list = new BlockNode();
            Node body = root.root;
            list.children.addWithKey(body, body.label);
            list.root = body;
            list.adoptChildren();
            root.children.clear();
            root.root = list;
            root.children.addWithKey(list, list.label);
            list.owner = root;
            insertBefore(list, body, declaration(use.literal));
            continue;
         }
         Node list = common.get(depth);
         Node child = use.path.get(depth + 1);
         // the head block of an if, switch or synchronized statement is written in the scope around it
         boolean inScope = true;
         // Declaring at the first store is right only when its block is written in the list's
         // scope: each statement between is an if, switch or synchronized entered through its head
         // block, written before its braces. Example: x stored in an if's branch and read after
         // the if fails this, so a declaration goes before the if.
         for (int k = depth + 1; k < use.path.size() - 1; k++) {
            Node outer = use.path.get(k);
            inScope &= (outer.kind == 2 || outer.kind == 6 || outer.kind == 10) && outer.root == use.path.get(k + 1);
         }
         if (use.stored && inScope && use.path.get(use.path.size() - 1) == use.statement) {
            use.literal.definition = true;
         } else {
            insertBefore(list, child, declaration(use.literal));
         }
      }
   }

   private static Node declaration(Literal literal) {
      Literal declared = (Literal)literal.copy();
      declared.definition = true;
      // A fresh block number from counter 0 labels the declaration's block.
      LoopBlock block = new LoopBlock(new GraphNode(ClassRegistry.context().takeAndIncrement(0)));
      block.inputs = new ArrayList<>();
      block.inputs.add(declared);
      return block;
   }

   private static void insertBefore(Node list, Node child, Node added) {
      // Children are rebuilt in order because the keyed collection offers no insert; root becomes
      // the first child.
      List<Node> children = new ArrayList<>(list.children);
      children.add(children.indexOf(child), added);
      list.children.clear();
      for (Node node : children) {
         list.children.addWithKey(node, node.label);
      }
      list.root = children.get(0);
      list.adoptChildren();
   }

   // Walks the statements in the order they are written.
   private static void collectUses(Node node, List<Node> path, Set<IntPair> declared, Map<IntPair, Use> uses) {
      // path grows on the way down and shrinks on the way back, so it always holds the statements
      // from the root to node.
      path.add(node);
      List<Node> children = new ArrayList<>(node.children);
      if (node.kind == 2 || node.kind == 6 || node.kind == 10) {
         // the head block is written before the condition, selector or monitor
         Node head = node.root;
         // The head block is walked before the statement's own expressions and its other children,
         // matching the written order.
         children.remove(head);
         collectUses(head, path, declared, uses);
      }
      List<BaseNode> expressions = new ArrayList<>();
      if (node.inputs != null) {
         expressions.addAll(node.inputs);
      }
      if (node.kind == 2) {
         expressions.addAll(((OptionalNode)node).slots);
      } else if (node.kind == 5) {
         ChoiceNode loop = (ChoiceNode)node;
         expressions.addAll(loop.first);
         expressions.addAll(loop.second);
         expressions.addAll(loop.third);
      } else if (node.kind == 6) {
         expressions.addAll(((StructuredBlock)node).output);
      } else if (node.kind == 10) {
         expressions.addAll(((LoopBlock2)node).output);
      } else if (node.kind == 7) {
         // Catch variables count as declared by their catch clause; they are added when the try is
         // reached, before its handler children are walked.
         for (Literal caught : ((Dispatch)node).targets) {
            declared.add(new IntPair(caught));
         }
      }
      for (BaseNode expression : expressions) {
         if (expression == null) {
            continue;
         }
         List<Literal> found = new ArrayList<>();
         variablesIn(expression, found);
         for (Literal variable : found) {
            IntPair key = new IntPair(variable);
            if (declared.contains(key)) {
               continue;
            }
            Use use = uses.get(key);
            // A first use creates the record; stored needs an assignment that is a statement of a
            // block and whose left side is this very Literal instance, so the read on the right of
            // x = x + 1 cannot declare x.
            if (use == null) {
               use = new Use();
               use.path = new ArrayList<>(path);
               use.common = new ArrayList<>(path);
               use.literal = variable;
               use.statement = node;
               use.expression = expression;
               // only an assignment that is a statement of its own can declare
               use.stored = node.kind == 8 && node.inputs.contains(expression) && expression.nodeType == 2
                     && ((MethodSig)expression).operatorIndex == -1 && ((MethodSig)expression).left == variable;
               uses.put(key, use);
            } else {
               // Later uses narrow common to the prefix it shares with the current path, compared
               // by identity.
               int same = 0;
               while (same < use.common.size() && same < path.size() && use.common.get(same) == path.get(same)) {
                  same++;
               }
               use.common = new ArrayList<>(use.common.subList(0, same));
            }
         }
      }
      for (Node child : children) {
         collectUses(child, path, declared, uses);
      }
      path.remove(path.size() - 1);
   }

   // The variables an expression reads or writes, in the order they are evaluated (an assigned
   // variable after the assigned value).
   private static void variablesIn(BaseNode expression, List<Literal> found) {
      // Right side before left: in x = y + x the reads are found first, which is the order declare
      // needs to see a read before a write.
      if (expression.nodeType == 12) {
         found.add((Literal)expression);
         return;
      }
      if (expression.nodeType == 2) {
         MethodSig assignment = (MethodSig)expression;
         variablesIn(assignment.right, found);
         variablesIn(assignment.left, found);
         return;
      }
      for (BaseNode child : expression.getChildren()) {
         if (child != null) {
            variablesIn(child, found);
         }
      }
   }
}
