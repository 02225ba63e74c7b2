/*
 * Listens to a body's traversal and notes, for each local slot, whether the locals sharing it
 * resolve to different stack kinds. Events and collected members all go through record. record
 * keeps the first kind seen for each slot, plus a flag that stays true once set. finish then drops
 * the kinds. accept attaches this visitor to each path's payload so it hears that path's members.
 */
package app.paths;

import analysis.RefKind;
import app.binding.Key;
import app.config.Kind;
import app.event.Event;
import app.graph3.Node;
import app.graph4.GraphBuilder;
import app.layout.ExecutionContext;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.resolve.Option;
import app.resolve.Resolver;
import app.tree7.FlowNode;
import app.typeref.TypeRef;
import app.typemodel.ColumnRef;
import java.util.HashMap;
import java.util.Map;
import traversal.TraversalListener;

/**
 * Looks for type clashes among the locals of a body: two locals of one slot whose values sit on the
 * stack in different ways (an int and a reference, say) were one variable in the class file and
 * need the clash recovery. table.flags is true for each slot with a clash; active when the
 * recovery option is on (then a clash asks for another round).
 */
public class PathVisitor implements TraversalListener {
  /**
   * kinds holds the first kind recorded for each slot; flags holds, for every recorded slot,
   * whether a different kind was ever seen there.
   */
  public static class Table {
    public final Map<Integer, ColumnRef> kinds = new HashMap<>();
    public final Map<Integer, Boolean> flags = new HashMap<>();
  }

  public final ExecutionContext context;
  public final GraphBuilder builder;
  public final Kind kind;
  public final boolean active;
  public final Table table = new Table();

  public PathVisitor(Resolver resolver, ExecutionContext context, GraphBuilder builder, Kind kind) {
    this.context = context;
    this.builder = builder;
    this.kind = kind;
    // Read once from the resolver; record does not check it.
    this.active = resolver.isEnabled(Option.RECOVER_TYPE_CLASH);
  }

  public void record(MemberType member) {
    if (!(member instanceof Event)) {
      return;
    }
    Event local = (Event) member;
    TypeRef type = local.getMetadata();
    // Locals without a resolved type are skipped, so they neither set nor clear a flag.
    if (type == null || !type.isResolved()) {
      return;
    }
    ColumnRef stackKind = type.getKind();
    ColumnRef before = table.kinds.putIfAbsent(local.slot, stackKind);
    // The first record of a slot stores false. Example: slot 2 is recorded first as int, then as a
    // reference, so its flag becomes true; a later int compares equal to the stored int, giving
    // false, and the OR keeps true.
    table.flags.merge(local.slot, before != null && before != stackKind, Boolean::logicalOr);
  }

  /** Ends the scan: the flags are final from here. */
  public void finish() {
    // Only kinds is cleared, so a record after this compares against a new first kind while the
    // flags keep their values.
    table.kinds.clear();
  }

  @Override
  public void handle(Event event, TypeMembers<Node> source, ClassType nodeRef) {
    record(event);
  }

  @Override
  public void collect(MemberType member, RefKind label) {
    record(member);
  }

  @Override
  public void collect(MemberType member, TypeMembers<Node> node, ClassType parent) {
    record(member);
  }

  @Override
  public void collect(Key key, TypeMembers<Node> node, ClassType parent) {
  }

  @Override
  public void collectMultiUse(Key key, TypeMembers<Node> node, ClassType parent) {
  }

  @Override
  public void enter(Node node) {
  }

  @Override
  public void leave(Node node) {
  }

  @Override
  public void accept(FlowNode path) {
    path.payload.attachListener(this);
  }

  @Override
  public boolean isReusable() {
    return false;
  }

  @Override
  public void setCurrent(TypeMembers<Node> node) {
  }

  @Override
  public boolean isTreeMode() {
    return true;
  }
}
