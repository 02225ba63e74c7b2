/*
 * Node filter whose filter method runs one of four jobs, chosen by the kind that each constructor
 * fixes, with first and second holding that job's inputs. Kind 0 runs every decoder in a map over
 * the node and records which ones changed it. Kind 1 hands the node and its descendants selected
 * by StreamFilter.TYPE_12 to a Callback. Kind 2 maps values to receivers for element accesses on
 * one field. Kind 3 rewrites literals and char constants from two lookup maps. Every branch
 * returns 0.
 */
package app.remap;

import callback.Callback;

import java.util.List;
import java.util.Map;
import java.util.Set;

import graph.Context2;
import graph.IntPair;
import app.expr2.ArrayAccessSig;
import app.expr2.BaseNode;
import app.expr2.Block;
import app.expr2.ConstantNode;
import app.expr2.FieldRef;
import app.expr2.Literal;
import app.expr2.MethodSig;
import app.transfer.StreamFilter;
import app.pelvivik.MethodEntry;
import descriptor3.TypeDescriptor;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import flowgraph.FlowGraph;

public final class NodeVisitor implements FlowGraph.EdgeFilter {
   /**
    * 0, 1 and 2 pick their own cases and any other value takes the default; the four constructors
    * set 0 to 3.
    */
   public final int kind;
   public final Object first;
   public final Object second;

   @Override
   public final int filter(BaseNode node) {
      switch(this.kind) {
         case 0: {
            // first maps each TypeIndex to its ClassContext. Every decoder is tried on the same
            // node, and its key goes into matched whenever replaceDecodedInTree reports a change.
            Map decoders = (Map)this.first;
            Set matched = (Set)this.second;

            for(Map.Entry entry : (Set<Map.Entry>)decoders.entrySet()) {
               if(StringDecryptor.replaceDecodedInTree(node, (TypeIndex)entry.getKey(), (ClassContext)entry.getValue())) {
                  matched.add(entry.getKey());
               }
            }

            return 0;
         }
         case 1: {
            MethodEntry method = (MethodEntry)this.first;
            Context2 context = (Context2)this.second;
            // The node itself is appended so it is filtered together with its descendants.
            List<BaseNode> nodes = node.collectDescendants(true);
            nodes.add(node);
            nodes.stream().filter(StreamFilter.TYPE_12).forEach(new Callback(method, context));
            return 0;
         }
         case 2: {
            FieldRef field = (FieldRef)this.second;
            Map values = (Map)this.first;
            if(node instanceof MethodSig) {
               MethodSig sig = (MethodSig)node;
               BaseNode left = sig.left;
               if(left.nodeType == 1) {
                  ArrayAccessSig access = (ArrayAccessSig)left;
                  // Only a MethodSig whose left side is an element access (nodeType 1) on this
                  // field counts; its right side is mapped to the receiver of the index Block, and
                  // a later equal right side replaces the earlier entry.
                  if(access.array.equals(field)) {
                     values.put(sig.right, ((Block)access.index).receiver);
                  }
               }
            }

            return 0;
         }
         default: {
            Map literals = (Map)this.first;
            Map types = (Map)this.second;
            List<BaseNode> nodes = node.collectDescendants(true);
            nodes.add(node);

            for(BaseNode child : nodes) {
               int level = child.nodeType;
               // For a Literal, a hit in literals, keyed by an IntPair of the literal, sets its
               // kind to the mapped value and resets index to 0.
               if(level == 12) {
                  Literal literal = (Literal)child;
                  Integer value = (Integer)literals.get(new IntPair(literal));
                  if(value != null) {
                     literal.kind = value;
                     literal.index = 0;
                  }
                  continue;
               }

               // Constants (nodeType 3) are looked up by their flags paired with -1; only a mapped
               // CHAR type is applied, so any other mapped type leaves the constant as it is.
               if(level == 3) {
                  TypeDescriptor type = (TypeDescriptor)types.get(new IntPair(child.flags, -1));
                  if(type != null && type.equals(TypeDescriptor.CHAR)) {
                     ((ConstantNode)child).type = type;
                  }
               }
            }

            return 0;
         }
      }
   }

   /**
    * Kind 3: a literal map, then a type map.
    */
   public NodeVisitor(Map first, Map second) {
      this.kind = 3;
      this.first = first;
      this.second = second;
   }

   /**
    * Kind 0: the decoders map and the set that collects their matched keys.
    */
   public NodeVisitor(Map first, Set second) {
      this.kind = 0;
      this.first = first;
      this.second = second;
   }

   /**
    * Kind 2: the field to match and the map that receives the right-side values.
    */
   public NodeVisitor(FieldRef second, Map first) {
      this.kind = 2;
      this.second = second;
      this.first = first;
   }

   /**
    * Kind 1: the method and context handed to each Callback.
    */
   public NodeVisitor(MethodEntry first, Context2 second) {
      this.kind = 1;
      this.first = first;
      this.second = second;
   }
}
