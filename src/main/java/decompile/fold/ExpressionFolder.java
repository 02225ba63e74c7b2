/*
 * Folds the else branch of a conditional found in a node tree into a control graph, working on the
 * graph's blocks. It either merges the else blocks into equal blocks reached after the then
 * branch, or records which branch ran in a fresh local slot through small setter blocks.
 * foldAssignments walks the tree and scans a flow graph to build a StackPlan, which is a mode plus
 * per-block flags. It applies the plan with trimStack, redirectNode and block rewiring, then runs
 * cleanup passes. Outcomes are kept per else block index in slotByNode and skippedNodes, so a
 * later call reads them instead of redoing the work.
 */
package decompile.fold;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.pelvivik.MethodEntry;
import app.bytecode.Insn;
import app.bytecode.InsnList;
import app.bytecode.SimpleInsnList;
import app.codegen.Conditional;
import app.codegen.LoopBlock;
import app.codegen.Node;
import app.codegen.ReferenceNode;
import app.expr2.BaseNode;
import app.expr2.IndexedNode;
import app.expr2.Literal;
import app.expr2.MethodSig;
import app.remap.ClassRegistry;
import app.sets.Utils;
import app.text.ControlGraph;
import app.text.EdgeGroup;
import app.text.GraphNode;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import flowgraph.FlowBuilder;
import flowgraph.FlowGraph;
import flowgraph.FlowNode;
import flowgraph.GraphRefiner;
import graph.Context2;
import graph.IntPair;
import util.collect.FlowTransforms;

/**
 * An instance carries the method and descriptor context used to build guard literals and
 * CodeGenUtils. Its two maps keep their entries across calls to foldAssignments.
 */
public class ExpressionFolder {
   /**
    * Table read only by decodeString: each decoded character is one entry XORed with a
    * caller-supplied key.
    */
   private static short[] xorKeys = {452, 454, 459, 3518};
   /**
    * Keyed by else block index. The value is the local slot that records the branch, or null when
    * the else branch was merged away. foldAssignments turns this into the conditional's guard on a
    * later visit.
    */
   public final Map<Integer, Integer> slotByNode = new HashMap<>();
   /**
    * Else block indices for which no StackPlan could be built. Only the keys are consulted and
    * every stored value is null, so such conditionals are passed over without touching the graph.
    */
   public final Map<Integer, Integer> skippedNodes = new HashMap<>();
   public final MethodDescriptor methodContext;
   public final Context2 descriptors;

   /**
    * Flattens the subtree under root down to its kind 8 nodes and returns their blocks. For
    * example, root with children A (kind 8) and B, where B has one kind 8 child C, goes [root] →
    * [A, B] → [A, C], giving the blocks of A and C. A non-kind-8 leaf without children simply
    * disappears.
    */
   public static Set<GraphNode> collectSourceNodes(Node root) {
      LinkedList nodes = new LinkedList();
      nodes.add(root);
      int index = 0;

      do {
         Node node = (Node)nodes.get(index);
         // A kind 8 node stays and the index moves on. Any other node is replaced by its children
         // appended at the end, and the index stays put because remove shifts the next element
         // into that position.
         if (node.kind == 8) {
            ++index;
         } else {
            nodes.addAll(node.children);
            nodes.remove(index);
         }
      } while(index < nodes.size());

      HashSet<GraphNode> blocks = new HashSet<>();
      Iterator iterator = nodes.iterator();

      while(iterator.hasNext()) {
         // Every surviving node is cast to LoopBlock, so a kind 8 node of another class would
         // throw ClassCastException here.
         blocks.add(((LoopBlock)iterator.next()).block);
      }

      return blocks;
   }

   // Inserts replacement in front of node, taking over its incoming edges and handlers.
   public static void redirectNode(ControlGraph graph, GraphNode node, GraphNode replacement) {
      // Forward and back predecessors are gathered into one list first, and each of them is then
      // pointed at replacement instead of node.
      ArrayList<GraphNode> neighbors = new ArrayList<>();
      neighbors.addAll(node.predecessors);
      neighbors.addAll(node.backPredecessors);

      for(GraphNode neighbor : neighbors) {
         neighbor.replaceNeighbor(node, replacement);
      }

      // Replacement joins the edge group of each handler that covers node, so it sits under the
      // same handlers.
      for(GraphNode handler : node.backSuccessors) {
         replacement.linkIfAbsent(handler);
         graph.edgeBetween(handler, node).members.add(replacement);
      }

      // Groups whose handler is node itself are switched over to replacement as well.
      for(EdgeGroup edge : graph.groups) {
         if (edge.handler == node) {
            edge.handler = replacement;
         }
      }

      // The new link makes control run replacement → node. Replacement is registered under its own
      // index, and it becomes the entry when node was the entry.
      replacement.successors.add(node);
      node.predecessors.add(replacement);
      graph.blocks.addWithKey(replacement, replacement.index);
      if (graph.entry == node) {
         graph.entry = replacement;
      }
   }

   // Removes instructions at the start (flag 1) and/or the end (flag 2) of a block; mode 3 empties it.
   public static void trimStack(GraphNode node, int flags, int mode) {
      // Flag 1 drops the first instruction only in modes 1 and 2. Flag 2 drops one trailing
      // instruction in mode 0, two in mode 2 and none in mode 1. For example, mode 2 with flags 3
      // on [a, b, c, d, e] leaves [b, c]. Mode 3 ignores the flags.
      InsnList code = node.data;
      if (mode == 3) {
         // Removing from the back keeps the indices of the remaining instructions valid.
         for(int i = code.size() - 1; i >= 0; --i) {
            code.insns.remove(i);
         }
      } else {
         if ((flags & 1) > 0 && (mode == 2 || mode == 1)) {
            code.insns.remove(0);
         }

         if ((flags & 2) > 0) {
            if (mode == 2 || mode == 0) {
               code.removeLast();
            }

            if (mode == 2) {
               code.removeLast();
            }
         }
      }
   }

   /**
    * Walks the tree from root and handles at most one unmodified conditional whose root is being
    * visited. Already-decided conditionals only get their guard set from slotByNode. New ones are
    * planned from the flow graph and then either merged or given a branch-recording slot.
    */
   public boolean foldAssignments(MethodEntry method, ReferenceNode root, ControlGraph graph) {
      // This value is taken at the start of every call, whether or not a conditional is found. It
      // is passed as the fourth argument to Insn.create for each setter instruction built below.
      int freeLocal = ClassRegistry.context().takeAndIncrement(2);
      LinkedList pending = new LinkedList();
      pending.add(root);

      while(!pending.isEmpty()) {
         // removeLast turns pending into a stack. The walk is therefore depth-first, and the last
         // child added is visited first.
         Node node = (Node)pending.removeLast();
         Node owner = node.owner;
         // Only the root child of an unmodified kind 12 owner qualifies. That owner is then
         // treated as a Conditional.
         if (owner != null && owner.kind == 12 && node == owner.root && !owner.modified) {
            Conditional conditional = (Conditional)owner;
            LoopBlock conditionLoop = conditional.getEnclosingBlock();
            GraphNode conditionBlock = conditionLoop.block;
            GraphNode elseBlock = conditional.elseBranch.getEnclosingBlock().block;
            // Else blocks recorded in skippedNodes are passed over, and the walk continues into
            // the node's children.
            if (!this.skippedNodes.containsKey(elseBlock.index)) {
               // Already decided: the conditional becomes simple. A stored slot becomes an INT
               // literal guard, while a null value (merged branch) leaves the guard null.
               if (this.slotByNode.containsKey(elseBlock.index)) {
                  conditional.simple = true;
                  Integer slot = this.slotByNode.get(elseBlock.index);
                  Literal guard;
                  if (slot == null) {
                     guard = null;
                  } else {
                     guard = new Literal(slot, TypeDescriptor.INT, this.descriptors, -1);
                  }

                  conditional.guard = guard;
               } else {
                  HashMap stackFlags = new HashMap();
                  LoopBlock elseLoop = conditional.elseBranch.getEnclosingBlock();
                  GraphNode elseStart = elseLoop.block;
                  // The else start block must hold at least one instruction. Opcode 58 selects
                  // mode 2, opcode 87 selects mode 1, and anything else selects mode 0. The mode
                  // sets how many instructions trimStack later removes.
                  int opcode = elseStart.data.insns.get(0).opcode;
                  int mode;
                  switch (opcode) {
                     case 58:
                        mode = 2;
                        break;
                     case 87:
                        mode = 1;
                        break;
                     default:
                        mode = 0;
                  }

                  (new CodeGenUtils(this.methodContext, this.descriptors)).prepare(root, method.classFile);
                  (new GraphRefiner()).refine(root, method);
                  // Mode 2 takes the else block's second input and every other mode takes the
                  // first. The literal on its left side becomes the key that annotations are
                  // compared against.
                  Literal targetLiteral = (Literal)((MethodSig)elseLoop.inputs.get(mode == 2 ? 1 : 0)).left;
                  IntPair targetKey = new IntPair(targetLiteral);
                  // Breadth-first scan of the flow graph from its root. Successors may be queued
                  // more than once, and the visited set drops repeats when they are dequeued.
                  FlowGraph flow = (new FlowBuilder()).build(root);
                  LinkedList queue = new LinkedList();
                  queue.add(flow.root);
                  HashSet visited = new HashSet();
                  StackPlan plan;

                  scan:
                  while(true) {
                     // The scan is finished. When the else branch is a single kind 8 node and
                     // trimming would leave its start block empty, the mode becomes 3 so the block
                     // is cleared outright. Examples: mode 2 with the block flagged and 3
                     // instructions (1 removed at the front plus 2 at the end), mode 1 with 1
                     // instruction, and mode 0 flagged with 1.
                     if (queue.isEmpty()) {
                        if (conditional.elseBranch.kind == 8) {
                           boolean flagged = stackFlags.containsKey(elseStart);
                           InsnList code = elseStart.data;
                           boolean removable;
                           switch (mode) {
                              case 0:
                                 removable = flagged && code.size() == 1;
                                 break;
                              case 1:
                                 removable = code.size() == 1;
                                 break;
                              case 2:
                                 removable = flagged ? code.size() == 3 : code.size() == 1;
                                 break;
                              default:
                                 removable = false;
                           }

                           if (removable) {
                              mode = 3;
                           }
                        }

                        plan = new StackPlan(mode, stackFlags);
                        break;
                     }

                     FlowNode flowNode = (FlowNode)queue.removeFirst();
                     if (visited.contains(flowNode)) {
                        continue;
                     }

                     visited.add(flowNode);
                     // A flow node without an origin borrows the origin of its only predecessor.
                     // When it has zero or several predecessors, it has no origin.
                     LoopBlock origin = flowNode.origin;
                     if (origin == null) {
                        if (flowNode.predecessors.size() == 1) {
                           origin = flowNode.predecessors.get(0).origin;
                        } else {
                           origin = null;
                        }
                     }

                     boolean storesTarget;
                     // Mode 1 treats every flow node as storing the target. The other modes look
                     // at the node's annotations.
                     if (mode != 1) {
                        storesTarget = false;

                        for(int i = 0; i < flowNode.annotations.size(); ++i) {
                           BaseNode annotation = flowNode.annotations.get(i);
                           // Mode 0: an annotation is relevant only if it or one of its children
                           // is a type 12 literal equal to targetKey. A relevant annotation must
                           // itself be a type 4 IndexedNode at position 1 with a type 12 operand.
                           // Any other use of the target aborts the whole plan.
                           if (mode == 0) {
                              List<BaseNode> parts = annotation.getChildren();
                              parts.add(annotation);
                              boolean found = false;

                              for(BaseNode part : parts) {
                                 if (part.nodeType == 12 && (new IntPair((Literal)part)).equals(targetKey)) {
                                    found = true;
                                    break;
                                 }
                              }

                              if (!found) {
                                 continue;
                              }

                              IndexedNode store;
                              if (annotation.nodeType == 4 && (store = (IndexedNode)annotation).position == 1 && store.operand.nodeType == 12) {
                                 storesTarget = true;
                                 continue;
                              }

                              plan = null;
                              break scan;
                           }

                           // Mode 2: only type 2 assignments whose right side is the target
                           // literal matter. All other annotations are skipped.
                           if (mode != 2 || annotation.nodeType != 2) {
                              continue;
                           }

                           MethodSig assignment = (MethodSig)annotation;
                           BaseNode value = assignment.right;
                           if (value.nodeType != 12) {
                              continue;
                           }

                           if (!(new IntPair((Literal)value)).equals(targetKey)) {
                              continue;
                           }

                           BaseNode next;
                           // The annotation that follows is the next one in this node. For the
                           // last annotation, it is the first annotation of the sole successor,
                           // and null when there are several successors or that successor is
                           // empty.
                           if (i == flowNode.annotations.size() - 1) {
                              if (flowNode.successors.size() == 1) {
                                 FlowNode successor = flowNode.successors.get(0);
                                 if (!successor.annotations.isEmpty()) {
                                    next = successor.annotations.get(0);
                                 } else {
                                    next = null;
                                 }
                              } else {
                                 next = null;
                              }
                           } else {
                              next = flowNode.annotations.get(i + 1);
                           }

                           boolean storedNext;
                           IndexedNode store;
                           BaseNode stored;
                           if (next != null && next.nodeType == 4 && (store = (IndexedNode)next).position == 1
                                 && (stored = store.operand).nodeType == 12 && assignment.left.equals(stored)) {
                              storedNext = true;
                           } else {
                              storedNext = false;
                           }

                           // In mode 2 the assignment must be followed directly by a position 1
                           // store of its left side. Otherwise no plan is possible and the
                           // conditional is skipped.
                           if (!storedNext) {
                              plan = null;
                              break scan;
                           }

                           storesTarget = true;
                        }
                     } else {
                        storesTarget = true;
                     }

                     // Flags origin's block with storesTarget when one of its out edges of kind
                     // other than 1 leaves the else branch from inside it. Only the first such
                     // edge is used. A flag that is already true is never overwritten, while a
                     // false flag can be replaced.
                     if (origin != null && origin.block != null) {
                        Node elseBranch = conditional.elseBranch;

                        for(Edge edge : origin.getOutEdgesByKind(1073741824)) {
                           if (edge.kind != 1 && elseBranch.includes(origin) && !elseBranch.includes(edge.target)) {
                              Boolean previous = (Boolean)stackFlags.get(origin.block);
                              if (previous != null && previous) {
                                 continue;
                              }

                              stackFlags.put(origin.block, storesTarget);
                              break;
                           }
                        }
                     }

                     queue.addAll(flowNode.successors);
                  }

                  // Without a plan, the else block index is recorded in skippedNodes and the graph
                  // is left as it is.
                  if (plan == null) {
                     this.skippedNodes.put(elseBlock.index, null);
                  } else {
                     applied: {
                        // Try to merge the else branch with the equal code that follows the then branch.
                        if (ClassRegistry.isEnabled(decodeString(0, 3, 418))) {
                           Set<GraphNode> thenBlocks = collectSourceNodes(conditional.root);
                           Set<GraphNode> elseBlocks = collectSourceNodes(conditional.elseBranch);
                           int planMode = plan.mode;
                           Map<GraphNode, Boolean> flags = plan.nodeFlags;
                           GraphNode start = conditional.elseBranch.getEnclosingBlock().block;
                           boolean merged;
                           merge: {
                              // Mode 3 needs no comparison, because the else start block is simply
                              // emptied further down.
                              if (planMode != 3) {
                                 boolean advanced;
                                 // In modes above 0, a single-instruction start block consists
                                 // only of the instruction that will be trimmed. Matching then
                                 // begins at its first successor, provided that successor belongs
                                 // to the else branch, and advanced switches off the leading trim.
                                 if (start.data.size() == 1 && planMode > 0) {
                                    GraphNode next = start.successors.get(0);
                                    if (elseBlocks.contains(next)) {
                                       start = next;
                                       advanced = true;
                                    } else {
                                       advanced = false;
                                    }
                                 } else {
                                    advanced = false;
                                 }

                                 // Each block reached from the then branch outside its own blocks,
                                 // other than graph.exit, is a candidate that the else branch must
                                 // match.
                                 HashSet<GraphNode> exits = new HashSet<>();

                                 for(GraphNode block : thenBlocks) {
                                    exits.addAll(block.successors);
                                 }

                                 exits.remove(graph.exit);
                                 exits.removeAll(thenBlocks);
                                 ArrayList<NodeGroup> groups = new ArrayList<>();

                                 for(GraphNode exitTarget : exits) {
                                    LinkedList<WorkItem> work = new LinkedList<>();
                                    HashSet<GraphNode> matched = new HashSet<>();
                                    HashMap<String, GraphNode[]> extraEdges = new HashMap<>();
                                    ArrayList pairs = new ArrayList();
                                    // Each WorkItem pairs an else block (source) with a candidate
                                    // block (target). Its pairs list holds local operand pairs
                                    // that count as equal.
                                    work.add(new WorkItem(this, start, exitTarget, pairs));
                                    NodeGroup group;

                                    compare:
                                    while(true) {
                                       // Picks one destination for all extra edges. An edge with a
                                       // third element wins outright. Otherwise the first
                                       // destination seen is used, or a later one that has a
                                       // single predecessor, and conflicting records that the
                                       // destinations differ.
                                       if (work.isEmpty()) {
                                          Collection<GraphNode[]> edgeValues = extraEdges.values();
                                          HashSet<GraphNode[]> edges = new HashSet<>(edgeValues);
                                          GraphNode representative = null;
                                          boolean conflicting = false;

                                          for(GraphNode[] edge : edges) {
                                             if (edge[2] != null) {
                                                representative = edge[1];
                                                conflicting = false;
                                                break;
                                             }

                                             if (representative == null) {
                                                representative = edge[1];
                                             } else if (representative != edge[1]) {
                                                conflicting = true;
                                             }

                                             if (edge[1].predecessors.size() == 1) {
                                                representative = edge[1];
                                             }
                                          }

                                          // When destinations conflict, each other destination
                                          // must have the same successor set and
                                          // instruction-for-instruction identical code as the
                                          // representative. If so, every extra edge is redirected
                                          // to the representative and unreachable blocks are
                                          // removed. Otherwise the representative becomes null.
                                          if (conflicting) {
                                             Iterator<GraphNode[]> edgeIterator = edges.iterator();

                                             while(true) {
                                                if (!edgeIterator.hasNext()) {
                                                   for(GraphNode[] edge : edges) {
                                                      if (edge[1] != representative) {
                                                         edge[0].unlink(edge[1]);
                                                         edge[0].link(representative);
                                                      }
                                                   }

                                                   FlowTransforms.removeUnreachable(graph);
                                                   break;
                                                }

                                                GraphNode other = edgeIterator.next()[1];
                                                if (other != representative) {
                                                   Collection representativeSuccessors = representative.successors;
                                                   Collection otherSuccessors = other.successors;
                                                   boolean enabled = Utils.assertionsEnabled;
                                                   boolean sameSuccessors;
                                                   if (representativeSuccessors == null) {
                                                      sameSuccessors = otherSuccessors == null;
                                                   } else if (otherSuccessors == null || representativeSuccessors.size() != otherSuccessors.size()) {
                                                      sameSuccessors = false;
                                                   } else {
                                                      HashSet difference = new HashSet(representativeSuccessors);
                                                      difference.removeAll(otherSuccessors);
                                                      sameSuccessors = difference.size() == 0;
                                                   }

                                                   boolean sameCode = false;
                                                   if (sameSuccessors) {
                                                      InsnList representativeCode = representative.data;
                                                      InsnList otherCode = other.data;
                                                      if (representativeCode.size() == otherCode.size()) {
                                                         sameCode = true;

                                                         check:
                                                         for(int i = 0; i < representativeCode.size(); ++i) {
                                                            Insn representativeInsn = representativeCode.get(i);
                                                            Insn otherInsn = otherCode.get(i);
                                                            if (!Insn.equivalent(representativeInsn, otherInsn)) {
                                                               sameCode = false;
                                                               break;
                                                            }

                                                            for(int k = 0; k < representativeInsn.operandCount(); ++k) {
                                                               if (representativeInsn.operands[k] != otherInsn.operands[k]) {
                                                                  sameCode = false;
                                                                  break check;
                                                               }
                                                            }
                                                         }
                                                      }
                                                   }

                                                   if (!sameCode) {
                                                      representative = null;
                                                      break;
                                                   }
                                                }
                                             }
                                          }

                                          // The representative may be null; when the group is
                                          // applied, null means graph.exit.
                                          group = new NodeGroup(exitTarget, matched, representative);
                                          break;
                                       }

                                       WorkItem item = work.remove(0);
                                       GraphNode source = item.source;
                                       GraphNode target = item.target;
                                       // The leading trim applies to the start block only when it
                                       // was not advanced past. The trailing trim applies to
                                       // blocks whose flag is true. The mode-dependent counts
                                       // mirror trimStack on the list returned by copy().
                                       int trimFirst = !advanced && source == start ? 1 : 0;
                                       boolean flagged = flags.containsKey(source);
                                       boolean trimLast = flagged && flags.get(source).booleanValue();
                                       int trim = trimFirst | (trimLast ? 2 : 0);
                                       List knownPairs = item.pairs;
                                       InsnList sourceCode = source.data;
                                       InsnList targetCode = target.data;
                                       if (trim != 0) {
                                          sourceCode = sourceCode.copy();
                                          if ((trim & 1) > 0 && planMode > 0) {
                                             sourceCode.insns.remove(0);
                                          }

                                          if ((trim & 2) > 0) {
                                             if (planMode == 0 || planMode == 2) {
                                                sourceCode.removeLast();
                                             }

                                             if (planMode == 2) {
                                                sourceCode.removeLast();
                                             }
                                          }
                                       }

                                       boolean prefixMatches = false;
                                       // The trimmed source code must be a prefix of the target
                                       // code. Instructions must be equivalent and, unless their
                                       // index is 2, have equal operands. Only the first differing
                                       // operand is examined.
                                       if (sourceCode.size() <= targetCode.size()) {
                                          int position = 0;

                                          while(true) {
                                             if (position >= sourceCode.size()) {
                                                // Split the surplus instructions of the target into a block of their own.
                                                if (sourceCode.size() < targetCode.size()) {
                                                   InsnList tail = new SimpleInsnList();
                                                   LinkedList tailValues = new LinkedList();

                                                   for(int k = targetCode.size() - 1; k >= sourceCode.size(); --k) {
                                                      Insn insn = targetCode.get(k);
                                                      tail.insns.insert(0, insn, -1);
                                                      tailValues.addFirst(target.valueAt(k));
                                                      targetCode.insns.remove(k);
                                                   }

                                                   // Pre-increment hands out a fresh index that no
                                                   // existing block uses.
                                                   int tailIndex = ++graph.nextIndex;
                                                   GraphNode tailNode = new GraphNode(tailIndex);
                                                   tailNode.data = tail;
                                                   tailNode.values.addAll(tailValues);

                                                   for(GraphNode successor : new ArrayList<GraphNode>(target.successors)) {
                                                      target.unlink(successor);
                                                      tailNode.successors.add(successor);
                                                      successor.predecessors.add(tailNode);
                                                   }

                                                   target.successors.add(tailNode);
                                                   tailNode.predecessors.add(target);
                                                   graph.blocks.addWithKey(tailNode, tailNode.index);
                                                   Set<GraphNode> pendingNodes = graph.anchors;
                                                   if (pendingNodes.contains(target)) {
                                                      pendingNodes.remove(target);
                                                      pendingNodes.add(tailNode);
                                                   }

                                                   for(int k = 0; k < target.backSuccessors.size(); ++k) {
                                                      GraphNode handler = target.backSuccessors.get(k);
                                                      tailNode.linkIfAbsent(handler);
                                                      graph.edgeBetween(handler, target).members.add(tailNode);
                                                   }
                                                }

                                                prefixMatches = true;
                                                break;
                                             }

                                             Insn sourceInsn = sourceCode.get(position);
                                             Insn targetInsn = targetCode.get(position);
                                             boolean same = false;
                                             if (Insn.equivalent(sourceInsn, targetInsn)) {
                                                same = true;
                                                if (sourceInsn.index != 2) {
                                                   for(int k = 0; k < sourceInsn.operandCount(); ++k) {
                                                      int sourceOperand = sourceInsn.operands[k];
                                                      int targetOperand = targetInsn.operands[k];
                                                      if (sourceOperand != targetOperand) {
                                                         int insnOpcode = sourceInsn.opcode;
                                                         same = false;
                                                         // differing locals are accepted when they were paired earlier
                                                         if (insnOpcode == 25 || insnOpcode == 58) {
                                                            for(Object known : knownPairs) {
                                                               int[] pair = (int[])known;
                                                               if (pair[0] == sourceOperand && pair[1] == targetOperand) {
                                                                  same = true;
                                                                  break;
                                                               }
                                                            }
                                                         }

                                                         break;
                                                      }
                                                   }
                                                }
                                             }

                                             if (!same) {
                                                break;
                                             }

                                             ++position;
                                          }
                                       }

                                       // A failed prefix or a different successor count makes this
                                       // exit unmatchable, which abandons the whole merge.
                                       if (!prefixMatches || target.successors.size() != source.successors.size()) {
                                          group = null;
                                          break;
                                       }

                                       matched.add(target);

                                       // Successors are paired by position. Only else-branch
                                       // sources whose target has not been matched yet are queued.
                                       for(int k = 0; k < source.successors.size(); ++k) {
                                          GraphNode sourceNext = source.successors.get(k);
                                          GraphNode targetNext = target.successors.get(k);
                                          if (elseBlocks.contains(sourceNext) && !matched.contains(targetNext)) {
                                             List nextPairs = item.pairs;
                                             work.add(new WorkItem(this, sourceNext, targetNext, nextPairs));
                                          }
                                       }

                                       // Handlers are compared only for unflagged sources or for
                                       // targets that are now empty. Both sides need the same
                                       // number of handlers with equal labels in order, or the
                                       // merge fails.
                                       if (!flagged || target.data.isEmpty()) {
                                          if (source.backSuccessors.size() != target.backSuccessors.size()) {
                                             group = null;
                                             break;
                                          }

                                          for(int k = 0; k < source.backSuccessors.size(); ++k) {
                                             GraphNode sourceHandler = source.backSuccessors.get(k);
                                             GraphNode targetHandler = target.backSuccessors.get(k);
                                             String sourceLabel = graph.edgeBetween(sourceHandler, source).label();
                                             String targetLabel = graph.edgeBetween(targetHandler, target).label();
                                             if (sourceLabel == null ? targetLabel != null : !sourceLabel.equals(targetLabel)) {
                                                group = null;
                                                break compare;
                                             }

                                             if (elseBlocks.contains(sourceHandler) && !matched.contains(targetHandler)) {
                                                List handlerPairs = item.pairs;
                                                // When both handler blocks start with opcode 58,
                                                // their first operands are added as an accepted
                                                // pair. This goes into a new list, so other queued
                                                // items keep their own pairs.
                                                if (sourceHandler.data.size() > 0 && targetHandler.data.size() > 0) {
                                                   Insn sourceFirst = sourceHandler.data.get(0);
                                                   Insn targetFirst = targetHandler.data.get(0);
                                                   if (sourceFirst.opcode == 58 && targetFirst.opcode == 58) {
                                                      ArrayList extendedPairs = new ArrayList(handlerPairs);
                                                      extendedPairs.add(new int[]{sourceFirst.operands[0], targetFirst.operands[0]});
                                                      handlerPairs = extendedPairs;
                                                   }
                                                }

                                                work.add(new WorkItem(this, sourceHandler, targetHandler, handlerPairs));
                                             }
                                          }
                                       }

                                       // For flagged sources, target successors that are neither
                                       // matched nor queued, other than graph.exit, become extra
                                       // edges. Keying them by both indices collapses duplicates.
                                       // The third element marks edges from blocks whose trailing
                                       // instructions are trimmed.
                                       if (flagged) {
                                          HashSet<GraphNode> leftover = new HashSet<>(target.successors);
                                          leftover.removeAll(matched);

                                          for(WorkItem queued : work) {
                                             leftover.remove(queued.target);
                                          }

                                          for(GraphNode extra : leftover) {
                                             if (graph.exit != extra) {
                                                String key = target.index + decodeString(3, 4, 3485) + extra.index;
                                                GraphNode[] edge = new GraphNode[3];
                                                edge[0] = target;
                                                edge[1] = extra;
                                                edge[2] = trimLast ? extra : null;
                                                extraEdges.put(key, edge);
                                             }
                                          }
                                       }
                                    }

                                    // One unmatched exit is enough for merged to be false, and the
                                    // code falls through to the slot path.
                                    if (group == null) {
                                       merged = false;
                                       break merge;
                                    }

                                    groups.add(group);
                                 }

                                 // Applying the groups: a group whose representative is its own
                                 // exit target stays untouched. Otherwise the exit target's
                                 // predecessors move to the representative (or graph.exit), and
                                 // the matched blocks are removed.
                                 for(NodeGroup group : groups) {
                                    GraphNode groupStart = group.node;
                                    GraphNode replacement = group.representative;
                                    if (groupStart == replacement) {
                                       continue;
                                    }

                                    if (replacement == null) {
                                       replacement = graph.exit;
                                    }

                                    // These are the handlers shared by the replacement and every
                                    // predecessor of the exit target, computed before any
                                    // rewiring.
                                    Set<GraphNode> sharedHandlers = new HashSet<>(replacement.backSuccessors);

                                    for(GraphNode predecessor : groupStart.predecessors) {
                                       sharedHandlers.retainAll(predecessor.backSuccessors);
                                    }

                                    // These predecessors are kept so that they can be pointed at a
                                    // landing block if one is needed.
                                    HashSet<GraphNode> predecessors = new HashSet<>(groupStart.predecessors);

                                    for(GraphNode predecessor : predecessors) {
                                       predecessor.replaceNeighbor(groupStart, replacement);
                                    }

                                    Set<GraphNode> members = group.members;
                                    Set commonEdges = null;
                                    boolean needsLanding = false;

                                    for(GraphNode member : members) {
                                       if (graph.blocks.containsKey(member.index)) {
                                          if (!member.backSuccessors.containsAll(sharedHandlers)) {
                                             needsLanding = true;
                                          }

                                          HashSet memberEdges = new HashSet();

                                          for(GraphNode handler : member.backSuccessors) {
                                             memberEdges.add(graph.edgeBetween(handler, member));
                                          }

                                          if (commonEdges == null) {
                                             commonEdges = memberEdges;
                                          } else {
                                             commonEdges.retainAll(memberEdges);
                                          }

                                          // Before a non-empty member with one successor is
                                          // removed, predecessors outside the group are sent
                                          // straight to that successor, and the entry moves along
                                          // with them.
                                          if (!member.data.isEmpty() && member.successors.size() == 1) {
                                             GraphNode next = member.successors.get(0);

                                             for(GraphNode predecessor : new ArrayList<GraphNode>(member.predecessors)) {
                                                if (!members.contains(predecessor)) {
                                                   predecessor.replaceNeighbor(member, next);
                                                }
                                             }

                                             if (graph.entry == member) {
                                                graph.entry = next;
                                             }
                                          }

                                          graph.removeBlock(member);
                                       }
                                    }

                                    // When some member lacked a shared handler, an empty landing
                                    // block is inserted. It belongs to every edge group common to
                                    // all members and jumps to the replacement, and the saved
                                    // predecessors are retargeted to it.
                                    if (needsLanding) {
                                       int landingIndex = ++graph.nextIndex;
                                       GraphNode landing = new GraphNode(landingIndex);
                                       graph.blocks.addWithKey(landing, landing.index);

                                       for(EdgeGroup edge : (Set<EdgeGroup>)commonEdges) {
                                          landing.linkIfAbsent(edge.handler);
                                          edge.members.add(landing);
                                       }

                                       landing.successors.add(replacement);
                                       replacement.predecessors.add(landing);

                                       for(GraphNode predecessor : predecessors) {
                                          predecessor.replaceNeighbor(replacement, landing);
                                       }
                                    }
                                 }

                                 // After a merge, flagged blocks lose their trailing instructions
                                 // and are queued in graph.anchors. The else start loses its first
                                 // instruction.
                                 for(Map.Entry<GraphNode, Boolean> entry : flags.entrySet()) {
                                    GraphNode key = entry.getKey();
                                    if (entry.getValue().booleanValue()) {
                                       trimStack(key, 2, planMode);
                                       graph.anchors.add(key);
                                    }
                                 }

                                 trimStack(conditional.elseBranch.getEnclosingBlock().block, 1, planMode);
                              } else {
                                 // Mode 3 clears the whole start block. It is queued in
                                 // graph.anchors only if the plan has a flag entry for it.
                                 trimStack(start, 3, planMode);
                                 if (flags.containsKey(start)) {
                                    graph.anchors.add(start);
                                 }
                              }

                              merged = true;
                           }

                           if (merged) {
                              // A null value records that the branch was merged, so a later visit
                              // sets the conditional's guard to null.
                              this.slotByNode.put(elseBlock.index, null);
                              break applied;
                           }
                        }

                        // Otherwise record the taken branch in a fresh local.
                        int slot = ClassRegistry.context().takeAndIncrement(2);
                        Set<GraphNode> thenBlocks = collectSourceNodes(conditional.root);
                        HashSet<GraphNode> covered = new HashSet<>(thenBlocks);
                        int planMode = plan.mode;
                        Map<GraphNode, Boolean> flags = plan.nodeFlags;
                        // Trimming here matches the merge path: the else start block loses its
                        // leading instruction and every true-flagged block loses its trailing
                        // ones.
                        trimStack(elseBlock, 1, planMode);

                        for(Map.Entry<GraphNode, Boolean> entry : flags.entrySet()) {
                           GraphNode key = entry.getKey();
                           if (entry.getValue().booleanValue()) {
                              trimStack(key, 2, planMode);
                              graph.anchors.add(key);
                           }
                        }

                        // Every edge from a then block to a block outside the covered set, other
                        // than graph.exit, gets a setter block that stores 0 into slot. The setter
                        // inherits the then block's handler groups and is marked covered.
                        for(GraphNode block : thenBlocks) {
                           for(GraphNode successor : block.successors) {
                              if (successor != graph.exit && !covered.contains(successor)) {
                                 InsnList code = new SimpleInsnList();
                                 Insn push = Insn.create(16, false, 1, freeLocal, new int[]{0});
                                 code.put(push, -1);
                                 Insn store = Insn.create(54, false, 1, freeLocal, new int[]{slot});
                                 code.put(store, -1);
                                 int setterIndex = ++graph.nextIndex;
                                 GraphNode setter = new GraphNode(setterIndex);
                                 setter.data = code;
                                 block.replaceNeighbor(successor, setter);
                                 setter.link(successor);
                                 covered.add(setter);
                                 graph.blocks.addWithKey(setter, setter.index);

                                 for(int k = 0; k < block.backSuccessors.size(); ++k) {
                                    GraphNode handler = block.backSuccessors.get(k);
                                    setter.linkIfAbsent(handler);
                                    graph.edgeBetween(handler, block).members.add(setter);
                                 }
                              }
                           }
                        }

                        // Result: the former predecessors of the condition block now run setFalse
                        // (stores 0), then setTrue (stores 1), then the condition block.
                        InsnList trueCode = new SimpleInsnList();
                        Insn truePush = Insn.create(16, false, 1, freeLocal, new int[]{1});
                        trueCode.put(truePush, -1);
                        Insn trueStore = Insn.create(54, false, 1, freeLocal, new int[]{slot});
                        trueCode.put(trueStore, -1);
                        int trueIndex = ++graph.nextIndex;
                        GraphNode setTrue = new GraphNode(trueIndex);
                        setTrue.data = trueCode;
                        redirectNode(graph, conditionBlock, setTrue);
                        InsnList falseCode = new SimpleInsnList();
                        Insn falsePush = Insn.create(16, false, 1, freeLocal, new int[]{0});
                        falseCode.put(falsePush, -1);
                        Insn falseStore = Insn.create(54, false, 1, freeLocal, new int[]{slot});
                        falseCode.put(falseStore, -1);
                        int falseIndex = ++graph.nextIndex;
                        GraphNode setFalse = new GraphNode(falseIndex);
                        setFalse.data = falseCode;
                        redirectNode(graph, setTrue, setFalse);
                        covered.add(setTrue);
                        covered.add(setFalse);

                        // setFalse leaves any handler group whose members are all covered blocks,
                        // meaning then blocks, setters and the two new blocks.
                        for(GraphNode handler : new HashSet<GraphNode>(setFalse.backSuccessors)) {
                           EdgeGroup edge = graph.edgeBetween(handler, setFalse);
                           if (covered.containsAll(edge.members)) {
                              setFalse.unlinkBack(handler);
                              edge.members.remove(setFalse);
                           }
                        }

                        // The stored slot lets the next visit turn the conditional into a simple
                        // one guarded by this slot.
                        this.slotByNode.put(elseBlock.index, slot);
                     }

                     // Cleanup after either path: unreachable blocks are removed, then blocks are
                     // merged and single chains collapsed.
                     FlowTransforms.removeUnreachable(graph);
                     FlowTransforms.mergeAllBlocks(graph);
                     FlowTransforms.mergeSingleChains(graph);
                  }

                  // Reaching here ends the walk: the method returns true and leaves the remaining
                  // pending nodes unvisited.
                  return true;
               }
            }
         }

         pending.addAll(node.children);
      }

      // False means the whole tree was walked without reaching the return above.
      return false;
   }

   public ExpressionFolder(MethodDescriptor methodContext, Context2 descriptors) {
      this.methodContext = methodContext;
      this.descriptors = descriptors;
   }

   /**
    * Builds end - start characters, each being xorKeys[start + i] XOR key. Indices must stay
    * within the four-entry table, or the array access throws.
    */
   private static String decodeString(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(xorKeys[start + i] ^ key);
      }

      return new String(chars);
   }

   /**
    * The outcome of matching one exit target: node is that target, members are the blocks it
    * matched, and a null representative stands for graph.exit.
    */
   public static final class NodeGroup {
      public final GraphNode node;
      public final Set<GraphNode> members;
      public final GraphNode representative;

      public NodeGroup(GraphNode node, Set members, GraphNode representative) {
         this.node = node;
         this.members = members;
         this.representative = representative;
      }
   }

   /**
    * Result of the flow scan. Mode ranges from 0 to 3 and sets the trim counts. nodeFlags maps
    * blocks to true when their trailing instructions must be removed.
    */
   public static final class StackPlan {
      public final int mode;
      public final Map<GraphNode, Boolean> nodeFlags;

      public StackPlan(int mode, Map nodeFlags) {
         this.mode = mode;
         this.nodeFlags = nodeFlags;
      }
   }
}
