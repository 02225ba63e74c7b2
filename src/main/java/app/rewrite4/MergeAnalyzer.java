/*
 * Collector, run over a tree through Pruner, fills all three maps of the enclosing instance, and
 * Sweeper then trims usages. The inner classes are not static, so they share the outer maps.
 * Sweeper copies candidates when it is built, so it has to be made after the Collector has run.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.ast2.DeclNode;
import app.expr.ConstantNode;
import app.expr.RefNode;
import app.graph3.Node;
import app.location.TaggedNode;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.tree7.FlowNode;
import codec.BaseVisitor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the locals that are assigned but never read, where the assigned value is a constant or a
 * plain local (so dropping the assignment changes nothing else). candidates: the locals assigned;
 * defined: the locals read (with the number of reads); usages: per local, the assignments to it.
 */
public class MergeAnalyzer {
  public final Set<MemberType> candidates = new HashSet<>();
  public final Map<MemberType, Integer> defined = new HashMap<>();
  public final Map<MemberType, List<Node>> usages = new HashMap<>();

  /** Runs the collector over every statement of a tree. */
  public class Pruner {
    public final Collector collector;

    public Pruner(Collector collector) {
      this.collector = collector;
    }

    public void runOn(FlowNode root) {
      // The collector is handed to a TaggedNode, which walks root with it.
      new TaggedNode(collector).visitWith(root);
    }
  }

  /** Records reads and droppable assignments; members in ignored are left out. */
  public class Collector extends BaseVisitor {
    public final Set<MemberType> ignored;

    public Collector(Set<MemberType> ignored) {
      super(8);
      // A null ignored set becomes empty, so every place is considered.
      this.ignored = ignored != null ? ignored : new HashSet<>();
    }

    @Override
    public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
      if (expression instanceof RefNode) {
        // Every RefNode read is counted, including reads of ignored members.
        defined.merge(((RefNode) expression).ref, 1, Integer::sum);
      }
      return expression.withArguments(this, ssa, statement, mode);
    }

    @Override
    public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
      if (!ignored.contains(place) && statement instanceof FlowNode
          && ((FlowNode) statement).payload instanceof DeclNode) {
        DeclNode assignment = (DeclNode) ((FlowNode) statement).payload;
        // The test is identity, not equals: the statement must assign this very place, with a
        // constant or a plain local as its value. So x = 5 makes x a candidate and records that
        // DeclNode, while x = f() does not.
        if (assignment.member == place
            && (assignment.enclosing instanceof ConstantNode || assignment.enclosing instanceof RefNode)) {
          candidates.add(place);
          usages.computeIfAbsent(place, k -> new ArrayList<>()).add(assignment);
        }
      }
      return super.visitMember(place, ssa, statement, mode);
    }
  }

  /** Keeps in usages only the assignments of the candidates (and of the extra members given). */
  public class Sweeper extends BaseVisitor {
    public final Set<MemberType> kept;

    public Sweeper(Set<MemberType> extra) {
      super(8);
      this.kept = new HashSet<>(candidates);
      if (extra != null) {
        kept.addAll(extra);
      }
    }

    @Override
    public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
      // A place met but not kept loses its usages entry; the place is returned as it is, without
      // calling the base visitMember.
      if (!kept.contains(place)) {
        usages.remove(place);
      }
      return place;
    }
  }
}
