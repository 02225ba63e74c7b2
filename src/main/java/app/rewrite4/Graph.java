/*
 * Acts as a visitor over a method body: each non-empty SequenceNode2 it meets becomes a Block, in
 * visit order, with a SEQUENTIAL link to its first statement. Passes then run through applyPass
 * over each Block in turn and may call replaceNode to splice statements in. DefCollector and
 * MemberSet are separate walkers that gather the declarations of each list and the single reader
 * of each local.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.ast2.DeclNode;
import app.ast2.SequenceNode2;
import app.config.DirectiveSet;
import app.expr.RefNode;
import app.functional.Function2;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ExecutionContext;
import app.matching.Visitor;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.tree7.FlowNode;
import codec.BaseVisitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The statement lists of a method body, gathered for the declaration passes. Each list is a Block
 * with the ways into it (Links: the list's first statement, and the statements a pass puts ahead
 * of it); a pass is a Function2 over a Block that answers whether it rewrote it.
 */
public class Graph implements Visitor {
  public enum LinkKind { SEQUENTIAL, DIRECT }

  public class Link {
    public final LinkKind kind;
    public final FlowNode node;

    public Link(LinkKind kind, FlowNode node) {
      this.kind = kind;
      this.node = node;
    }
  }

  public static class Block {
    public final SequenceNode2 list;
    /**
     * The same list object as list.items, so edits made through either are seen by both.
     */
    public final List<FlowNode> nodes;
    public final LinkedList<Graph.Link> links = new LinkedList<>();
    /** Expressions a pass must leave where they are. */
    public final Set<ClassType> exclusions = new HashSet<>();

    public Block(SequenceNode2 list) {
      this.list = list;
      this.nodes = list.items;
    }
  }

  public final DirectiveSet hints;
  public final ExecutionContext context;
  public final List<Block> blocks = new ArrayList<>();
  /** Set once a non-empty statement list was found, so the passes have something to work on. */
  public boolean rewritable;

  public Graph(DirectiveSet hints, ExecutionContext context) {
    this.hints = hints;
    this.context = context;
  }

  @Override
  public Node visit(Node node, NodeStack stack) {
    node.restoreContext(this, stack);
    // Empty lists are skipped, which keeps get(0) below from failing and means every Block holds
    // at least one statement.
    if (node instanceof SequenceNode2 && !((SequenceNode2) node).items.isEmpty()) {
      Block block = new Block((SequenceNode2) node);
      block.links.add(new Link(LinkKind.SEQUENTIAL, block.nodes.get(0)));
      blocks.add(block);
      rewritable = true;
    }
    return node;
  }

  /** Runs the pass over every block; true when it rewrote at least one. */
  public boolean applyPass(FlowNode root, Function2 pass) {
    boolean changed = false;
    // A copy is iterated, so a pass that adds Blocks does not break the loop; Blocks added during
    // the run are left for the next call. A null or non-Boolean answer counts as no change.
    for (Block block : new ArrayList<>(blocks)) {
      if (Boolean.TRUE.equals(pass.apply(block))) {
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Puts the new statement in the old one's place in its list: it takes over the old one's
   * incoming edges and leads on to the old statement, which follows it. The statements that DIRECT
   * links put ahead of the block go before it.
   */
  public void replaceNode(FlowNode old, FlowNode replacement) {
    for (Block block : blocks) {
      int index = block.list.items.indexOf(old);
      if (index < 0) {
        continue;
      }
      FlowNode.moveChildrenTo(old, replacement);
      replacement.successors.add(old);
      old.predecessors.add(replacement);
      // Inserting at old's index shifts old one place right: [a, old, c] becomes [a, replacement,
      // old, c].
      block.list.items.add(index, replacement);
      for (Link link : block.links) {
        // Each DIRECT link node not yet in the list goes in at the index, which then advances, so
        // these nodes keep link order ahead of the replacement: DIRECT links d1 and d2 give [a,
        // d1, d2, replacement, old, c].
        if (link.kind == LinkKind.DIRECT && !block.list.items.contains(link.node)) {
          block.list.items.add(index++, link.node);
        }
      }
      // Only the first Block holding old is changed; when no Block holds it, nothing happens.
      return;
    }
  }

  /** Gathers, per statement list, the declarations and assignments that stand in it. */
  public static class DefCollector implements Visitor {
    public final Map<Node, List<FlowNode>> definitions;

    public DefCollector(Map<Node, List<FlowNode>> seed) {
      // A given seed is filled in place, so several walks can add to one map; without a seed, an
      // insertion-ordered map is made. Keys are the lists themselves, and a list with no DeclNode
      // gets no entry.
      this.definitions = seed != null ? seed : new LinkedHashMap<>();
    }

    @Override
    public Node visit(Node node, NodeStack stack) {
      node.restoreContext(this, stack);
      if (node instanceof SequenceNode2) {
        for (FlowNode item : ((SequenceNode2) node).items) {
          if (item.payload instanceof DeclNode) {
            definitions.computeIfAbsent(node, k -> new ArrayList<>()).add(item);
          }
        }
      }
      return node;
    }
  }

  /**
   * Finds for each local the one statement outside the given definitions that reads it; a local
   * read by two statements has no target.
   */
  public static class MemberSet extends BaseVisitor {
    public final Set<FlowNode> definitions;
    public final Map<MemberType, FlowNode> targets = new HashMap<>();
    public final Set<MemberType> shared = new HashSet<>();

    public MemberSet(Set<FlowNode> definitions) {
      super(8);
      this.definitions = definitions;
    }

    @Override
    public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
      if (expression instanceof RefNode && statement instanceof FlowNode && !definitions.contains(statement)) {
        MemberType member = ((RefNode) expression).ref;
        FlowNode before = targets.put(member, (FlowNode) statement);
        // For example, x read in s1 gives targets {x: s1}, and another read in s1 keeps it. A read
        // in s2 moves x to shared and removes it, and any later read finds x in shared and removes
        // the entry just put.
        if (shared.contains(member) || before != null && before != statement) {
          shared.add(member);
          targets.remove(member);
        }
      }
      // Arguments are walked too, so reads nested inside a call are counted.
      return expression.withArguments(this, ssa, statement, mode);
    }
  }
}
