/*
 * Collapses a set node into blocks and target entries. tryCollapse first checks the set's
 * SelectTerm predecessors for a column bound to the set's scope and recursively collapses nested
 * sets. It then walks labeled nodes from the set's first predecessor to find a boundary. Each
 * boundary node and each further select branch must map onto a valid NodeBlock or a target node.
 * Blocks are gathered in out, other matches go into target, and filterAndAdd is the shared step
 * that moves anchored set nodes into target.
 */
package app.graph2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import analysis.Checks;
import analysis.PrioritizedItem;
import app.expr3.ListTerm;
import app.expr3.SelectTerm;
import app.expr3.SetTerm;
import app.expr3.UnaryNode;
import app.functional.BiConsumer;
import app.model.ClassNode;
import app.tree7.GraphNode;
import app.worklist.Sink;
import app.worklist.Worklist;
import resolver.AcceptAllFilter;
import resolver.DependencyNode.Edge;
import util.collect.LoadingMap;

public class GraphUtil {
  private static short[] encodedChars = {(short) 2555, (short) 2544,
      (short) 2535, (short) 2544, (short) 2495, (short) 2557, (short) 2544,
      (short) 2559, (short) 2550, (short) 2495, (short) 2501, (short) 2553,
      (short) 2531, (short) 2558, (short) 2534, (short) 2544, (short) 2547,
      (short) 2557, (short) 2548};

  /**
   * Returns end - start chars, each being the table entry at start + i XORed with key. Callers
   * must keep end within the table length.
   */
  private static String decodeChars(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[start + i] ^ key);
    }
    return new String(result);
  }

  /**
   * Moves every SetTerm node whose predecessors include target.anchor into target, keeping the
   * rest in their previous order. The collection is cleared and refilled in place. For example,
   * boundary {A, S}, with S a SetTerm under the anchor, becomes {A} once S has gone to target.
   */
  public static void filterAndAdd(Collection<GraphNode> nodes, ExtractionTarget target) {
    Set<GraphNode> result = new LinkedHashSet<GraphNode>();
    for (GraphNode node : nodes) {
      if (node.content instanceof SetTerm && node.predecessors.contains(target.anchor)) {
        target.add(node);
      } else {
        result.add(node);
      }
    }
    nodes.clear();
    nodes.addAll(result);
  }

  /**
   * Returns false unless node is a SetTerm with a SelectTerm predecessor whose column for the
   * set's scope has the fixed name. Beyond that, it returns true only when every boundary node and
   * every extra predecessor resolves; otherwise it returns whether any nested collapse succeeded.
   * Additions to out and target made before an early return are kept.
   */
  public static boolean tryCollapse(GraphNode node, ExtractionTarget target, NodeOrder order, Set<NodeBlock> out) {
    if (!(node.content instanceof SetTerm)) return false;

    SetTerm setTerm = (SetTerm) node.content;
    // Column edges are compared with this scope by reference, and the boundary walk below follows
    // the nodes labeled with it.
    final PrioritizedItem key = setTerm.table.scope;

    Collection<GraphNode> preds = node.predecessors;
    ArrayList<GraphNode> filtered = new ArrayList<GraphNode>();
    for (Iterator<GraphNode> it = preds.iterator(); it.hasNext(); ) {
      GraphNode pred = it.next();
      if (SelectTerm.class.isInstance(pred.content)) {
        filtered.add(pred);
      }
    }

    final Set<GraphNode> collapsed = new LinkedHashSet<GraphNode>();
    Set<GraphNode> selectters = new LinkedHashSet<GraphNode>();

    for (Iterator<GraphNode> it = filtered.iterator(); it.hasNext(); ) {
      GraphNode selNode = it.next();
      SelectTerm selectTerm = (SelectTerm) selNode.content;
      for (Iterator<Edge> it2 = selectTerm.columns.iterator(); it2.hasNext(); ) {
        Edge edge = (Edge) it2.next();
        // For a column bound to this scope, the fixed name marks the select as collapsible. Any
        // other name records the select's first predecessor for nested collapse, but only if its
        // content class is exactly SetTerm; get(0) assumes the select has a predecessor.
        if (edge.outer.scope == key) {
          String name = edge.node.qualifiedName;
          if (decodeChars(0, 19, 2449).equals(name)) {
            collapsed.add(selNode);
          } else {
            GraphNode parent = selNode.predecessors.get(0);
            if (parent.content.getClass() == SetTerm.class) {
              selectters.add(parent);
            }
          }
        }
      }
    }

    if (collapsed.isEmpty()) return false;

    boolean collapsedAny = false;
    // Nested sets are collapsed first. Their results only feed collapsedAny, which is the value
    // every early exit below returns.
    for (Iterator<GraphNode> it = selectters.iterator(); it.hasNext(); ) {
      GraphNode setNode = it.next();
      boolean ok = tryCollapse(setNode, target, order, out);
      collapsedAny |= ok;
    }

    final Set<GraphNode> boundary = new LinkedHashSet<GraphNode>();
    // Each pass walks from the set's first predecessor over nodes carrying key, following
    // predecessors and a labeled next link. An unlabeled node ends its branch and becomes a
    // boundary node; a ListTerm is replaced by its first predecessor. The second pass runs only if
    // the first found nothing, and it also records labeled nodes whose extraLabels hold key.
    for (int i = 0; i < 2; i++) {
      // A fixed copy of i is needed because the anonymous visitor can only capture effectively
      // final locals.
      final int pass = i;
      Worklist<Void> wl1 = new Worklist(node.predecessors.get(0), new BiConsumer() {
            @Override
            public void accept(Object item, Object out) {
              GraphNode graph = (GraphNode) item;
              Sink wl = (Sink) out;
              boolean contains = graph.labels.contains(key);
              if (contains) {
                Set<PrioritizedItem> extra = graph.extraLabels;
                if (extra != null && extra.contains(key) && pass == 1) {
                  boundary.add(graph);
                }
                wl.addAll(graph.predecessors);
                GraphNode next = graph.next;
                if (next != null && next.labels.contains(key)) {
                  wl.add(next);
                }
              } else {
                if (graph.content instanceof ListTerm) {
                  graph = graph.predecessors.get(0);
                }
                boundary.add(graph);
              }
            }
          });
      wl1.traverse();
      if (!boundary.isEmpty()) break;
    }

    // Boundary SetTerms under the anchor go into target and are dropped before the checks below.
    filterAndAdd(boundary, target);

    Set<PrioritizedItem> imported = target.labels;
    Set<GraphNode> nodes = target.nodes;

    // Each remaining boundary node must resolve in one of three ways, or the method returns
    // collapsedAny. Either its block is valid and goes to out, or exactly one of its labels is in
    // target.labels and maps to a known node. Failing both, its content must not be accept-all
    // compatible, and every predecessor must already be in target.nodes or resolve by the
    // single-label rule.
    for (Iterator<GraphNode> it3 = boundary.iterator(); it3.hasNext(); ) {
      GraphNode n = it3.next();
      NodeBlock keyset = order.blockOf(n);
      if (keyset.valid) {
        out.add(keyset);
        continue;
      }

      Set active = (Checks.intersection(imported, n.labels));
      // A null intersection, or zero or several shared labels, falls through to the predecessor
      // check.
      if (active != null && active.size() == 1) {
        GraphNode graph = target.nodesByLabel.get(active.iterator().next());
        if (graph != null) {
          target.add(graph);
          continue;
        }
      }

      boolean canPropagate = !n.content.isCompatible(AcceptAllFilter.ACCEPT_ALL);
      // Predecessors already in target.nodes are added only after all predecessors pass.
      // Single-label matches are added as soon as they are found, even if a later predecessor
      // fails.
      Set<GraphNode> removed = new LinkedHashSet<GraphNode>();
      boolean handled = false;
      if (canPropagate) {
        handled = true;
        for (Iterator<GraphNode> it4 = n.predecessors.iterator(); it4.hasNext(); ) {
          GraphNode pred = it4.next();
          if (nodes.contains(pred)) {
            removed.add(pred);
            continue;
          }
          Set pset = (Checks.intersection(imported, pred.labels));
          if (pset != null && pset.size() == 1) {
            GraphNode graph = target.nodesByLabel.get(pset.iterator().next());
            if (graph != null) {
              target.add(graph);
              continue;
            }
          }
          handled = false;
          break;
        }
      }

      if (handled) {
        for (Iterator<GraphNode> it5 = removed.iterator(); it5.hasNext(); ) {
          GraphNode graph = it5.next();
          target.add(graph);
        }
        continue;
      }

      return collapsedAny;
    }

    List<GraphNode> pred = node.predecessors;
    // Every predecessor from index 1 on must be a SelectTerm with exactly one predecessor. Index 0
    // is not checked here.
    for (int p = 1, size = pred.size(); p < size; p++) {
      GraphNode n = pred.get(p);
      if (!(n.content instanceof SelectTerm) || n.predecessors.size() != 1) {
        return collapsedAny;
      }

      // label is the select's extra item. The CollectVisitor walk from the select's only
      // predecessor puts labeled leaves into subset and unlabeled nodes into collector, and
      // records children in parents.
      PrioritizedItem label = ((SelectTerm) n.content).extra;
      GraphNode bot = n.predecessors.get(0);
      ArrayList<GraphNode> visited = new ArrayList<GraphNode>();
      Set<GraphNode> collector = new LinkedHashSet<GraphNode>();
      Set<GraphNode> subset = new LinkedHashSet<GraphNode>();
      LoadingMap parents = Checks.newLoadingMap(new SetFactory());
      (new Worklist(bot, new CollectVisitor(label, visited, parents, subset, collector))).traverse();

      // Each unlabeled node adds to subset the labeled nodes that list it as a predecessor.
      for (Iterator<GraphNode> it6 = collector.iterator(); it6.hasNext(); ) {
        GraphNode graph = it6.next();
        subset.addAll((Collection) parents.get(graph));
      }

      GraphNode extractTop = order.state.top;
      // Without a top node in the order's state there is nothing to match candidates against, so
      // the method stops.
      if (extractTop == null) {
        return collapsedAny;
      }

      ClassNode topType = extractTop.content;
      ArrayList<GraphNode> topNodes = new ArrayList<GraphNode>();
      for (Iterator<GraphNode> it7 = visited.iterator(); it7.hasNext(); ) {
        GraphNode graph = it7.next();
        // Only an exact runtime class match with the top's content counts. The valid blocks of
        // those nodes then index every node they contain in lookup.
        if (graph.content.getClass() == topType.getClass()) {
          topNodes.add(graph);
        }
      }

      ArrayList<NodeBlock> blocks = new ArrayList<NodeBlock>();
      for (Iterator<GraphNode> it8 = topNodes.iterator(); it8.hasNext(); ) {
        GraphNode graph = it8.next();
        NodeBlock keyset = order.blockOf(graph);
        if (!!keyset.valid) {
          blocks.add(keyset);
        }
      }

      LinkedHashMap<GraphNode, NodeBlock> lookup = new LinkedHashMap<GraphNode, NodeBlock>();
      for (Iterator<NodeBlock> it9 = blocks.iterator(); it9.hasNext(); ) {
        NodeBlock keyset = it9.next();
        for (Iterator<GraphNode> it10 = keyset.nodes.iterator(); it10.hasNext(); ) {
          GraphNode graph = it10.next();
          lookup.put(graph, keyset);
        }
      }

      ArrayList<GraphNode> setCandidates = new ArrayList<GraphNode>();
      for (Iterator<GraphNode> it11 = visited.iterator(); it11.hasNext(); ) {
        GraphNode graph = it11.next();
        boolean isSet = SetTerm.class.isInstance(graph.content);
        if (isSet) {
          setCandidates.add(graph);
        }
      }
      // SetTerms among the visited nodes that sit under the anchor move into target; the list is
      // not read afterwards.
      filterAndAdd(setCandidates, target);

      // With a base, each subset node not itself in a block needs every successor to be in a
      // block, and those blocks go to out. Without a base, each subset node must itself be in a
      // block. In both modes a UnaryNode skips misses, and any other miss returns collapsedAny.
      boolean resolved = (order.state.base != null);
      if (resolved) {
        for (Iterator<GraphNode> it12 = subset.iterator(); it12.hasNext(); ) {
          GraphNode graph = it12.next();
          NodeBlock block = lookup.get(graph);
          if (block != null) continue;

          for (Iterator<GraphNode> it13 = graph.successors.iterator(); it13.hasNext(); ) {
            GraphNode succ = it13.next();
            block = lookup.get(succ);
            if (block == null) {
              if (graph.content instanceof UnaryNode) continue;
              return collapsedAny;
            }
            out.add(block);
          }
        }
      } else {
        for (Iterator<GraphNode> it14 = subset.iterator(); it14.hasNext(); ) {
          GraphNode graph = it14.next();
          NodeBlock block = lookup.get(graph);
          if (block == null) {
            if (graph.content instanceof UnaryNode) continue;
            return collapsedAny;
          }
          out.add(block);
        }
      }
    }

    // Reached only when every boundary node and every extra select branch resolved.
    collapsedAny = true;
    return collapsedAny;
  }
}
