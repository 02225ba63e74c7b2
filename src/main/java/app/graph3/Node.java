package app.graph3;

import java.util.List;
import java.util.Vector;

import analysis.PrioritizedItem;
import app.config.ResultListener;
import app.coverage.Coverable;
import app.event.Event;
import app.functional.Predicate2;
import app.match.Matcher;
import app.matching.Visitor;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.Transform;
import app.tree7.FlowNode;
import traversal.TraversalListener;
import app.access.AccessVisitor;

/**
 * Node in the traversal graph.
 */
public interface Node extends Transform, ResultListener, Coverable, Matcher<Node> {
  /** Called with a visitor and the current node stack. */
  public void applyContext(Visitor visitor, NodeStack operators);

  /** Renders the node as a string for the given event and predicate. */
  String render(Event event, Predicate2<String> test);

  /** Returns the region (flow node) of this node. */
  public FlowNode getRegion();

  /** Returns true if this node is terminal. */
  public boolean isTerminal();

  /** Returns true if this node accepts the given member type. */
  public boolean accepts(MemberType test);

  /** Returns true if this node is ready. */
  public boolean isReady();

  /** Observes a member with the given listener. */
  public boolean observe(MemberType member, androidx.lifecycle.m_2 listener);

  /** Adds a traversal listener. */
  public void attachListener(TraversalListener listener);

  /** Returns true if this node is active. */
  public boolean isActive();

  /** Returns true if this node is locked. */
  public boolean isLocked();

  /** Returns a list of children */
  public List<MemberType> getChildren();

  /** Returns true if this node is visible. */
  public boolean isVisible();

  /** Binds this node to the given member type and declarations. */
  public void setHandler(MemberType rewriterType, TypeMembers<Node> declarations);

  /** Handles an access visitor. */
  public void onEvent(AccessVisitor access);

  /** Re-assigns this node's owning flow region. */
  public void setOwner(FlowNode region);

  /** Restores this node's context from the given visitor and node stack. */
  public void restoreContext(Visitor visitor, NodeStack operators);

  /** Creates a child node of this node tied to the given flow region. */
  public Node createChild(FlowNode region, PrioritizedItem sourceNode, Vector<PrioritizedItem> inputs);

  /** Returns the flow node key of this node. */
  public FlowNode getKey();

  /** Returns a copy of this node with the given operands. */
  public Node copyWith(Vector<PrioritizedItem> operands);

  /** Returns true if this node is dirty. */
  public boolean isDirty();

  /** Returns true if this node is enabled. */
  public boolean isEnabled();

  /** Returns the source PrioritizedItem of this node. */
  public PrioritizedItem getSource();

  /** Returns true if this node is selected. */
  public boolean isSelected();

  /** Returns true if this node is checked. */
  public boolean isChecked();

  /** Sets the child nodes of this node. */
  public void setChildren(List<Node> children);
}
