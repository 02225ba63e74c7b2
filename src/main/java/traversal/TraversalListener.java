/*
 * Callbacks a traversal receives: those of RefCollector and Collector2, plus node entry and exit,
 * attachment to flow nodes, and mode flags.
 */
package traversal;

import app.event.Event;

import app.graph3.Node;

import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;

import app.tree7.FlowNode;

import analysis.Collector2;
import analysis.RefKind;
import analysis.RefCollector;

public interface TraversalListener extends RefCollector, Collector2<Node> {
    @Override
    public void handle(Event event, TypeMembers<Node> source, ClassType nodeRef);

    @Override
    public void collect(MemberType member, RefKind label);

    /**
     * enter and leave must bracket each node so that TraversalBase keeps its path stack and depth
     * in step.
     */
    public void enter(Node node);

    public void leave(Node node);

    public void accept(FlowNode path);

    public boolean isReusable();

    public void setCurrent(TypeMembers<Node> node);
    public boolean isTreeMode();
}
