/*
 * Walks a method's nodes with a LabelWalker as the stack, recording each declared local's name in
 * the innermost open block. found is set when a name is reserved or already declared in an open
 * block. Each SequenceNode2 opens a block that stays open while restoreContext visits its
 * children. LabelCollector separately gathers the names of Binding members and of references to
 * Bindings met in a body.
 */
package app.matching;

import app.ast2.DeclNode;
import app.ast2.SequenceNode2;
import app.binding.Binding;
import app.event.Event;
import app.expr.RefNode;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ExecutionContext;
import codec.BaseVisitor;
import codec2.ResolverState;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks for local names that clash: a local declared with a reserved name (keys), or with the name
 * of a local still in scope. found is set at the first clash.
 */
public class LabelScanner implements Visitor {
  public final ExecutionContext context;
  public final Set<String> keys;
  public final ResolverState resolver;
  /**
   * Stays true once set; the scan still walks the rest of the tree.
   */
  public boolean found;

  public LabelScanner(ExecutionContext context, Set<String> keys, ResolverState resolver) {
    this.context = context;
    this.keys = keys;
    this.resolver = resolver;
  }

  /** The node stack of the scan, with the names declared in each open block. */
  public class LabelWalker extends NodeStack {
    public final Deque<Set<String>> scopes = new ArrayDeque<>();

    /**
     * When outer is given, a copy of it becomes the outermost scope, so names declared later never
     * change the caller's set.
     */
    public LabelWalker(Set<String> outer) {
      if (outer != null) {
        scopes.push(new HashSet<>(outer));
      }
    }

    public void begin(Object block) {
      scopes.push(new HashSet<>());
    }

    public void end(Object block) {
      scopes.pop();
    }

    /** Declares the local in the innermost block; true when its name was already taken. */
    public boolean declare(Object block, Event local) {
      String name = local.name.getName();
      boolean clash = keys.contains(name);
      // Every open scope is checked, outer ones included, so a name reused in a nested block
      // clashes. A name reused in a sibling block after the first one closed does not clash.
      for (Set<String> scope : scopes) {
        clash |= scope.contains(name);
      }
      // The name is recorded even when it clashes.
      scopes.peek().add(name);
      return clash;
    }
  }

  @Override
  public Node visit(Node node, NodeStack stack) {
    // The stack must be a LabelWalker; any other NodeStack fails the cast.
    LabelWalker walker = (LabelWalker) stack;
    if (node instanceof DeclNode) {
      DeclNode declaration = (DeclNode) node;
      // Only declarations whose member is an Event are checked, and this happens before the node's
      // children are visited.
      if (declaration.hasDecl && declaration.member instanceof Event && walker.declare(node, (Event) declaration.member)) {
        found = true;
      }
    }
    boolean block = node instanceof SequenceNode2;
    if (block) {
      walker.begin(node);
    }
    // Children are visited between begin and end, so their names leave scope when the block
    // closes.
    node.restoreContext(this, stack);
    if (block) {
      walker.end(node);
    }
    return node;
  }

  /** Gathers the names of the fields the body uses; no name is reserved by default. */
  public static class LabelCollector extends BaseVisitor implements Visitor {
    /**
     * An immutable empty set.
     */
    public static final Set<String> DEFAULTS = Set.of();
    public final Set<String> names = new HashSet<>();

    public LabelCollector() {
      super(8);
    }

    @Override
    public Node visit(Node node, NodeStack stack) {
      // Children are visited before the node's own onEvent call.
      node.restoreContext(this, stack);
      node.onEvent(this);
      return node;
    }

    @Override
    public app.model.MemberType visitMember(app.model.MemberType place, analysis.ConstraintMap ssa,
        app.model.TypeMembers statement, app.access.AccessMode mode) {
      // Only Binding members add a name; the base visitor's handling then runs unchanged.
      if (place instanceof Binding) {
        names.add(((Binding) place).getName());
      }
      return super.visitMember(place, ssa, statement, mode);
    }

    @Override
    public app.model.ClassType rewriteExpression(app.model.ClassType expression, analysis.ConstraintMap ssa,
        app.model.TypeMembers statement, app.access.AccessMode mode) {
      // A reference adds a name only when its target is a Binding.
      if (expression instanceof RefNode && ((RefNode) expression).ref instanceof Binding) {
        names.add(((Binding) ((RefNode) expression).ref).getName());
      }
      return super.rewriteExpression(expression, ssa, statement, mode);
    }
  }
}
