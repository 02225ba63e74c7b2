/*
 * Rewrites a conditional node into a LoopBlock when one of its branches wraps a call typed as
 * objectType and its condition tests a given field. inlineCallsToBlock walks the node tree
 * bottom-up and looks at each OptionalNode child. It uses findWrappedBlock to find the call in the
 * body or the alternative, then removeCondition and matchesCall to strip the field test from a
 * copy of the condition. What remains of the condition, plus the call's first argument, feeds the
 * replacement, which mergeInto swaps in for the optional. After each swap the scan of children
 * starts again, because the child list has changed.
 */
package app.remap;

import decompile.fold.Edge;
import decompile.fold.ExpressionSimplifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.codegen.BlockNode;
import app.codegen.LoopBlock;
import app.codegen.Node;
import app.codegen.OptionalNode;
import app.expr2.BaseNode;
import app.expr2.Block;
import app.expr2.FieldRef;
import app.expr2.IndexedNode;
import app.expr2.InvokeExpr;
import app.expr2.ListSig;
import app.expr2.Lookup;
import app.sets.Utils;
import app.text.GraphNode;
import descriptor3.TypeDescriptor;

public final class CallInliner {
   /**
    * Character table read only by decode; the static initializer turns all 24 entries, with one
    * key, into the objectType name.
    */
   private static short[] encoded = new short[]{(short)4058, (short)4049, (short)4038, (short)4049, (short)3999, (short)4060, (short)4049, (short)4062, (short)4055, (short)3999, (short)4081, (short)4035, (short)4035, (short)4053, (short)4034, (short)4036, (short)4057, (short)4063, (short)4062, (short)4085, (short)4034, (short)4034, (short)4063, (short)4034};
   /**
    * Declared type that findWrappedBlock requires of the InvokeExpr it unwraps; set once when the
    * class loads.
    */
   public static final TypeDescriptor objectType;

   // Removes the operand matching the field from an and/or chain.
   // Returns the remaining node (null when nothing is left) and whether a match was found.
   public static Object[] removeCondition(BaseNode node, String owner, String memberKey, boolean negated) {
      // Only a Lookup (nodeType 6) can hold the chain; any other node reaches the final return and
      // comes back unchanged with FALSE.
      if(node.nodeType == 6) {
         // The chain operator searched is 49 when not negated and 48 when negated.
         int opcode = !negated?49:48;
         Lookup lookup = (Lookup)node;
         if(lookup.op == opcode) {
            for(int i = 0; i < 2; ++i) {
               // A direct match drops that operand and returns its sibling in place of the whole
               // lookup, so for X op F the result is X.
               if(matchesCall(lookup.operands.get(i), owner, memberKey, negated)) {
                  return new Object[]{lookup.operands.get(1 - i), Boolean.TRUE};
               }
            }

            // Without a direct match, each operand is searched recursively. The first operand that
            // matches is patched in place, only when the returned node differs, and the same
            // lookup is returned, so at most one test is removed per call.
            for(int i = 0; i < 2; ++i) {
               BaseNode operand = lookup.operands.get(i);
               Object[] result = removeCondition(operand, owner, memberKey, negated);
               if((Boolean)result[1]) {
                  if(operand != result[0]) {
                     lookup.operands.set(i, (BaseNode)result[0]);
                  }

                  return new Object[]{lookup, Boolean.TRUE};
               }
            }
         } else if(matchesCall(lookup, owner, memberKey, negated)) {
            return new Object[]{null, Boolean.TRUE};
         }
      }

      return new Object[]{node, Boolean.FALSE};
   }

   /**
    * Returns the call body only for one exact shape: a single input that is an IndexedNode at
    * position 1, whose operand is an InvokeExpr declared as objectType with a non-null body. A
    * null node, null inputs or any other shape give null.
    */
   public static Block findWrappedBlock(Node node) {
      if(node != null && node.inputs != null && node.inputs.size() == 1) {
         BaseNode input = node.inputs.get(0);
         if(input.nodeType == 4) {
            IndexedNode indexed = (IndexedNode)input;
            if(indexed.position == 1) {
               BaseNode child = indexed.operand;
               if(child.nodeType == 10) {
                  InvokeExpr invoke = (InvokeExpr)child;
                  if(objectType.equals(invoke.declaredType) && invoke.body != null) {
                     return invoke.body;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * When negated, the node must be an op-12 Lookup whose first operand is a FieldRef; otherwise
    * the node must be the FieldRef itself. The field matches when its owner equals owner and
    * Utils.concat of its name and type name equals memberKey.
    */
   public static boolean matchesCall(BaseNode node, String owner, String memberKey, boolean negated) {
      if(negated) {
         if(node.nodeType == 6) {
            Lookup lookup = (Lookup)node;
            if(lookup.op == 12 && lookup.operands.get(0).nodeType == 5) {
               FieldRef field = (FieldRef)lookup.operands.get(0);
               return owner.equals(field.owner) && memberKey.equals(Utils.concat(field.name, field.nameType.name));
            }
         }
      } else if(node.nodeType == 5) {
         FieldRef field = (FieldRef)node;
         return owner.equals(field.owner) && memberKey.equals(Utils.concat(field.name, field.nameType.name));
      }

      return false;
   }

   /**
    * Returns true if any replacement happened anywhere in this subtree; children are handled
    * first, so nested optionals are rewritten before their parent is scanned.
    */
   public static boolean inlineCallsToBlock(Node node, String owner, String memberKey) {
      Iterator<Node> iterator = node.children.iterator();
      boolean changed = false;

      while(iterator.hasNext()) {
         changed |= inlineCallsToBlock(iterator.next(), owner, memberKey);
      }

      boolean repeat = true;

      // Each pass replaces at most one optional and then breaks, since mergeInto changes
      // node.children under the iterator. The loop ends after a pass that finds nothing to
      // replace.
      while(repeat) {
         repeat = false;
         Iterator<Node> childIterator = node.children.iterator();

         while(childIterator.hasNext()) {
            Node child = childIterator.next();
            // Kind 2 marks an OptionalNode; all other children are skipped.
            if(child.kind != 2) {
               continue;
            }

            OptionalNode optional = (OptionalNode)child;
            // The body is checked before the alternative. inBody records which branch holds the
            // call and is also passed as negated to removeCondition, so a call in the body expects
            // the op-12 form of the field test.
            Block block = findWrappedBlock(optional.body);
            boolean inBody;
            if(block != null) {
               inBody = true;
            } else {
               block = findWrappedBlock(optional.alternative);
               if(block == null) {
                  continue;
               }

               inBody = false;
            }

            // A copy is stripped, so the live condition is left unchanged when no test matches.
            Object[] result = removeCondition(optional.getOwnChild().condition.copy(), owner, memberKey, inBody);
            if(!(Boolean)result[1]) {
               continue;
            }

            ArrayList<BaseNode> values = new ArrayList<>();
            BaseNode condition = null;
            BaseNode simplified;
            // For a call in the body, the leftover condition is wrapped in an op-12 lookup and
            // passed to unwrapNegation; if nothing is left, condition stays null. For a call in
            // the alternative, the leftover is used as it is.
            if(inBody) {
               if(result[0] != null) {
                  condition = new Lookup(12, (BaseNode)result[0], block.ids);
                  simplified = ExpressionSimplifier.unwrapNegation(condition);
               } else {
                  simplified = condition;
               }
            } else {
               condition = (BaseNode)result[0];
               simplified = condition;
            }

            // Falls back to the unwrapped condition when unwrapNegation returns null.
            if(simplified == null) {
               simplified = condition;
            }

            // The list holds the condition first, which may be null, then the call's first
            // argument if the call has one.
            values.add(simplified);
            if(!block.arguments.isEmpty()) {
               values.add(block.arguments.get(0));
            }

            ListSig list = new ListSig(values);
            // Each new LoopBlock takes a fresh number from the registry context counter.
            Node replacement = new LoopBlock(new GraphNode(ClassRegistry.context().takeAndIncrement(0)));
            replacement.inputs = Arrays.asList(new BaseNode[]{list});
            Node parent = ((Node)optional).root;
            // A bare LoopBlock replaces the optional only when mode is not 1 and the parent has no
            // inputs. Otherwise a BlockNode sequence is built: the parent if it has inputs, then
            // the LoopBlock, then, for mode 1, the branch that did not hold the call.
            if(optional.mode == 1 || parent.inputs != null && !parent.inputs.isEmpty()) {
               // The optional's start and end edges are detached before the parent is placed in
               // the sequence.
               parent.disconnect(optional.startRef);
               parent.disconnect(optional.endRef);
               ArrayList<Node> sequence = new ArrayList<>();
               List<BaseNode> parentInputs = parent.inputs;
               if(parentInputs != null && !parentInputs.isEmpty()) {
                  sequence.add(parent);
               }

               sequence.add(replacement);
               if(optional.mode == 1) {
                  sequence.add(inBody?optional.alternative:optional.body);
               }

               replacement = new BlockNode(sequence);
               replacement.adoptChildren();
               int index = 0;

               // Chain each child to the next one
               while(index < replacement.children.size() - 1) {
                  // ++index both advances the loop and picks the target, so three children get
                  // edges from 0 to 1 and from 1 to 2.
                  replacement.children.get(index).linkEdge(new Edge(1, replacement.children.get(index), replacement.children.get(++index)));
               }

               // If the branch without the call has a first out edge that targets the optional
               // itself, the sequence adopts that edge, so it now leaves the replacement.
               if(optional.mode == 1 || !inBody) {
                  List<Edge> outEdges = (inBody?optional.alternative:optional.body).getOutEdges();
                  if(!outEdges.isEmpty()) {
                     Edge edge = outEdges.get(0);
                     if(edge.target == optional) {
                        replacement.adoptEdge(edge);
                     }
                  }
               }
            }

            // The replacement takes over the optional's outputs before mergeInto swaps it in;
            // setting repeat then restarts the child scan.
            replacement.outputs.addAll(optional.outputs);
            node.mergeInto(optional, replacement);
            repeat = true;
            break;
         }

         changed |= repeat;
      }

      return changed;
   }

   // XOR-decodes a slice of the encoded table
   private static String decode(int start, int end, int key) {
      // Produces end minus start chars, each being one table entry XORed with key and cast to
      // char.
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encoded[start + i] ^ key);
      }

      return new String(chars);
   }

   static {
      // Runs once at class load, so objectType is set before any method can read it.
      objectType = new TypeDescriptor(8, 0, decode(0, 24, 4016));
   }
}
