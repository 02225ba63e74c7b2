/*
 * Models one node of a control-flow graph: a payload Node, a Link context, a label set, and
 * predecessor and successor lists that the edge helpers keep paired in both directions. The static
 * methods are passes over a root node. Most build a visitor or analyzer and run it through
 * applyVisitor, TaggedNode or StructurePass. Some run only when a Resolver option is enabled, and
 * some record what they find in a DirectiveSet or in Limits for later passes such as addKeyNode.
 * The nested visitors rewrite SequenceNode2 item lists in place: flattening frames, stitching
 * ListNode blocks, wrapping labelled blocks and turning choices into steps. Removed statements are
 * usually blanked through setComment("") rather than unlinked.
 */
package app.tree7;

import app.expr.RefNode;
import app.expr.ValueExpr;

import app.ast2.BaseNode;
import app.ast2.WrapperNode;
import app.ast2.ChoiceNode;
import app.ast2.ConstantNode;
import app.ast2.DeclNode;
import app.ast2.ScanPlan;
import app.ast2.Expr;
import app.ast2.FieldStep;
import app.ast2.CycleGuard;
import app.ast2.SequenceNode2;
import app.ast2.ListNode;
import app.ast2.MergeNode;
import app.ast2.FrameNode;
import app.ast2.SingleRefNode;
import app.ast2.ReferenceNode2;
import app.ast2.TemplateSuffix;
import app.ast2.TextNode;

import app.rewrite4.ChainMergePass;
import app.rewrite4.ChainMerger;
import app.rewrite4.ChainRule;
import app.rewrite4.ExpressionRewriter;
import app.rewrite4.ListItemRewriter;
import app.rewrite4.LoopAnalyzer;
import app.rewrite4.MapSubstitutor;
import app.rewrite4.MatcherFactory;
import app.rewrite4.MergeAnalyzer;
import app.rewrite4.NullRewriter;
import app.rewrite4.PairRule;
import app.rewrite4.Graph;
import app.rewrite4.SubstitutionPass;

import app.location.TaggedNode;
import app.rewrite.NodeRewriter;
import app.matching.DashEffectFilter;
import app.matching.DashStyleCollector;
import app.matching.ExprRewriter;
import app.matching.IndexMatcher;
import app.matching.LabelScanner;
import app.matching.LinkAttacher;
import app.matching.NestedPairOptimizer;
import app.matching.PathMatcher;
import app.matching.PathRangeMatcher;
import app.matching.PathVisitorNode;
import app.matching.ReferenceRewriter;
import rewrite.OpDecomposer;
import app.matching.ShapeSwapEffect;
import app.matching.Visitor;

import traversal.LinearTraversal;
import app.paths.PathVisitor;

import app.output.CodeWriter;
import app.output.Loggers;
import app.output.Transform;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.config.Directive;
import app.config.DirectiveSet;
import app.config.Kind;
import app.config.LoadException;
import app.config.ResultListener;

import app.layout.ClassInfo;
import flags.FlagVisitor;
import app.layout.ElementWriter;
import app.layout.ExecutionContext;

import app.layout.StyleFlag;

import app.records.Body;
import app.records.EntryListRecord;
import app.records.MapRecord;

import app.resolve.Option;
import app.resolve.Resolver;

import app.typemodel.ColumnRef;
import app.typemodel.Expression;
import app.typemodel.Type;

import app.binding.Binding;
import app.binding.BindingWrapper;
import app.event.Event;

import app.graph4.GraphBuilder;

import app.rules.Limits;

import app.net2.Callback;

import app.tree7.ByteReader;

import util.collect.FlowTransforms;

import app.crypto3.TypeCache;

import app.coverage.Coverage;

import app.codec.ValueCursor;

import app.match.Matcher;

import app.keys.LoopKey;
import app.keys.TypeKey;

import app.structure.StructurePass;

import analysis.ConstraintMap;
import analysis.PrioritizedItem;
import analysis.Triple;

import renaming.Config;

import analysis.Checks;
import codec2.ResolverState;

import app.graph3.Node;
import app.graph3.NodeStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Logger;

public class FlowNode implements Transform, TypeMembers, ResultListener {

  /**
   * Read only through decodeString, which takes a start-inclusive, end-exclusive slice and XORs
   * each entry with a key given by the caller. Every caller passes fixed offsets, so the offsets
   * and the table length must change together.
   */
  private static short[] ENCODED = {2975, 3000, 2979, 3001, 2980, 2976, 2984, 2971, 2980, 3006, 2980, 2991, 2977, 2984,
      2969, 2996, 3005, 2984, 2956, 2979, 2979, 2978, 3001, 2988, 3001, 2980, 2978, 2979, 3006, 2466, 2437, 2462,
      2436, 2457, 2461, 2453, 2489, 2462, 2438, 2457, 2435, 2457, 2450, 2460, 2453, 2468, 2441, 2432, 2453, 2481,
      2462, 2462, 2463, 2436, 2449, 2436, 2457, 2463, 2462, 2435, 10726, 10721, 10740, 10721, 10736, 10744, 10736,
      10747, 10721, 10677, 10748, 10726, 10677, 10745, 10740, 10726, 10721, 10677, 10726, 10721, 10740, 10721,
      10736, 10744, 10736, 10747, 10721, 10677, 10748, 10747, 10677, 10721, 10749, 10736, 10726, 10736, 10677,
      10743, 10745, 10746, 10742, 10750, 10726, 10677, 3176, 3172, 3110, 3121, 3120, 3172, 3120, 3115, 3124, 3172,
      3112, 3105, 3122, 3105, 3112, 3172, 3110, 3112, 3115, 3111, 3119, 3172, 3117, 3127, 3172, 11971, 12005,
      12030, 12018, 12019, 11959, 12003, 12024, 11959, 12018, 12025, 12019, 11959, 12021, 12027, 12024, 12020,
      12028, 12004, 11959, 4744, 4782, 4773, 4789, 4786, 4795, 4860, 4776, 4787, 4860, 4793, 4786, 4792, 4860,
      4798, 4784, 4787, 4799, 4791, 4848, 4860, 4798, 4777, 4776, 4860, 4786, 4787, 4776, 4860, 4789, 4786, 4860,
      4797, 4786, 4773, 4861, 2041, 2014, 1990, 2001, 2012, 2009, 2004, 1936, 1987, 2015, 1989, 1986, 2003, 2005,
      219, 136, 148, 142, 137, 152, 158, 136, 7584, 7575, 7583, 7581, 7556, 7579, 7580, 7573, 7634, 7582, 7571,
      7553, 7558, 7634, 7569, 7581, 7580, 7558, 7579, 7580, 7559, 7575, 7634, 7572, 7581, 7552, 7634, 4557, 4510,
      4504, 4494, 4494, 4488, 4488, 4489, 4488, 4489, 4562, 4557, 5576, 5614, 5605, 5621, 5618, 5627, 5564, 5608,
      5619, 5564, 5614, 5625, 5617, 5619, 5610, 5625, 5564, 5616, 5629, 5615, 5608, 5564, 5631, 5619, 5618, 5608,
      5621, 5618, 5609, 5625, 5552, 5564, 5630, 5609, 5608, 5564, 5615, 5608, 5629, 5608, 5625, 5617, 5625, 5618,
      5608, 5564, 5621, 5615, 5618, 5563, 5608, 5564, 5630, 5616, 5619, 5631, 5623, 6123, 6092, 6100, 6083, 6094,
      6091, 6086, 6018, 6102, 6083, 6096, 6085, 6087, 6102, 6028, 6018, 6018, 6134, 6096, 6107, 6091, 6092, 6085,
      6018, 6102, 6093, 6018, 6096, 6087, 6098, 6094, 6083, 6081, 6087, 6018, 5013, 5016, 5003, 5013};
  /**
   * Shared by all instances; rebuildGroups writes a fine-level entry before it closes groups, and
   * checkLoopExit writes an info-level entry.
   */
  public static final Logger log = Loggers.getLogger(FlowNode.class);
  public Node payload;
  /**
   * Returned by getProvider and printed as the label text in apply; the single-argument
   * constructor fills it with Link(-1000).
   */
  public Link context;
  /**
   * May be the shared emptyKeys set. Adding to it in place would change every node that holds it,
   * so SequenceVisitor copies it into a new HashSet before adding a marker.
   */
  public Set<PrioritizedItem> labels;
  /**
   * The edge helpers may replace these lists with other list objects (moveChildrenTo hands this
   * list to another node), so a reference to a list taken earlier may no longer belong to this
   * node.
   */
  public List<FlowNode> predecessors = new ArrayList<>();
  public List<FlowNode> successors = new ArrayList<>();
  /**
   * One mutable HashSet shared by every node created with no labels; getAllImports hands it out as
   * it is.
   */
  public static final Set<PrioritizedItem> emptyKeys = new HashSet<>();

  /**
   * A null or empty label collection falls back to the shared emptyKeys; otherwise the labels are
   * copied into a new set. The payload is then given this node as owner, so it must be non-null.
   */
  public FlowNode(Link link, Collection<PrioritizedItem> undefined, Node payload) {
    this.context = link;
    this.payload = payload;
    labels =
        undefined != null && !undefined.isEmpty()
            ? new HashSet<>(undefined)
            : emptyKeys;
    payload.setOwner(this);
  }

  /**
   * Builds a node with no labels and a fresh Link(-1000). Callers use it for nodes that exist only
   * in the rewritten graph, such as list heads and containers.
   */
  public FlowNode(Node payload) {
    this.payload = payload;
    context = new Link(-1000);
    labels = emptyKeys;
    payload.setOwner(this);
  }

  public static void addSwitchCase(Config config, ExecutionContext context, FlowNode flow) {
    // The rewrite is skipped unless DECODE_LAMBDAS is enabled for the kind of the class being
    // processed.
    if (!config.resolver.isEnabledFor(Option.DECODE_LAMBDAS, context.classInfo.kind).booleanValue()) {
      return;
    }
    ExpressionRewriter rewriter = new ExpressionRewriter(config, context);
    rewriter.applyTo(flow);
  }

  /**
   * Looks only at the root's direct children. The child list can be null, and that case is a
   * no-op.
   */
  public static void fixSwitchTargets(FlowNode root) {
    List<Node> children = ByteReader.childrenOf(root);
    if (children == null) {
      return;
    }
    for (Node child : children) {
      if (!(child instanceof DeclNode)) {
        continue;
      }
      DeclNode decl = (DeclNode) child;
      // Children whose member name gives no ColumnRef are left alone.
      ColumnRef nameKey = ColumnRef.fromType(decl.member.getMetadata().getName());
      if (nameKey != null) {
        ClassType member = decl.enclosing;
        if (member instanceof ValueExpr && !((ValueExpr) member).explicit) {
          ValueExpr valueNode = (ValueExpr) member;
          // The type is compared by identity with the ColumnRef from the name, so an equal but
          // distinct instance does not match. On a match, a SubstitutionPass built from the
          // wrapper and its operand is sent to the child statement.
          if (valueNode.info.getType() == nameKey) {
            child.onEvent(new SubstitutionPass(valueNode, valueNode.operand));
          }
        }
      }
    }
  }

  /**
   * Works in two phases. First comes an optional rewrite chain, which needs the Graph analysis to
   * report the tree as rewritable. Then each declaration that comes before its target in the same
   * list is folded into that target.
   */
  public static void insertBranches(ExecutionContext context, FlowNode root, DirectiveSet hints) {
    Graph analyzer = new Graph(hints, context);
    root.applyVisitor(analyzer, new NodeStack());
    if (analyzer.rewritable) {
      // The three later passes run only when ChainMergePass reports a change, and they run in a
      // fixed order: PairRule, then ChainRule, then ListItemRewriter.
      boolean bool = analyzer.applyPass(root, new ChainMergePass(analyzer));
      if (bool) {
        analyzer.applyPass(root, new PairRule(analyzer));
        analyzer.applyPass(root, new ChainRule(analyzer));
        analyzer.applyPass(root, new ListItemRewriter(analyzer));
      }
    }
    // The definitions are collected after the rewrite chain, so they reflect the rewritten tree;
    // if there are none, the method ends.
    Graph.DefCollector collector = new Graph.DefCollector(null);
    root.applyVisitor(collector, new NodeStack());
    if (collector.definitions.isEmpty()) {
      return;
    }
    Set<FlowNode> allBlocks = new HashSet<FlowNode>();
    for (List<FlowNode> group : collector.definitions.values()) {
      allBlocks.addAll(group);
    }
    // Every block that appears in any definition group goes into one MemberSet. Its walk fills
    // analyzed.targets, which maps a declared member to the block that uses it.
    Graph.MemberSet analyzed = new Graph.MemberSet(allBlocks);
    root.applyVisitor(new TaggedNode(analyzed), new NodeStack());
    for (Map.Entry<Node, List<FlowNode>> entry : collector.definitions.entrySet()) {
      List<FlowNode> refs = entry.getValue();
      Node key = entry.getKey();
      // Only definitions keyed by a list node are processed, because the backward walk below needs
      // item positions.
      if (!(key instanceof SequenceNode2)) {
        continue;
      }
      List<FlowNode> items = ((SequenceNode2) key).items;
      // The LinkedHashSet keeps targets in first-seen order and drops duplicates, so each target
      // is walked once.
      Set<FlowNode> targets = new LinkedHashSet<>();
      Set<FlowNode> declRefs = new HashSet<>();
      for (FlowNode ref : refs) {
        Node payload = ref.payload;
        if (!(payload instanceof DeclNode)) {
          continue;
        }
        DeclNode decl = (DeclNode) payload;
        // References whose declaration does not match its own member are excluded both from
        // declRefs and from target lookup.
        if (!decl.matchesDecl(decl.member)) {
          continue;
        }
        declRefs.add(ref);
        FlowNode target = analyzed.targets.get(decl.member);
        if (target == null) {
          continue;
        }
        targets.add(target);
      }
      for (FlowNode target : targets) {
        // The walk starts at the item just before the target. If the target is not in this list,
        // indexOf gives -1, --idx gives -2, and the loop does not run.
        int idx = items.indexOf(target);
        while (--idx >= 0) {
          FlowNode prev = items.get(idx);
          // Items whose payload is already ready are stepped over without ending the walk. Any
          // other item that is not a collected declaration reference ends it. Example: for [d1, x,
          // d2, T], d2 is folded, and x stops the walk before d1 unless x is ready.
          if (prev.payload.isReady()) {
            continue;
          }
          if (!declRefs.contains(prev)) {
            break;
          }
          Node declBase = prev.payload;
          if (!(declBase instanceof DeclNode)) {
            break;
          }
          DeclNode decl = (DeclNode) declBase;
          RefNode refNode = new RefNode(decl.member);
          // A substitution pairing a RefNode to the declared member with the declaration's value
          // is sent into the target. Only after that is the declaration item blanked, so the value
          // is still reachable when the substitution is built.
          SubstitutionPass rewritten = new SubstitutionPass(refNode, decl.enclosing);
          target.payload.onEvent(rewritten);
          prev.setComment("");
        }
      }
    }
  }

  public static void removeRedundantBlocks(FlowNode root) {
    MergeAnalyzer analyzer = new MergeAnalyzer();
    // One walk by the Pruner, with a Collector, fills candidates, defined and usages on the
    // analyzer. The set arithmetic below depends on that walk running first.
    analyzer.new Pruner(analyzer.new Collector(null)).runOn(root);
    // The candidates kept are those that are never defined but are used. If none remain, the tree
    // is left untouched.
    analyzer.candidates.removeAll(analyzer.defined.keySet());
    analyzer.candidates.retainAll(analyzer.usages.keySet());
    if (analyzer.candidates.isEmpty()) {
      return;
    }
    new TaggedNode(analyzer.new Sweeper(null)).visitWith(root);
    // Once the Sweeper has run, the owner of every usage entry is blanked, including entries in
    // groups whose key was not a candidate.
    for (List<Node> entries : analyzer.usages.values()) {
      for (Node entry : entries) {
        FlowNode owner = entry.getKey();
        owner.setComment("");
      }
    }
  }

  public static void addLabels(
      ExecutionContext context,
      FlowNode root,
      Limits limits,
      DirectiveSet hints,
      ResolverState resolver) {
    // By default the scanner uses the fixed DEFAULTS names. Only when Limits already records an
    // ADDED change are the names gathered from the tree itself.
    Set<String> keys = LabelScanner.LabelCollector.DEFAULTS;
    if (limits.flags.contains(Limits.ChangeFlag.ADDED)) {
      LabelScanner.LabelCollector collector = new LabelScanner.LabelCollector();
      root.applyVisitor(collector, new NodeStack());
      keys = collector.names;
    }
    LabelScanner scanner = new LabelScanner(context, keys, resolver);
    // The walker is opened with a null parent and seeded with every parameter of the current
    // expression before the scan, so parameters are already declared when the scanner reaches uses
    // of them.
    LabelScanner.LabelWalker walker = scanner.new LabelWalker(null);
    walker.begin(null);
    // The cast assumes that parameters() returns an ArrayList; any other list type throws
    // ClassCastException here.
    for (Event member : (ArrayList<Event>) context.expression.parameters()) {
      walker.declare(null, member);
    }
    root.applyVisitor(scanner, walker);
    boolean found = scanner.found;
    if (!found) {
      return;
    }
    // Only a scan that found something adds the LABELED directive; otherwise the hints are
    // unchanged.
    Directive sentinel = Directive.LABELED;
    hints.directives.add(sentinel);
  }

  public static void addSwitchFlags(Callback callback, FlowNode root, DirectiveSet hints) {
    // The visit comes first, so the kind and matched fields read below reflect this walk.
    root.applyVisitor(callback, new NodeStack());
    // callback must also be a FlagVisitor, or the cast throws ClassCastException. Kinds 3 and 4 get
    // their own directive and all others KIND_OTHER; nothing is added unless matched.
    FlagVisitor flag = (FlagVisitor) callback;
    switch (flag.kind) {
      case 3:
        if (flag.matched) {
          Directive sentinel = Directive.KIND_THREE;
          hints.directives.add(sentinel);
          break;
        }
        break;
      case 4:
        if (flag.matched) {
          Directive y = Directive.KIND_FOUR;
          hints.directives.add(y);
        }
        break;
      default:
        if (flag.matched) {
          Directive z = Directive.KIND_OTHER;
          hints.directives.add(z);
        }
        break;
    }
  }

  public static void replaceTargets(Map<MemberType, MemberType> substitutions, FlowNode root) {
    // An empty map returns at once without building the substitutor. Otherwise each direct child
    // statement of the root gets the same MapSubstitutor, built with 1.
    if (substitutions.isEmpty()) {
      return;
    }
    MapSubstitutor rewriter = new MapSubstitutor(substitutions, 1);
    List<Node> children = ByteReader.childrenOf(root);
    if (children == null) {
      return;
    }
    for (Node child : children) {
      child.onEvent(rewriter);
    }
  }

  public static void addSwitchBlock(
      Body body,
      FlowNode root,
      SortedMap<Integer, Integer> blockIndex,
      DirectiveSet hints) {
    // Both attributes are looked up by names produced from the ENCODED table. Either one may be
    // missing, and only both missing skips the walk; LinkAttacher then receives whichever was
    // found, the other being null.
    EntryListRecord entryConfig =
        (EntryListRecord) body.attributes.get(decodeString(0, 29, 3021));
    MapRecord transition =
        (MapRecord) body.attributes.get(decodeString(29, 60, 2544));
    if (entryConfig == null && transition == null) {
      return;
    }
    root.applyVisitor(
        new LinkAttacher(entryConfig, transition, blockIndex, hints), new NodeStack());
  }

  public static boolean collectUsedKeys(FlowNode root, Limits limits) {
    DashStyleCollector collector = new DashStyleCollector();
    Node payload = root.payload;
    // Attaching the collector walks the payload and fills seenIds. Found ids are merged into
    // limits.ids, which addKeyNode later reads.
    payload.attachListener(collector);
    Set<Integer> used = collector.seenIds;
    if (used.isEmpty()) {
      // Returns false and leaves limits untouched when no id was seen; otherwise it records a
      // REMOVED change and returns true.
      return false;
    }
    limits.flags.add(Limits.ChangeFlag.REMOVED);
    limits.ids.addAll(used);
    return true;
  }

  public static void applyRenames(
      ExecutionContext context,
      FlowNode root,
      GraphBuilder graphBuilder,
      Resolver resolver,
      Kind kind,
      Limits limits) {
    PathVisitor pathVisitor =
        new PathVisitor(resolver, context, graphBuilder, kind);
    // The listener walk must finish before finish() and before the table flags are read.
    root.payload.attachListener(pathVisitor);
    pathVisitor.finish();
    boolean hasResetFlag = false;
    if (pathVisitor.active) {
      // Any single true flag in the rename table is enough to add RESET. An inactive visitor never
      // adds it, whatever its table holds.
      Iterator<Boolean> renameFlags = pathVisitor.table.flags.values().iterator();
      while (renameFlags.hasNext()) {
        if (renameFlags.next()) {
          hasResetFlag = true;
          break;
        }
      }
    }
    if (hasResetFlag) {
      limits.flags.add(Limits.ChangeFlag.RESET);
    }
  }

  /**
   * Returns the parameter's own name for an Event. For a BindingWrapper it returns the binding's
   * name only when the class's own type is a subtype of the binding's type. Every other case gives
   * null.
   */
  public static String findLabelText(ExecutionContext context, MemberType member) {
    if (member instanceof Event) {
      return ((Event) member).name.getName();
    }
    if (member instanceof BindingWrapper) {
      Binding binding = (BindingWrapper) member;
      Type filterType = context.classInfo.getSelf();
      Type memberType = binding.type;
      boolean compatible = filterType.isSubtypeOf(memberType, null);
      if (compatible) {
        return binding.getName();
      }
    }
    return null;
  }

  public static void fillLoopBody(
      FlowNode listTail,
      Expression valueExpr,
      ClassInfo className,
      int concreteKey,
      Event abstractMember,
      MemberType extraMember,
      String body) {
    // Nothing changes unless the analyzer finds a binding. The later steps all depend on binding
    // and tail being set.
    LoopAnalyzer analyzer = new LoopAnalyzer(className, abstractMember);
    analyzer.analyze(listTail);
    if (analyzer.binding == null) {
      return;
    }
    // The tail item is blanked. The binding's field writer then takes the body as its label and is
    // marked hidden and collapsed. The parameter at concreteKey is hidden, and the extra member's
    // cache is cleared.
    FlowNode item = analyzer.tail.getKey();
    item.setComment("");
    ElementWriter writer = analyzer.binding.field;
    writer.label = body;
    writer.hidden = true;
    writer.collapsed = true;
    valueExpr.hideParam(concreteKey);
    extraMember.clearCache();
  }

  public static boolean isLoopPattern(ExecutionContext context, FlowNode root) {
    // Matches only static synthetic methods that declare exactly two parameter types and have
    // exactly two parameter events; every other shape returns false.
    if (context.flags.contains(StyleFlag.STATIC)) {
      if (context.flags.contains(StyleFlag.SYNTHETIC)) {
        if (context.expression.parameterTypes.size() == 2) {
          List<Event> members = (ArrayList<Event>) context.expression.parameters();
          if (members.size() != 2) {
            return false;
          }
          List<Node> children = ByteReader.childrenOf(root);
          if (children == null) {
            return false;
          }
          Event abstractMember = members.get(0);
          Event concreteMember = members.get(1);
          // The matcher is built from the first and second parameters in that order, so swapping
          // them changes what it accepts.
          Matcher<Node> matcherFactory =
              MatcherFactory.build(new TypeCache(), abstractMember, concreteMember);
          ValueCursor cursor = new ValueCursor<>(children);
          NodeRewriter visitor = new NodeRewriter(10);
          // The cursor is reset before matching so the match starts from the first child. The
          // matcher is then cast to a concrete type; a different runtime type throws
          // ClassCastException.
          cursor.reset();
          return ((androidx.appcompat.widget.y_2) matcherFactory).matchesNode(cursor, visitor);
        }
      }
    }
    return false;
  }

  public static void addDefaultNodes(GraphBuilder builder, FlowNode root) {
    // The eight passes run in a fixed order, and each one sees the tree as the previous one left
    // it: construction joining, expression rewriting with 1, shape swapping, and so on through
    // operator decomposition.
    root.applyVisitor(new ConstructionJoiner(), new NodeStack());
    root.applyVisitor(new ExprRewriter(1), new NodeStack());
    root.applyVisitor(new ShapeSwapEffect(), new NodeStack());
    new TaggedNode(ShapeSwapEffect.TrivialPassThrough.INSTANCE).visitWith(root);
    root.applyVisitor(new app.matching.MapSubstitutor(), new NodeStack());
    root.applyVisitor(new DashEffectFilter(), new NodeStack());
    new TaggedNode(TypeKey.INSTANCE).visitWith(root);
    new TaggedNode(new OpDecomposer(builder)).visitWith(root);
  }

  public static void addOptionalNode(FlowNode root, Resolver resolver, Kind kind) {
    // Nested-pair optimisation runs only when ARRAY_ITER is enabled for this kind.
    boolean enabled = resolver.isEnabledFor(Option.ARRAY_ITER, kind);
    if (!enabled) {
      return;
    }
    root.applyVisitor(new NestedPairOptimizer(), new NodeStack());
  }

  public static void rebuildGroups(
      Set<PrioritizedItem> groups,
      Stack<PrioritizedItem> order,
      Stack<FrameEntry> memory,
      Frame frame) {
    // Each loop pass closes the group named by frame.label. It needs groups, the order stack and
    // the memory stack to agree: the label must be in groups and must also be the top of order,
    // compared by identity. Any mismatch throws LoadException.
    log.fine(decodeString(60, 104, 10645) + groups);
    while (!groups.isEmpty()) {
      PrioritizedItem currentGroup = frame.label;
      if (currentGroup == null) {
        throw new LoadException(decodeString(149, 185, 4828));
      }
      boolean removed = groups.remove(currentGroup);
      if (!removed) {
        throw new LoadException(
            decodeString(129, 149, 11927)
                + groups
                + decodeString(104, 129, 3140)
                + frame.label);
      }
      // The pop comes only after a successful removal from groups, so a missing group fails before
      // the order stack is changed.
      currentGroup = order.pop();
      if (currentGroup != frame.label) {
        throw new LoadException(
            decodeString(129, 149, 11927)
                + groups
                + decodeString(104, 129, 3140)
                + frame.label);
      }
      // The frame's nodes become a new braced list, and the frame takes back the node list saved
      // in the memory entry. Example: with memory top (B, outer, P), the frame ends with nodes =
      // outer (plus the new list head unless it was wrapped) and label = B.
      LinkedList<FlowNode> nodes = frame.nodes;
      FrameEntry memoryEntry = memory.pop();
      frame.nodes = memoryEntry.nodes;
      FlowNode listHead = new FlowNode(new SequenceNode2(nodes, true));
      // The frame's node list must be non-empty, or getFirst throws. The edges that entered the
      // first child are moved onto the list head, which then gets the single edge into that child.
      FlowNode childHead = nodes.getFirst();
      moveChildrenTo(childHead, listHead);
      listHead.successors.add(childHead);
      childHead.predecessors.add(listHead);
      FlowNode parent = memoryEntry.owner;
      PrioritizedItem group = frame.label;
      boolean wrapped = false;
      // The parent lists the new head as a successor only when it was a predecessor of the first
      // child, since moveChildrenTo just redirected those edges. Only then may the parent's
      // payload absorb the head.
      if (parent.successors.indexOf(listHead) != -1) {
        // createChild gets the order stack after the pop. A null result means the parent kept its
        // payload, and the head is appended to the restored frame list instead.
        Node result = parent.payload.createChild(listHead, group, order);
        if (result != null) {
          parent.payload = result;
          result.setOwner(parent);
          wrapped = true;
        }
      }
      if (!wrapped) {
        frame.nodes.add(listHead);
      }
      frame.label = memoryEntry.label;
    }
  }

  public static void addKeyNode(FlowNode root, Limits limits) {
    // Ids come from earlier passes such as collectUsedKeys; with none recorded there is nothing to
    // merge.
    if (limits.ids.isEmpty()) {
      return;
    }
    ChainMerger merger = new ChainMerger(limits.ids);
    root.applyVisitor(merger, new NodeStack());
  }

  /**
   * Looks only at the root's own payload; lists nested further down are not examined.
   */
  public static void removeEmptyTail(FlowNode root) {
    Node payload = root.payload;
    if (payload instanceof SequenceNode2) {
      SequenceNode2 listNode = (SequenceNode2) payload;
      // The list must not be empty, or getLast throws NoSuchElementException. Only a valueless
      // ScanPlan in last position is blanked.
      FlowNode last = listNode.items.getLast();
      payload = last.payload;
      if (payload instanceof ScanPlan && ((ScanPlan) payload).value == null) {
        last.setComment("");
      }
    }
  }

  /**
   * Every predecessor of from is re-pointed to to, and replaceSuccessor throws when a predecessor
   * does not list from. The list object itself then moves to to, so any predecessors to had before
   * are dropped, and from is left with a fresh empty list.
   */
  public static void moveChildrenTo(FlowNode from, FlowNode to) {
    for (FlowNode child : from.predecessors) {
      child.replaceSuccessor(from, to);
    }
    to.predecessors = from.predecessors;
    from.predecessors = new ArrayList<FlowNode>();
  }

  /**
   * Mirrors moveChildrenTo for outgoing edges. Only the first occurrence of from in each
   * successor's predecessor list is replaced. A successor that does not list from at all throws
   * LoadException.
   */
  public static void moveSuccessorsTo(FlowNode from, FlowNode to) {
    for (FlowNode successor : from.successors) {
      int index = successor.predecessors.indexOf(from);
      if (index == -1) {
        throw new LoadException(decodeString(185, 199, 1968));
      }
      successor.predecessors.set(index, to);
    }
    to.successors = from.successors;
    from.successors = new ArrayList<FlowNode>();
  }

  public static void addCopyNode(FlowNode root, androidx.appcompat.widget.y_2 matcher, ClassInfo className) {
    // Runs one ReferenceRewriter, built from the given matcher and class, over the whole tree.
    root.applyVisitor(new ReferenceRewriter(matcher, className), new NodeStack());
  }

  /**
   * Adds only the edge into this node. The caller must add the matching successor on the other
   * node to keep both lists paired.
   */
  public void addPredecessor(Object child) {
    FlowNode fn = (FlowNode) child;
    predecessors.add(fn);
  }

  @Override
  public void setValue(Object node) {
    // The argument must be a Node, or the cast throws. The new payload takes this node as owner.
    payload = (Node) node;
    payload.setOwner(this);
  }

  @Override
  public CodeWriter apply(CodeWriter writer) {
    // The payload is visited before the optional label line and applied after it, so the label
    // sits between the two outputs.
    writer.visit(payload);
    boolean hasLabel = false;
    for (FlowNode flow : predecessors) {
      if (!flow.payload.isSelected()) {
        hasLabel = true;
        break;
      }
    }
    // The label line, and a comment line with the predecessor count, are written only when some
    // predecessor is not implicit.
    if (hasLabel) {
      writer
          .writeLabel(context.toString(), false)
          .writeName(predecessors.size() + decodeString(199, 207, 251));
    }
    writer.apply(payload);
    return writer;
  }

  /**
   * The payload must be a list. The last item is blanked only when it is a ReferenceNode2 aimed at
   * this same memberKey instance, and the outcome is logged either way.
   */
  public void checkLoopExit(PrioritizedItem memberKey) {
    Node payload = this.payload;
    if (!(payload instanceof SequenceNode2)) {
      // A payload that is not a list throws LoadException. An empty list also fails, because
      // getLast throws NoSuchElementException.
      throw new LoadException(decodeString(246, 303, 5532));
    }
    SequenceNode2 listNode = (SequenceNode2) payload;
    FlowNode last = listNode.items.getLast();
    payload = last.payload;
    boolean stripped = false;
    if (payload instanceof ReferenceNode2) {
      ReferenceNode2 targetNode = (ReferenceNode2) payload;
      if (targetNode.target == memberKey) {
        FlowNode lastItem = listNode.items.getLast();
        lastItem.setComment("");
        stripped = true;
      }
    }
    // The log entry joins the key and the stripped result with text from the ENCODED table.
    log.info(decodeString(207, 234, 7666) + memberKey + decodeString(234, 246, 4589) + stripped);
  }

  @Override
  public Object getAt(int index) {
    // getAt, addMember, removeMember, getImports, getName, getParams and getReference all throw
    // for this type; only getAllImports, getProvider, getValue and setValue give real answers.
    throw new UnsupportedOperationException();
  }

  /**
   * Adds only the outgoing edge; the matching predecessor entry on the other node is up to the
   * caller.
   */
  public void addSuccessor(Object child) {
    FlowNode fn = (FlowNode) child;
    successors.add(fn);
  }

  @Override
  public Object getValue() {
    return payload;
  }

  // Replaces the payload with a text node; the owner is set directly, not through setOwner.
  public void setComment(String comment) {
    BaseNode node = new TextNode(comment);
    payload = node;
    node.owner = this;
  }

  public static void addBreakNode(FlowNode root) {
    // Rewrites each MergeNode into its merged form through SwitchRewriter.
    root.applyVisitor(new SwitchRewriter(), new NodeStack());
  }

  public static void addLoopNode(Resolver resolver, FlowNode root) {
    // Runs only when FOR_LOOP_AGG_CAPTURE is enabled, unlike addOptionalNode, whose check also
    // depends on the kind.
    boolean enabled = resolver.isEnabled(Option.FOR_LOOP_AGG_CAPTURE);
    if (!enabled) {
      return;
    }
    new TaggedNode(LoopKey.INSTANCE).visitWith(root);
  }

  public static void addContinueNode(FlowNode root) {
    // Stitches following handler and frame items into their ListNode blocks through NestVisitor.
    root.applyVisitor(new NestVisitor(), new NodeStack());
  }

  public static void addFlagNode(FlowNode root) {
    // Runs a StructurePass constructed with 4 over the whole tree through process.
    new StructurePass(4).process(root);
  }

  public static void addReturnNode(FlowNode root) {
    // Turns branchless choices into FieldStep nodes through ReturnVisitor.
    root.applyVisitor(new ReturnVisitor(), new NodeStack());
  }

  public static void applyStructuring(
      ExecutionContext context, FlowNode root, GraphBuilder graphBuilder, Resolver resolver) {
    // The traversal is built from the method expression and the class access flags. It must accept
    // the root before resolve is called.
    LinearTraversal analyzer = new LinearTraversal(resolver, context.expression, graphBuilder, context.classInfo.accessFlags);
    analyzer.accept(root);
    analyzer.resolve();
  }

  public static void addSequenceNode(FlowNode root) {
    // Splices frame contents into their enclosing lists through FlattenVisitor.
    root.applyVisitor(new FlattenVisitor(), new NodeStack());
  }

  public static void addNestedNode(FlowNode root) {
    // Wraps the items in front of a label into labelled blocks through SequenceVisitor.
    root.applyVisitor(new SequenceVisitor(), new NodeStack());
  }

  public static void addDefaultBreak(FlowNode root) {
    // NullRewriter runs inside a TaggedNode wrapper, driven through applyVisitor instead of
    // visitWith.
    root.applyVisitor(new TaggedNode(new NullRewriter()), new NodeStack());
  }

  /**
   * This static form overloads the instance isStructured(); it returns nothing and only runs a
   * StructurePass constructed with 3.
   */
  public static void isStructured(FlowNode root) {
    new StructurePass(3).process(root);
  }

  public static void addSequenceVisitor(FlowNode root) {
    // Walks the tree without replacing any payload and binds each path-visitor node to the stack
    // as it passes.
    root.applyVisitor(new NoOpVisitor(), new NodeStack());
  }

  public static void addReplaceNode(FlowNode root) {
    // Runs a NodeRewriter constructed with 11 over the whole tree.
    NodeRewriter rewriter = new NodeRewriter(11);
    rewriter.accept(root);
  }

  public static void addConditionalNode(ClassInfo className, FlowNode root) {
    // All three matchers always run, because each result is stored before the test. The rewriter
    // built with 13 runs only when at least one of them matched.
    boolean rangeMatched = new PathRangeMatcher(className).analyze(root);
    boolean indexMatched = new IndexMatcher(className).analyze(root);
    boolean pathMatched = new PathMatcher(className).analyze(root);
    if (rangeMatched || indexMatched || pathMatched) {
      NodeRewriter rewriter = new NodeRewriter(13);
      rewriter.accept(root);
    }
  }

  public static void addOptionalPass(Resolver resolver, FlowNode root) {
    // The pass runs only when TIDY_MONITORS is enabled; the StructurePass constructed with 1 runs
    // inside a TaggedNode wrapper.
    if (!resolver.isEnabled(Option.TIDY_MONITORS).booleanValue()) {
      return;
    }
    root.applyVisitor(new TaggedNode(new StructurePass(1)), new NodeStack());
  }

  public static void addConditionalJumps(FlowNode root) {
    // Removes or retargets jumps through ConditionalVisitor.
    root.applyVisitor(new ConditionalVisitor(), new NodeStack());
  }

  public static void addFrameNode(FlowNode root) {
    // Simplifies CycleGuard nodes against the label chain through ContinueVisitor.
    root.applyVisitor(new ContinueVisitor(), new NodeStack());
  }

  public static void addLinearFlags(FlowNode root) {
    // Uses processAll, unlike the StructurePass calls above, which use process.
    new StructurePass(2).processAll(root);
  }

  private static String decodeString(int start, int end, int key) {
    // The result length is end minus start; for example, start 60 and end 104 read 44 entries. An
    // end below start throws NegativeArraySizeException, and offsets beyond the table throw
    // ArrayIndexOutOfBoundsException.
    char[] chars = new char[end - start];
    for (int n = 0; n < end - start; n++) {
      chars[n] = (char) (ENCODED[start + n] ^ key);
    }
    return new String(chars);
  }

  @Override
  public void addMember(TypeMembers members) {
    throw new UnsupportedOperationException();
  }

  // Runs the visitor over the payload, keeping scope payloads on the stack while it runs.
  public void applyVisitor(Visitor visitor, NodeStack stack) {
    Node previous = payload;
    Node scope;
    // Whether to push is decided from the payload before the visit, because the visitor may
    // replace it.
    if (previous.isChecked()) {
      scope = payload;
    } else {
      scope = null;
    }
    if (scope != null) {
      stack.push(scope);
    }
    try {
      // The payload becomes whatever the visitor returns, including null. Only a new, non-null
      // node takes this node as owner.
      Node result = visitor.visit(payload, stack);
      payload = result;
      if (result != previous && result != null) {
        result.setOwner(this);
      }
    } finally {
      // The pop sits in finally, so the stack stays balanced even when the visitor throws.
      if (scope != null) {
        stack.pop(scope);
      }
    }
  }

  public List<FlowNode> predecessors() {
    // Returns the live list, not a copy; changes made through it change the graph.
    return predecessors;
  }

  public List<FlowNode> successors() {
    return successors;
  }

  @Override
  public void removeMember(TypeMembers members) {
    throw new UnsupportedOperationException();
  }

  public void relabel(Vector<PrioritizedItem> order) {
    // A null copy means the payload had nothing to relabel, and the current payload stays.
    Node result = payload.copyWith(order);
    if (result == null) {
      return;
    }
    payload = result;
    result.setOwner(this);
  }

  public boolean isTerminal() {
    return payload.isTerminal();
  }

  public void collectNodes(List<Node> nodes) {
    // Fills the list through setChildren, the same call that addChildren makes.
    payload.setChildren(nodes);
  }

  /** True when the statement and all statements under it are structured. */
  public boolean isStructured() {
    return payload.isVisible();
  }

  /** Adds the statements of this node's tree to the list, in order (the same walk as collectNodes). */
  public void addChildren(List<Node> nodes) {
    payload.setChildren(nodes);
  }

  @Override
  public Link getProvider() {
    return context;
  }

  @Override
  public Set<PrioritizedItem> getImports() {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getName() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onResult(androidx.activity.result.d_2 target) {
    // The result goes to the payload only when the guard call on the target returns true;
    // otherwise it is ignored.
    if (!target.B()) {
      return;
    }
    payload.onResult(target);
  }

  @Override
  public String toString() {
    return payload.toString();
  }

  @Override
  public ConstraintMap<MemberType> getParams() {
    throw new UnsupportedOperationException();
  }

  @Override
  public Set<PrioritizedItem> getAllImports() {
    // May return the shared emptyKeys set.
    return labels;
  }

  public void replaceSuccessor(FlowNode from, FlowNode to) {
    // Only the first occurrence of from is replaced. When from is missing, the LoadException
    // message names both nodes.
    int index = successors.indexOf(from);
    if (index == -1) {
      throw new LoadException(decodeString(303, 338, 6050) + from + decodeString(338, 342, 5045) + to);
    }
    successors.set(index, to);
  }

  @Override
  public void clear() {
    // Clearing blanks the node to empty text; its edges are kept.
    setComment("");
  }

  @Override
  public PrioritizedItem getReference() {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns each node unchanged, so applyVisitor never swaps a payload during this walk.
   * Path-visitor nodes are bound only after restoreContext has run on them.
   */
  public static class NoOpVisitor implements Visitor {

    public NoOpVisitor() {}

    @Override
    public Node visit(Node node, NodeStack txStack) {
      node.restoreContext(this, txStack);
      if (node instanceof PathVisitorNode) {
        PathVisitorNode visitorNode = (PathVisitorNode) node;
        visitorNode.bind(txStack);
      }
      return node;
    }
  }

  /**
   * Only CycleGuard nodes change; each is simplified against the current label chain.
   */
  public static class ContinueVisitor extends PathVisitorBase {

    public ContinueVisitor() {}

    @Override
    public Node transform(Node node, Stack<Triple<Node, PrioritizedItem, Set<FlowNode>>> chain,
        NodeStack txStack) {
      if (node instanceof CycleGuard) {
        node = ((CycleGuard) node).simplify(chain);
      }
      return node;
    }
  }

  public static class ConditionalVisitor extends PathVisitorBase {

    public ConditionalVisitor() {}

    /**
     * For a TemplateSuffix or SingleRefNode, head is the first successor of its node, or null
     * when there is none. If head is reachable, the node becomes empty text when it ends the
     * enclosing list or when head follows its position; otherwise it is kept. If head is not
     * reachable, the node becomes a CycleGuard to the top label whose reachable set holds head.
     */
    @Override
    public Node transform(Node node, Stack<Triple<Node, PrioritizedItem, Set<FlowNode>>> chain,
        NodeStack txStack) {
      if (node instanceof TemplateSuffix || node instanceof SingleRefNode) {
        // The reachable set comes from the stack for this node, and head is the first outgoing
        // edge of the node's owner.
        Set<FlowNode> links = txStack.collectDependencies(node);
        List<FlowNode> items = node.getKey().successors;
        FlowNode head = items.isEmpty() ? null : items.get(0);
        boolean interior = links.contains(head);
        if (interior) {
          boolean terminal;
          // When the first stack entry is a list, the node ends it if its owner is in the list's
          // tail. Otherwise the node must be that entry itself.
          Node tail = txStack.nodes.getFirst().node;
          if (tail instanceof SequenceNode2) {
            SequenceNode2 listTail = (SequenceNode2) tail;
            terminal = listTail.isInTail(node.getKey());
          } else {
            terminal = (node == tail);
          }
          if (!terminal) {
            Set<FlowNode> neighbors;
            NodeStack.Entry entry = txStack.nodes.getFirst();
            tail = entry.node;
            int offset = entry.index;
            // With no list or no recorded offset, neighbors is empty. Head is then never found,
            // and the node is kept.
            if (tail instanceof SequenceNode2 && offset != -1) {
              neighbors = ((SequenceNode2) tail).collectFrom(offset);
            } else {
              neighbors = new HashSet<>();
            }
            boolean nextLinked = neighbors.contains(head);
            if (!nextLinked) {
              return node;
            }
          }
          node = TextNode.EMPTY;
        } else if (!chain.isEmpty()) {
          Triple<Node, PrioritizedItem, Set<FlowNode>> top = chain.peek();
          boolean linked = top.z.contains(head);
          if (linked) {
            // The new guard targets the top label's item and is built with true. The base visit
            // may simplify it again once transform returns.
            node = new CycleGuard(Coverage.UNKNOWN, top.y, true);
          }
        }
      }
      return node;
    }
  }

  public static class FlattenVisitor implements Visitor {

    public FlattenVisitor() {}

    @Override
    public Node visit(Node node, NodeStack txStack) {
      // Context is restored before the check, so nested lists have already been handled when this
      // list is examined.
      node.restoreContext(this, txStack);
      if (node instanceof SequenceNode2) {
        SequenceNode2 listNode = (SequenceNode2) node;
        // The pre-scan avoids rebuilding lists that hold no FrameNode.
        boolean needsFlatten = false;
        for (FlowNode item : listNode.items) {
          Node payload = item.payload;
          if (payload instanceof FrameNode) {
            needsFlatten = true;
            break;
          }
        }
        if (!needsFlatten) {
          return node;
        }
        LinkedList<FlowNode> flattened = new LinkedList<>();
        for (FlowNode parent : listNode.items) {
          Node inner = parent.payload;
          if (inner instanceof FrameNode) {
            FlowNode head = ((FrameNode) inner).operand;
            inner = head.payload;
            // Example: [a, F(op=[b, c]), d] becomes [a, b, c, d], and the frame's edges move to b.
            // An operand list with no items throws at get(0).
            if (inner instanceof SequenceNode2) {
              List<FlowNode> sublist = ((SequenceNode2) inner).items;
              flattened.addAll(sublist);
              head = sublist.get(0);
            } else {
              flattened.add(head);
            }
            // The head is either the operand itself or the first item of its list.
            listNode.moveChildren(parent, head);
          } else {
            flattened.add(parent);
          }
        }
        listNode.items = flattened;
      }
      return node;
    }
  }

  public static class NestVisitor implements Visitor {

    public NestVisitor() {}

    @Override
    public Node visit(Node node, NodeStack txStack) {
      if (node instanceof SequenceNode2) {
        SequenceNode2 listNode = (SequenceNode2) node;
        // Payload kinds that may directly follow a ListNode without a search.
        Set<?> inlineTypes = FlowTransforms.setOf(
            new Class[] {WrapperNode.class, FrameNode.class, ListNode.class, Expr.class});
        // The size is read once. The loop replaces items with set and blanks them, but never adds
        // or removes them, so the size stays valid.
        int size = listNode.items.size();
        int i = 0;
        boolean stitched = false;
        // This label lets a ListNode or Expr met during the forward search abandon the current
        // ListNode; continue items still runs the i++.
        items:
        for (; i < size && !stitched; i++) {
          FlowNode parent = listNode.items.get(i);
          Node payload = parent.payload;
          // The Expr swap happens before the ListNode check, so the new ListNode is stitched in
          // the same loop pass.
          if (payload instanceof Expr) {
            Expr matcher = (Expr) payload;
            // An Expr directly followed by a catch or finally is replaced by a ListNode with
            // an empty braced container, so the stitching below handles it like any other
            // constant. The new node takes over the old one's edges.
            if (i < size - 1) {
              Node next = listNode.items.get(i + 1).payload;
              if (next instanceof WrapperNode || next instanceof FrameNode) {
                // The container is a fresh empty braced list. The replacement takes both edge
                // lists of the old item before it takes the item's slot.
                FlowNode container = new FlowNode(SequenceNode2.of(true));
                ListNode flat = new ListNode(container, matcher.source.scope);
                FlowNode replacement = new FlowNode(flat);
                moveSuccessorsTo(parent, replacement);
                moveChildrenTo(parent, replacement);
                listNode.items.set(i, replacement);
                parent = replacement;
                payload = parent.payload;
              }
            }
          }
          if (payload instanceof ListNode) {
            ListNode cn = (ListNode) payload;
            PrioritizedItem memberKey = cn.item;
            // The pre-increment moves i onto the item after the ListNode. The i-- at the end of
            // this branch gives that step back before the for loop adds one.
            FlowNode next = (++i < size) ? listNode.items.get(i) : null;
            if (next != null) {
              Class<?> nextClass = next.payload.getClass();
              // Only exact classes in inlineTypes are tested, so a subclass of an inline type
              // still triggers the forward search.
              if (!inlineTypes.contains(nextClass)) {
                for (int k = i + 1; k < size; k++) {
                  Node candidate = listNode.items.get(k).payload;
                  if (candidate instanceof ListNode || candidate instanceof Expr) {
                    // Meeting another ListNode or an Expr first abandons this ListNode entirely.
                    // Nothing is stitched to it.
                    continue items;
                  }
                  // Only a WrapperNode carrying this label, or the finally of the first try that goes
                  // to it, is pulled forward; the items skipped over stay where they are.
                  if (candidate instanceof WrapperNode && ((WrapperNode) candidate).refs.contains(memberKey)
                      || candidate instanceof FrameNode && listNode.items.get(k).predecessors.indexOf(parent) == 0) {
                    next = listNode.items.get(k);
                    i = k;
                    break;
                  }
                }
              }
            }
            // Each candidate is consumed after i is advanced. Example: with [C, W, T] and W
            // carrying C's label, W joins C, T is blanked, and i reaching size sets stitched,
            // which ends the outer loop.
            while (i < size && next != null) {
              i++;
              Node candidate = next.payload;
              // Text items between the handlers are blanked and passed over.
              if (candidate instanceof TextNode) {
                next.setComment("");
                next = i < size ? listNode.items.get(i) : null;
                continue;
              }
              if (candidate instanceof WrapperNode) {
                if (((WrapperNode) candidate).refs.contains(memberKey)) {
                  // The copy must be made before next is blanked, since blanking replaces next's
                  // payload. The copy then takes over next's labels, context and both edge lists.
                  FlowNode frame = new FlowNode(next.context, next.labels, next.payload);
                  next.setComment("");
                  moveChildrenTo(next, frame);
                  moveSuccessorsTo(next, frame);
                  cn.items.add(frame);
                  if (i < size) {
                    next = listNode.items.get(i);
                    continue;
                  }
                  stitched = true;
                  next = null;
                  continue;
                }
              } else if (candidate instanceof FrameNode) {
                FlowNode frame = new FlowNode(next.context, next.labels, next.payload);
                next.setComment("");
                moveChildrenTo(next, frame);
                moveSuccessorsTo(next, frame);
                // A finally block becomes the try's closing block; a later one replaces an earlier
                // one.
                cn.last = frame;
                if (i < size) {
                  next = listNode.items.get(i);
                  continue;
                }
                stitched = true;
                next = null;
                continue;
              }
              // Any other item, including a WrapperNode without this label, ends stitching. The
              // step back leaves i on that item for the outer loop to visit.
              i--;
              break;
            }
            i--;
          }
        }
      }
      // Context is restored only after the rewrite, so it acts on the restructured list.
      node.restoreContext(this, txStack);
      return node;
    }
  }

  public static class SequenceVisitor implements Visitor {

    public SequenceVisitor() {}

    /**
     * Walks each list from the end. At the last ConstantNode (exact class), that label and every item
     * before it are taken out, and the items before it go, in their original order, into a
     * labelled braced block put back at the front. Example: [a, b, L, c] becomes [block(a, b), c].
     * The iterator is then exhausted, so earlier labels are handled when children, including the
     * new block, are visited.
     */
    @Override
    public Node visit(Node node, NodeStack txStack) {
      if (node instanceof SequenceNode2) {
        SequenceNode2 listNode = (SequenceNode2) node;
        Iterator<FlowNode> iter = listNode.items.descendingIterator();
        List<FlowNode> wrapped = new ArrayList<>();
        while (iter.hasNext()) {
          FlowNode item = iter.next();
          Node payload = item.payload;
          // An exact class match is required, so subclasses of ConstantNode are not treated as
          // labels.
          if (payload.getClass() == ConstantNode.class) {
            PrioritizedItem marker = ((ConstantNode) payload).source;
            LinkedList<FlowNode> order = new LinkedList<FlowNode>();
            // Everything before the label moves into a new labelled block.
            while (true) {
              // The first removal takes the label item out. Each later step removes an earlier
              // item and prepends it, so the block keeps the original order.
              iter.remove();
              if (!iter.hasNext()) {
                break;
              }
              FlowNode next = iter.next();
              order.addFirst(next);
            }
            SequenceNode2 block = new SequenceNode2(order, true, marker);
            // The label set is copied before the marker is added, so the owner's set, which may be
            // the shared emptyKeys, stays unchanged. The context Link is copied for the same
            // reason.
            Set<PrioritizedItem> keys = listNode.owner.labels;
            Set<PrioritizedItem> labelSet = new HashSet<PrioritizedItem>(keys);
            labelSet.add(marker);
            Link link = listNode.owner.context.copy();
            FlowNode union = new FlowNode(link, labelSet, block);
            wrapped.add(union);
            boolean replaced = false;
            // A predecessor holding a FieldStep is followed one step to its target. A
            // SingleRefNode whose label is this same marker instance becomes a CycleGuard to the
            // marker.
            for (FlowNode ref : item.predecessors) {
              // Each predecessor of the label item is inspected, following a FieldStep one step to
              // its next node.
              FlowNode target = ref;
              Node refPayload = target.payload;
              if (refPayload.getClass() == FieldStep.class) {
                FieldStep referenceNode = (FieldStep) refPayload;
                target = referenceNode.next;
                refPayload = target.payload;
                replaced = true;
              }
              if (refPayload.getClass() == SingleRefNode.class) {
                SingleRefNode refNode = (SingleRefNode) refPayload;
                BaseNode replacement = refNode;
                if (marker == refNode.ref) {
                  marker.markUsed();
                  replacement = new CycleGuard(replacement.context, marker, false);
                }
                target.payload = replacement;
                replacement.setOwner(target);
                replaced = true;
              }
            }
            // The block keeps its flag only when some predecessor held a FieldStep or a
            // SingleRefNode.
            if (!replaced) {
              block.flagged = false;
            }
            BaseNode empty = TextNode.EMPTY;
            // The removed label item stays alive for its incoming edges, and its payload becomes
            // the empty text node.
            item.payload = empty;
            empty.setOwner(item);
          }
        }
        // After the first label found from the end, the iterator is exhausted, so at most one
        // block is added to the front on each visit.
        for (FlowNode item : wrapped) {
          listNode.items.addFirst(item);
        }
      }
      node.restoreContext(this, txStack);
      return node;
    }
  }

  public static class SwitchRewriter implements Visitor {

    public SwitchRewriter() {}

    @Override
    public Node visit(Node node, NodeStack txStack) {
      if (node instanceof MergeNode) {
        MergeNode mergeNode = (MergeNode) node;
        // A MergeNode is replaced by the result of merging into a fresh empty braced list, and its
        // context is not restored here. Every other node has its context restored and is returned
        // unchanged.
        return mergeNode.mergeSources(new FlowNode(SequenceNode2.of(true)));
      }
      node.restoreContext(this, txStack);
      return node;
    }
  }

  public static class ReturnVisitor implements Visitor {

    @Override
    public Node visit(Node node, NodeStack txStack) {
      // Context is restored before the choice is examined, so branches below it are rewritten
      // first.
      node.restoreContext(this, txStack);
      if (node instanceof ChoiceNode) {
        ChoiceNode choiceNode = (ChoiceNode) node;
        node = choiceNode;
        // A choice with no then, else or next branch becomes a FieldStep (an if) on its condition. It
        // points to a new continuation leading to the owner's second successor, so the owner needs
        // at least two successors.
        if (choiceNode.exit == null
            && choiceNode.pendingTarget == null
            && choiceNode.entry == null) {
          FlowNode continuation = new FlowNode(new TemplateSuffix(Coverage.UNKNOWN));
          // The owner needs at least two successors, or get(1) throws IndexOutOfBoundsException.
          FlowNode exit = choiceNode.owner.successors.get(1);
          continuation.successors.add(exit);
          // Only the exit's predecessor list is updated. The owner's own successor list still
          // names the exit.
          exit.predecessors.remove(choiceNode.owner);
          exit.predecessors.add(continuation);
          node = new FieldStep(choiceNode.context, choiceNode.fallback, continuation);
        }
      }
      return node;
    }
  }

  public abstract static class PathVisitorBase implements Visitor {

    /**
     * Holds one entry for each enclosing node that has a source label: the node, its label, and
     * the owners reachable from it. Each transform sees the innermost entry on top.
     */
    public final Stack<Triple<Node, PrioritizedItem, Set<FlowNode>>> labelStack = new Stack<>();

    public PathVisitorBase() {}

    @Override
    public Node visit(Node node, NodeStack txStack) {
      boolean pushed = false;
      PrioritizedItem memberKey = node.getSource();
      if (memberKey != null) {
        // The entry is pushed before the children are visited, so nested nodes see this label
        // while they are transformed.
        Set<FlowNode> reachable = txStack.collectDependencies(node);
        labelStack.push(new Triple<>(node, memberKey, reachable));
        pushed = true;
      }
      try {
        node.applyContext(this, txStack);
        node = transform(node, labelStack, txStack);
        if (node instanceof CycleGuard) {
          CycleGuard jumpNode = (CycleGuard) node;
          // Any CycleGuard produced by a subclass is simplified against the same stack before this
          // node's entry is popped.
          node = jumpNode.simplify(labelStack);
        }
      } finally {
        if (pushed) {
          labelStack.pop();
        }
      }
      return node;
    }

    public abstract Node transform(
        Node node,
        Stack<Triple<Node, PrioritizedItem, Set<FlowNode>>> chain,
        NodeStack txStack);
  }

  public static class Frame {

    /**
     * Names the group now open; rebuildGroups requires it to be non-null for as long as any group
     * remains to close.
     */
    public PrioritizedItem label = null;
    /**
     * Collects the items of the open group; rebuildGroups replaces it with the saved outer list
     * when the group closes.
     */
    public LinkedList<FlowNode> nodes = new LinkedList<>();

    public Frame() {}
  }

  /**
   * Holds the state saved when a group opens: the outer label, the outer node list, and the node
   * whose payload may absorb the closed group.
   */
  public static class FrameEntry {

    public PrioritizedItem label;
    public LinkedList<FlowNode> nodes;
    public FlowNode owner;

    public FrameEntry(
        PrioritizedItem sequence, LinkedList<FlowNode> nodes, FlowNode owner) {
      // The constructor's sequence argument is stored as the label.
      label = sequence;
      this.nodes = nodes;
      this.owner = owner;
    }
  }

  /**
   * Joins an object's creation with the constructor run on it: in a block, x = new T; followed
   * (later in the same block) by the constructor call on x becomes x = new T(args) (an anonymous
   * class's creation with its body), and the call statement is blanked.
   */
  public static class ConstructionJoiner implements Visitor {
    @Override
    public Node visit(Node node, NodeStack txStack) {
      // Context is restored first, so nested lists are joined before this list is scanned.
      node.restoreContext(this, txStack);
      if (!(node instanceof SequenceNode2)) {
        return node;
      }
      List<FlowNode> items = ((SequenceNode2) node).items;
      for (int i = 0; i < items.size(); i++) {
        if (!(items.get(i).payload instanceof DeclNode)) {
          continue;
        }
        DeclNode creation = (DeclNode) items.get(i).payload;
        // Only declarations whose value is still empty start a search.
        if (!(creation.enclosing instanceof app.expr.EmptyNode)) {
          continue;
        }
        for (int k = i + 1; k < items.size(); k++) {
          Node later = items.get(k).payload;
          // The search matches the first later FlagStep whose value is an external call headed by
          // a reference equal to the declared member. Later matching calls are left alone.
          if (!(later instanceof app.ast2.FlagStep) || !(((app.ast2.FlagStep) later).value instanceof app.expr.ExternalType)) {
            continue;
          }
          app.expr.ExternalType call = (app.expr.ExternalType) ((app.ast2.FlagStep) later).value;
          if (!(call.head instanceof RefNode) || !((RefNode) call.head).ref.equals(creation.member)) {
            continue;
          }
          // The argument list is rebuilt from the call's context, resolver, source, head, items
          // and flags, with false.
          app.expr.ArgListExpr init = new app.expr.ArgListExpr(call.context, call.resolver, call.source, call.head,
              false, call.items, call.flags);
          // The class is the constructor's owner (the value's own type may have been widened to
          // where it is stored).
          app.typeref.TypeRef created = new app.typeref.TypeRef(call.source.getClassRef().resolve(), 10, true);
          // An anonymous class (its simple name is its number, Outer$1) is created with its body
          // in place.
          String name = created.getType().getQualifiedName();
          // The simple name is the text after the last '.' or '$'. Example: a.b.Outer$1 gives 1,
          // all digits, so an Annotation is built; a.b.Foo gives Foo, so a ResultNode is built. A
          // name ending in either separator gives an empty text and also a ResultNode.
          String simple = name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
          creation.enclosing = !simple.isEmpty() && simple.chars().allMatch(Character::isDigit)
              ? new app.expr.Annotation(call.context, created, call.source, call.items)
              : new app.expr.ResultNode(call.context, init, created, created, call.items);
          // The call statement is blanked once its arguments are in the creation, and the break
          // stops the search for this declaration.
          items.get(k).setComment("");
          break;
        }
      }
      return node;
    }
  }
}
