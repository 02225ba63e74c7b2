/*
 * Finds label segments in an ordered node list and patches set nodes whose label never appears in
 * the list. findSegment scans forward from an index for a run of nodes carrying a label and
 * accepts the run only if it equals the nodes reachable from the start node inside that label's
 * block. insertCopies splices a wrapper node onto the first successor edge of qualifying set
 * nodes, then re-sorts and relinks the list. SegmentPair groups two labels with their segments.
 */
package rewrite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import analysis.PrioritizedItem;
import app.codec.PairValueMap;
import app.expr3.SetTerm;
import app.expr3.WrapperTerm;
import app.tree7.GraphNode;

public class SegmentUtil {
   private static short[] encoded = new short[]{4254, 4246, 4235, 4239, 4226, 4315, 4239, 4233, 4226};

   /**
    * Returns null when the collected run differs from the reachable block or is empty. Otherwise
    * it returns the first node, the last node of the run, the start index and the end index.
    */
   public static PairValueMap findSegment(List<GraphNode> nodes, int index, GraphNode first, PrioritizedItem item, boolean include) {
      HashSet actual = new HashSet();
      // When include is false, scanning starts at index itself, so first is only in the run if the
      // node there carries the label.
      int i = index;
      if (include) {
         actual.add(first);
         i = index + 1;
      }

      int size = nodes.size();

      // collect the run of nodes carrying the label
      while(i < size) {
         GraphNode node = (GraphNode)nodes.get(i);
         if (!node.labels.contains(item)) {
            break;
         }

         actual.add(node);
         ++i;
      }

      Set expected = NodeListUtils.reachableInBlock(first, item);
      if (!expected.equals(actual)) {
         return null;
      }

      // The loop stops one past the last labelled node, so the index steps back to it. For
      // example, with index 2, include true and nodes 3 and 4 labelled but not 5, i ends at 5 and
      // the result spans 2 to 4.
      --i;
      return expected.isEmpty() ? null : new PairValueMap(first, (GraphNode)nodes.get(i), index, i);
   }

   /**
    * A set node whose first successor lacks the set's label, and whose label no node in the list
    * carries, gets a copy node inserted on that edge.
    */
   public static void insertCopies(List<GraphNode> nodes) {
      ArrayList setnodes = new ArrayList();
      Iterator nodeIterator = nodes.iterator();

      while(nodeIterator.hasNext()) {
         GraphNode node = (GraphNode)nodeIterator.next();
         boolean wanted = true;
         if (wanted == SetTerm.class.isInstance(node.content)) {
            setnodes.add(node);
         }
      }

      // The map is built lazily, at most once, and only when some set node's first successor lacks
      // the set's label.
      HashMap itemMap = null;
      boolean modified = false;
      Iterator setIterator = setnodes.iterator();

      while(setIterator.hasNext()) {
         GraphNode node = (GraphNode)setIterator.next();
         SetTerm set = (SetTerm)node.content;
         PrioritizedItem item = set.table.scope;
         GraphNode parent = node.successors.get(0);
         if (!parent.labels.contains(item)) {
            if (itemMap == null) {
               // first node seen for every label
               itemMap = new HashMap();
               Iterator subIterator = nodes.iterator();

               while(subIterator.hasNext()) {
                  GraphNode sub = (GraphNode)subIterator.next();
                  Iterator labelIterator = sub.labels.iterator();

                  while(labelIterator.hasNext()) {
                     PrioritizedItem k = (PrioritizedItem)labelIterator.next();
                     if (!itemMap.containsKey(k)) {
                        itemMap.put(k, sub);
                     }
                  }
               }
            }

            // A copy is made only when no node in the list carries the label at all.
            if (!itemMap.containsKey(item)) {
               WrapperTerm copyvalue = new WrapperTerm(decode(0, 9, 4347));
               // The copy takes over the edge to the parent (node -> copy -> parent) and carries
               // the missing label.
               GraphNode copy = new GraphNode(node.labels, copyvalue, node.info.insertAfter());
               copy.labels.add(item);
               copy.addPredecessor(node);
               copy.successors.add(parent);
               parent.swapPredecessor(node, copy);
               node.swapSuccessor(parent, copy);
               modified = true;
            }
         }
      }

      // Sorting and relinking run only after at least one copy was spliced in, so an unchanged
      // list keeps its order.
      if (modified) {
         NodeListUtils.sortAndLink(nodes);
      }

   }

   // XOR-decodes a slice of the encoded string table
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(key ^ encoded[start + i]);
      }

      return new String(chars);
   }

   public static class SegmentPair {
      public PrioritizedItem first;
      public PrioritizedItem second;
      public PairValueMap firstSegment;
      public PairValueMap secondSegment;

      public SegmentPair(PrioritizedItem first, PrioritizedItem second, PairValueMap firstSegment, PairValueMap secondSegment, SetFactory factory) {
         this.first = first;
         this.second = second;
         this.firstSegment = firstSegment;
         this.secondSegment = secondSegment;
      }
   }
}
