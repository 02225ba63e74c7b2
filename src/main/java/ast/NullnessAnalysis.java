/*
 * Runs a forward nullness dataflow over a flow graph built from one Node, tracking a single target
 * name. The constructor builds AnalysisNodes through GraphBuilder, splices in the graphs of nested
 * relation bodies, numbers the nodes and records them in the start, end and loop maps. run resets
 * all nodes and out-edges, visits the start node, then drains a FIFO worklist, merging each node's
 * in-edge states before calling visitNode. visitNode computes a state, often through ValueVisitor,
 * and propagate stores it per edge and queues changed targets within the index range.
 */
package ast;

import app.collect.Iterables;
import app.collect.Strings;
import app.codec2.ConnectionState;
import app.flow.FlowEdge;
import app.flow.FlowGraphBuilder;
import app.flow.LabelState;
import app.flow.FlowNode;
import app.util8.CoreUtils;
import ast.BaseVisitor;
import eval.EvalResult;
import functional.Mapper;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class NullnessAnalysis {
   private static short[] ENCODED = {4089, 4068, 4068, 4095, 4056, 4095, 4074, 4095, 4078, 4070, 4078, 4069, 4095, 4791,
           4754, 4754, 4763, 4761, 4767, 4754, 4830, 4763, 4762, 4761, 4763, 4830, 4753, 4747, 4746, 4750, 4747, 4746,
           4830, 4749, 4746, 4767, 4746, 4747, 4749, 4804, 5007, 5043, 5054, 5115, 5032, 5039, 5050, 5033, 5039, 5115,
           5032, 5039, 5050, 5039, 5054, 5046, 5054, 5045, 5039, 5115, 5046, 5038, 5032, 5039, 5115, 5047, 5054, 5027,
           5042, 5048, 5050, 5047, 5047, 5026, 5115, 5035, 5033, 5054, 5048, 5054, 5055, 5054, 5115, 5039, 5043, 5054,
           5115, 5054, 5045, 5055, 5115, 5032, 5039, 5050, 5039, 5054, 5046, 5054, 5045, 5039, 5109};
   /**
    * Maps a tree node to its evaluated result; evaluateCondition reads Boolean constants from it,
    * and every buildGraph call in this class receives it.
    */
   public final Mapper<Node2, EvalResult> valueLookup;
   public final ValueVisitor evaluator = new ValueVisitor();
   /**
    * Flow nodes in graph order; once the constructor finishes, each node's index field equals its
    * position here, and setRange and propagate compare those indexes with the range.
    */
   public final ArrayList<AnalysisNode> nodes = new ArrayList();
   /**
    * Filled in the constructor: startNodes keys START and NEXT nodes by their second node,
    * endNodes keys NEXT and LAST nodes by their first node, and exitNodes keys LOOP nodes by their
    * second node; a later node with the same key replaces an earlier one.
    */
   public final LinkedHashMap<Node, AnalysisNode> startNodes = new LinkedHashMap<>();
   public final LinkedHashMap<Node, AnalysisNode> endNodes = new LinkedHashMap<>();
   public final LinkedHashMap<Node, AnalysisNode> exitNodes = new LinkedHashMap<>();
   /**
    * Current state on each out-edge; run seeds every out-edge with UNKNOWN, and the worklist merge
    * reads in-edge states from here.
    */
   public final LinkedHashMap<FlowEdge, NullState> results = new LinkedHashMap<>();
   /**
    * NamedPairs named targetName that have no children and were reached under a state other than
    * BOTTOM during the last run; run clears the list first, and the view below exposes it
    * read-only while still showing later additions.
    */
   public final ArrayList<NamedPair> collectedNodes = new ArrayList();
   public final List<NamedPair> collectedNodesView;
   /**
    * FIFO order: propagate appends changed targets at the tail and run polls from the head, so one
    * node may be queued more than once.
    */
   public final ArrayDeque<AnalysisNode> worklist = new ArrayDeque();
   /**
    * Inclusive index bounds: the constructor covers the whole list and setRange narrows it.
    */
   public int startIndex;
   public int endIndex;
   public String targetName;

   public NullnessAnalysis(ConnectionState connectionState, Node node) {
      // Resolves values through an ExprResolver built over the given connection state.
      this(node, new ExprResolver(connectionState));
   }

   public NullnessAnalysis(Node node, Mapper<Node2, EvalResult> valueLookup) {
      this.collectedNodesView = Collections.unmodifiableList(this.collectedNodes);
      CoreUtils.checkNotNull(node, decode(0, 13, 3979));
      this.valueLookup = valueLookup;
      FlowGraphBuilder builder = new GraphBuilder();
      // Turned on before any buildGraph call, so it applies to the main graph and to every graph
      // collectInlined builds with this same builder.
      builder.filterEnabled = true;

      // The cast depends on GraphBuilder.newNode creating AnalysisNodes.
      for (FlowNode n : builder.buildGraph(node, valueLookup)) {
         this.nodes.add((AnalysisNode) n);
      }

      int index;
      // nodes.size() is read again on every pass because collectInlined inserts graphs just after
      // the current node; those nodes are then reached, numbered and inlined in turn. Children are
      // walked last to first and each graph goes in at index + 1, so for children A then B, B's
      // graph is inserted first and A's lands in front of it, which leaves them in child order.
      for (index = 0; index < this.nodes.size(); index++) {
         AnalysisNode current = nodes.get(index);
         current.index = index;
         if (current.kind == LabelState.START || current.kind == LabelState.NEXT) {
            for (Node2 child = current.second.lastChild; child != null; child = child.prevSibling) {
               collectInlined(index + 1, child, builder);
            }
         }
         if (current.kind == LabelState.START || current.kind == LabelState.NEXT) {
            startNodes.put(current.second, current);
         }
         if (current.kind == LabelState.NEXT || current.kind == LabelState.LAST) {
            endNodes.put(current.first, current);
         }
         if (current.kind == LabelState.LOOP) {
            exitNodes.put(current.second, current);
         }
      }
      // By default the range spans every node, so propagate queues any changed target until
      // setRange narrows it.
      startIndex = 0;
      endIndex = nodes.size() - 1;
   }

   /**
    * Every node state and edge result is reset to UNKNOWN first, because otherwise visitNode's
    * equal-state check would skip nodes still holding values from an earlier run. The finally
    * block clears targetName even when a visit throws.
    */
   public void run(String target, NullState initialState) {
      this.targetName = target;

      try {
         this.collectedNodes.clear();

         for (AnalysisNode n : this.nodes) {
            n.state = NullState.UNKNOWN;

            for (FlowEdge e : n.outEdges) {
               this.results.put(e, NullState.UNKNOWN);
            }
         }

         this.visitNode(this.nodes.get(this.startIndex), initialState);

         while (!this.worklist.isEmpty()) {
            AnalysisNode node = this.worklist.poll();
            // Merges the in-edge results: UNKNOWN edges are ignored, equal states stay, and two
            // different known states give MAYBE_NULL. For example UNKNOWN, X, X merges to X, X
            // then Y gives MAYBE_NULL, and all-UNKNOWN edges leave UNKNOWN.
            NullState merged = NullState.UNKNOWN;

            for (FlowEdge edge : node.inEdges) {
               NullState incoming = this.results.get(edge);
               if (merged == incoming) {
                  continue;
               }

               if (merged == NullState.UNKNOWN) {
                  merged = incoming;
               } else if (incoming != NullState.UNKNOWN) {
                  merged = NullState.MAYBE_NULL;
               }
            }

            this.visitNode(node, merged);
         }
      } finally {
         this.targetName = null;
      }
   }

   public void setRange(Node start, Node end) {
      // A node that is missing from the matching map yields a null entry here and fails on .index.
      // The narrowed range limits which targets propagate queues, while run still starts at
      // nodes.get(startIndex).
      int startIdx = this.startNodes.get(start).index;
      int endIdx = this.endNodes.get(end).index;
      if (startIdx > endIdx) {
         throw new IllegalStateException(decode(40, 101, 5083));
      } else {
         this.startIndex = startIdx;
         this.endIndex = endIdx;
      }
   }

   public final void collectInlined(int index, Node2 node, FlowGraphBuilder builder) {
      // The walk stops at any Node, including the node passed in, and splices the flow graph of
      // each RelationNode whose second part is a Node into nodes at index. Siblings are visited
      // last to first at the same index, so the graphs of earlier children end up in front.
      if (node instanceof Node) {
         return;
      }

      if (node instanceof RelationNode) {
         RelationNode relation = (RelationNode) node;
         if (relation.getSecond() instanceof Node) {
            List extra = builder.buildGraph((Node) relation.getSecond(), valueLookup);
            this.nodes.addAll(index, extra);
            return;
         }
      }

      for (Node2 child = node.lastChild; child != null; child = child.prevSibling) {
         collectInlined(index, child, builder);
      }
   }

   /**
    * Stores state on edge and queues its target only when the value changes. An edge already
    * holding BOTTOM keeps it, and UNKNOWN, ALWAYS_NULL and ALWAYS_NON_NULL are rejected with an
    * exception, so callers must pass other states. A target outside [startIndex, endIndex] has its
    * edge updated but is not queued.
    */
   public final void propagate(FlowEdge edge, NullState state) {
      NullState currentState = this.results.get(edge);
      if (currentState == state) {
         return;
      }

      if (currentState == NullState.BOTTOM) {
         return;
      }

      if (state == NullState.UNKNOWN || state == NullState.ALWAYS_NULL || state == NullState.ALWAYS_NON_NULL) {
         throw new IllegalStateException(decode(13, 40, 4862) + state);
      }

      this.results.put(edge, state);
      AnalysisNode nodeTarget = (AnalysisNode) edge.target;
      if (this.startIndex <= nodeTarget.index && nodeTarget.index <= this.endIndex) {
         this.worklist.add(nodeTarget);
      }
   }

   /**
    * Turns NullState ordinals 3 and 4 into MAYBE_NULL and returns every other state, and null,
    * unchanged.
    */
   public final NullState normalize(NullState state) {
      if (state == null) {
         return null;
      }
      int ordinal = state.ordinal();
      if (ordinal != 3 && ordinal != 4) {
         return state;
      }
      return NullState.MAYBE_NULL;
   }

   /**
    * Transfer function for one flow node. Re-visiting with the node's current state is a no-op,
    * which keeps unchanged input from looping. Dispatch is on LabelState ordinals: 1 and 2 evaluate
    * the node (a TripleTerm branches instead), 3 passes the state on, 4 branches, and any other
    * throws.
    */
   public final void visitNode(AnalysisNode node, NullState incoming) {
      NullState state = incoming;
      NullState maybeNull = NullState.MAYBE_NULL;
      NullState bottom = NullState.BOTTOM;
      // A node that already holds this input is not evaluated again, so the worklist empties once
      // no state changes.
      if (node.state == incoming) {
         return;
      }

      node.state = incoming;
      int ordinal = node.kind.ordinal();
      computed: {
         if (ordinal != 1 && ordinal != 2) {
            if (ordinal == 3) {
               // When the first node sits under ComparableNode.rightKey and the input is BOTTOM or
               // MAYBE_NULL, that input goes onto every edge in the graph whose items contain the
               // parent ComparableNode and whose result is MAYBE_NULL. Sending MAYBE_NULL onto
               // such an edge does nothing in propagate, so only a BOTTOM input changes them. This
               // scans every edge of every node.
               if (node.first.getTokenType() == ComparableNode.rightKey
                       && (incoming == bottom || incoming == maybeNull)) {
                  ComparableNode eqNode = (ComparableNode) node.first.parent;

                  for (AnalysisNode other : this.nodes) {
                     for (FlowEdge outEdge : other.outEdges) {
                        if (outEdge.items != null) {
                           List<?> items = outEdge.items != null ? outEdge.items : Collections.emptyList();
                           if (Iterables.contains2((List<Object>) items, eqNode) && results.get(outEdge) == maybeNull) {
                              propagate(outEdge, incoming);
                           }
                        }
                     }
                  }
               }
               // Leaving the block with state still equal to incoming makes the final loop forward
               // the input unchanged to every out-edge.
               break computed;
            }
            if (ordinal != 4) {
               throw CoreUtils.noWhenBranchMatched();
            }
         } else {
            Node2 exprOrTerm = node.second;
            if (!(exprOrTerm instanceof TripleTerm)) {
               // A BOTTOM input skips evaluation and is forwarded as BOTTOM.
               if (incoming == bottom) {
                  state = bottom;
                  break computed;
               }
               state = normalize((NullState) exprOrTerm.accept(this.evaluator, incoming));
               break computed;
            }
         }
         // Kind 4, or a TripleTerm of kind 1 or 2: branch on the node's condition.
         Node2 target = node.second;
         if (!(target instanceof FunctionNode)) {
            // Without a FunctionNode, the ALT_KEY condition decides, and a top-level condition
            // leaves state equal to the input. Each out-edge then gets its own value: a kind 2
            // edge gets BOTTOM when the state is ALWAYS_NON_NULL, a kind 3 edge gets BOTTOM when
            // it is ALWAYS_NULL, and every other edge gets the normalized state.
            Node2 cond = (Condition) target.firstChildOfType(Terms.ALT_KEY);
            if (!cond.isTopLevel()) {
               state = (NullState) cond.accept(this.evaluator, incoming);
            }
            for (FlowEdge edge : node.outEdges) {
               int kind = edge.kind;
               if (kind == 2 && state == NullState.ALWAYS_NON_NULL || kind == 3 && state == NullState.ALWAYS_NULL) {
                  propagate(edge, bottom);
                  continue;
               }
               propagate(edge, normalize(state));
            }
            // Returning here skips the shared loop below, because each edge has already received
            // its value.
            return;
         }
         FunctionNode function = (FunctionNode) target;
         // The function body's result is normalized, but a function whose label equals targetName
         // forwards BOTTOM instead.
         state = normalize((NullState) function.getBody().accept(this.evaluator, incoming));
         if (Strings.equals(function.getLabel(), targetName)) {
            state = bottom;
         }
      }
      for (FlowEdge edge : node.outEdges) {
         propagate(edge, state);
      }
   }

   /**
    * Returns the Boolean held by a constant EvalResult, and null when the value is missing, not a
    * ConstantValue or not a Boolean; on null, visitConditional and visitMapNode analyse both
    * outcomes.
    */
   public Boolean evaluateCondition(Condition condition) {
      EvalResult value = this.valueLookup.apply(condition);
      if (value != null && value instanceof ExprResolver.ConstantValue) {
         Object constant = value.getValue();
         if (constant instanceof Boolean) {
            return (Boolean) constant;
         }
      }
      return null;
   }

   /**
    * True when any node has a null state or a state whose ordinal is 1 to 4; false for an empty
    * node list or when every state has some other ordinal.
    */
   public boolean hasReachableNode() {
      for (AnalysisNode node : this.nodes) {
         NullState state = node.state;
         if (state == null) {
            return true;
         }

         int ordinal = state.ordinal();
         if (ordinal == 1 || ordinal == 2 || ordinal == 3 || ordinal == 4) {
            return true;
         }
      }

      return false;
   }

   // Decodes an XOR-masked string from the table.
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int index = 0; index < end - start; index++) {
         chars[index] = (char) (ENCODED[start + index] ^ key);
      }
      return new String(chars);
   }

   /**
    * Makes the shared flow builder create AnalysisNodes, which carry the index and state this
    * analysis uses.
    */
   public final class GraphBuilder extends FlowGraphBuilder {
      @Override
      public FlowNode newNode(Node first, Node second, LabelState kind) {
         return new AnalysisNode(first, second, kind);
      }
   }

   public final class AnalysisNode extends FlowNode {
      private static short[] LABELS = {23631, 19590, 19707};
      /**
       * state is the last input visitNode accepted, and index is the node's position in nodes.
       */
      public NullState state;
      public int index;

      public AnalysisNode(Node first, Node second, LabelState kind) {
         super(first, second, kind);
      }

      private static String decodeLabel(int start, int end, int key) {
         char[] chars = new char[end - start];
         for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (LABELS[start + index] ^ key);
         }
         return new String(chars);
      }

      @Override
      public String toString() {
         // Renders the index and state between decoded labels.
         return androidx.activity.result.a_2.a(decodeLabel(0, 1, 23572)).append(this.index).append(decodeLabel(1, 3, 19675)).append(this.state).toString();
      }
   }

   /**
    * Computes the NullState that evaluating an expression tree leaves behind, starting from an
    * input state; many visits return the input unchanged, and the rest thread the state through
    * the parts they evaluate.
    */
   public final class ValueVisitor extends BaseVisitor {
      public ValueVisitor() {
         super(6);
      }

      public NullState visitChildren(Node2 node, NullState state) {
         // Threads the state through the non-Attribute children from first to last, normalizing
         // after each one, so each child starts from its previous sibling's result; with no such
         // children the input comes back.
         for (Node2 child = node.firstChild; child != null; child = child.nextSibling) {
            if (child instanceof Attribute) {
               continue;
            }
            NullState childState = (NullState) child.accept(this, state);
            state = NullnessAnalysis.this.normalize(childState);
         }
         return state;
      }

      @Override
      public Object visitChildren(Node2 node, Object o) {
         return this.visitChildren(node, (NullState) o);
      }

      @Override
      public Object visitDisjunction(DisjunctionNode node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitFunctionNode(FunctionNode node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitAttribute(Attribute node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitConjunction(ConjunctionNode node, Object o) {
         NullState state = (NullState) o;
         // Only the left side of a conjunction is evaluated.
         return (NullState) node.getLeft().accept(this, state);
      }

      @Override
      public Object visitPairTerm(PairTerm node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitListNode(ListNode node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitNamedTerm(NamedTerm n, Object o) {
         NullState s = (NullState) o;
         // A top-level inner expression is skipped and the input returned; otherwise the inner
         // result is used, or BOTTOM when the term's name equals targetName.
         if (!n.getInner().isTopLevel()) {
            s = (NullState) n.getInner().accept(this, s);
            if (Strings.equals(NullnessAnalysis.this.targetName, n.getName())) {
               s = NullState.BOTTOM;
            }
         }
         return s;
      }

      @Override
      public Object visitNamedPair(NamedPair n, Object o) {
         NullState s = (NullState) o;
         // Records the pair as a use of the target when the state is not BOTTOM, the name matches
         // and the pair has no children; the state passes through unchanged.
         if (s != NullState.BOTTOM
                 && Strings.equals(n.getName(), NullnessAnalysis.this.targetName)
                 && n.getChildren().isEmpty()) {
            NullnessAnalysis.this.collectedNodes.add(n);
         }
         return s;
      }

      @Override
      public Object visitComparable(ComparableNode node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitOperation(OperationNode n, Object o) {
         NullState s = (NullState) o;
         NullState result;
         // For operation 1 with a NamedPair named targetName on the left, the right operand is
         // still visited so that uses inside it get collected, and the result is BOTTOM. Otherwise
         // the left result feeds the right operand, a missing right operand passes the left result
         // on, and the outcome is normalized. Any other operation walks its children.
         if (n.operation == 1) {
            Node2 left = n.getLeftOperand();
            Node2 right = n.getRightOperand();
            if (left instanceof NamedPair) {
               NamedPair pair = (NamedPair) left;
               if (Strings.equals(NullnessAnalysis.this.targetName, pair.getName())) {
                  if (right != null) {
                     right.accept(this, s);
                  }
                  return NullState.BOTTOM;
               }
            }
            NullState leftResult = (NullState) left.accept(this, s);
            NullState rightResult = right != null ? (NullState) right.accept(this, leftResult) : leftResult;
            result = NullnessAnalysis.this.normalize(rightResult);
         } else {
            result = this.visitChildren(n, s);
         }
         return result;
      }

      @Override
      public Object visitCombinator(CombinatorSelector cb, Object o) {
         NullState s = (NullState) o;
         NullState result = NullState.ALWAYS_NON_NULL;
         // Kind 2 evaluates only the target and swaps the two certain states: ALWAYS_NULL leaves
         // the preset ALWAYS_NON_NULL, ALWAYS_NON_NULL becomes ALWAYS_NULL, and any other state
         // passes through. Other kinds walk the children.
         if (cb.kind == 2) {
            NullState targetResult = (NullState) cb.target().accept(this, s);
            if (targetResult != NullState.ALWAYS_NULL) {
               result = targetResult == NullState.ALWAYS_NON_NULL
                       ? NullState.ALWAYS_NULL
                       : targetResult;
            }
         } else {
            result = this.visitChildren(cb, s);
         }
         return result;
      }

      @Override
      public Object visitAttributeHolderNode(AttributeHolderNode node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitComparisonExpression(ComparisonExpression cmp, Object o) {
         NullState s = (NullState) o;
         return (NullState) cmp.getLeft().accept(this, s);
      }

      @Override
      public Object visitWrapper(WrapperNode wrapper, Object o) {
         NullState s = (NullState) o;
         return (NullState) wrapper.getInner().accept(NullnessAnalysis.this.evaluator, s);
      }

      @Override
      public Object visitConditional(Conditional cond, Object o) {
         NullState s = (NullState) o;
         NullState maybeNull = NullState.MAYBE_NULL;
         NullState firstInput = NullState.BOTTOM;
         Boolean conditionResult = NullnessAnalysis.this.evaluateCondition(cond.getFirst());
         Node2 branch;
         // A constant true condition walks only getSecond() and a constant false one only
         // getThird(), each starting from the input state.
         if (Boolean.TRUE.equals(conditionResult)) {
            branch = cond.getSecond();
         } else {
            if (!Boolean.FALSE.equals(conditionResult)) {
               // The condition's state sets the two pass inputs: ALWAYS_NON_NULL gives BOTTOM and
               // MAYBE_NULL, ALWAYS_NULL gives MAYBE_NULL and BOTTOM, and anything else is used for
               // both. The first pass walks getSecond() and the second walks getThird().
               NullState secondInput = (NullState) cond.getFirst().accept(this, s);
               if (secondInput == NullState.ALWAYS_NON_NULL) {
                  secondInput = maybeNull;
               } else if (secondInput == NullState.ALWAYS_NULL) {
                  secondInput = firstInput;
                  firstInput = maybeNull;
               } else {
                  firstInput = secondInput;
               }
               NullState firstResult = (NullState) cond.getSecond().accept(this, firstInput);
               NullState secondResult = (NullState) cond.getThird().accept(this, secondInput);
               NullState trueResult = NullnessAnalysis.this.normalize(firstResult);
               NullState falseResult = NullnessAnalysis.this.normalize(secondResult);
               // Combines the two passes: equal results are returned as they are, an UNKNOWN side
               // yields the other side, and two different known results yield MAYBE_NULL.
               if (trueResult != falseResult) {
                  if (trueResult == NullState.UNKNOWN) {
                     return falseResult;
                  }
                  if (falseResult != NullState.UNKNOWN) {
                     return maybeNull;
                  }
               }
               return trueResult;
            }
            branch = cond.getThird();
         }
         return (NullState) branch.accept(this, s);
      }

      @Override
      public Object visitCompound(CompoundSelector node, Object o) {
         return (NullState) o;
      }

      @Override
      public Object visitPath(PathNode node, Object o) {
         NullState state = (NullState) o;
         // Only the next step of a path is evaluated.
         return (NullState) node.getNext().accept(this, state);
      }

      @Override
      public Object visitRelation(RelationNode rn, Object o) {
         NullState s = (NullState) o;
         // A relation whose second part is a Node enters that Node's start entry in the flow
         // graph, so its effects spread through propagate; any other second part is evaluated only
         // for what the visit records. In both cases the input state is returned.
         if (rn.getSecond() instanceof Node) {
            NullnessAnalysis analysis = NullnessAnalysis.this;
            analysis.visitNode(analysis.startNodes.get(rn.getSecond()), s);
         } else {
            rn.getSecond().accept(this, s);
         }
         return s;
      }

      @Override
      public Object visitMapNode(MapNode mapNode, Object o) {
         NullState state = (NullState) o;
         Operator scope = mapNode.scope;
         // For LOGICAL_AND, a known true key returns the value's result and a known false key
         // returns the input. Otherwise the key's result sets the value's input: ALWAYS_NON_NULL
         // gives BOTTOM, ALWAYS_NULL gives MAYBE_NULL, and other states pass through.
         if (scope == Operator.LOGICAL_AND) {
            Boolean known = NullnessAnalysis.this.evaluateCondition(mapNode.getKeyCondition());
            if (Boolean.TRUE.equals(known)) {
               return (NullState) mapNode.getValueCondition().accept(this, state);
            }

            if (Boolean.FALSE.equals(known)) {
               return state;
            }

            NullState left = (NullState) mapNode.getKeyCondition().accept(this, state);
            NullState rightInput = left == NullState.ALWAYS_NON_NULL
                    ? NullState.BOTTOM
                    : (left == NullState.ALWAYS_NULL ? NullState.MAYBE_NULL : left);
            NullState right = (NullState) mapNode.getValueCondition().accept(this, rightInput);
            // A BOTTOM key, or a BOTTOM value after an ALWAYS_NULL key, gives BOTTOM; then a
            // BOTTOM or ALWAYS_NON_NULL value gives ALWAYS_NON_NULL; NULL on both sides gives
            // NULL; ALWAYS_NULL on both sides falls through to the closing ALWAYS_NULL; anything
            // else gives MAYBE_NULL.
            if (left == NullState.BOTTOM
                    || right == NullState.BOTTOM && left == NullState.ALWAYS_NULL) {
               return NullState.BOTTOM;
            }

            if (right == NullState.BOTTOM || right == NullState.ALWAYS_NON_NULL) {
               return NullState.ALWAYS_NON_NULL;
            }

            if (left != NullState.ALWAYS_NULL || right != NullState.ALWAYS_NULL) {
               if (left == NullState.NULL && right == NullState.NULL) {
                  return NullState.NULL;
               }
               return NullState.MAYBE_NULL;
            }
         } else {
            // Scopes other than LOGICAL_AND and LOGICAL_OR walk the children.
            if (scope != Operator.LOGICAL_OR) {
               return this.visitChildren(mapNode, state);
            }

            // LOGICAL_OR mirrors the AND case: a known false key returns the value's result and a
            // known true key returns the input. An ALWAYS_NON_NULL key feeds MAYBE_NULL to the
            // value and an ALWAYS_NULL key feeds BOTTOM.
            Boolean known = NullnessAnalysis.this.evaluateCondition(mapNode.getKeyCondition());
            if (Boolean.FALSE.equals(known)) {
               return (NullState) mapNode.getValueCondition().accept(this, state);
            }

            if (Boolean.TRUE.equals(known)) {
               return state;
            }

            NullState left = (NullState) mapNode.getKeyCondition().accept(this, state);
            NullState rightInput = left == NullState.ALWAYS_NON_NULL
                    ? NullState.MAYBE_NULL
                    : (left == NullState.ALWAYS_NULL ? NullState.BOTTOM : left);
            NullState right = (NullState) mapNode.getValueCondition().accept(this, rightInput);
            // A BOTTOM key, or a BOTTOM value after an ALWAYS_NON_NULL key, gives BOTTOM; then a
            // BOTTOM or ALWAYS_NULL value falls through to ALWAYS_NULL; ALWAYS_NON_NULL on both
            // sides gives ALWAYS_NON_NULL, NULL on both gives NULL, and the rest give MAYBE_NULL.
            if (left == NullState.BOTTOM
                    || right == NullState.BOTTOM && left == NullState.ALWAYS_NON_NULL) {
               return NullState.BOTTOM;
            }

            if (right != NullState.BOTTOM && right != NullState.ALWAYS_NULL) {
               if (left == NullState.ALWAYS_NON_NULL && right == NullState.ALWAYS_NON_NULL) {
                  return NullState.ALWAYS_NON_NULL;
               }
               if (left == NullState.NULL && right == NullState.NULL) {
                  return NullState.NULL;
               }
               return NullState.MAYBE_NULL;
            }
         }
         return NullState.ALWAYS_NULL;
      }
   }
}
