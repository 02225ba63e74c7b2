/*
 * Shared defaults for rule nodes in the Node graph. Most structural Node operations throw
 * UnsupportedOperationException, so callers can use a rule only through the queries given defaults
 * here and the matchesNode, isDirty and isEnabled each subclass defines. Both coverage queries
 * return UNKNOWN, a constant whose addTo adds nothing. As a result, a rule in a combine or merge
 * neither short-circuits nor adds values.
 */
package app.rules2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import androidx.lifecycle.m_2;
import app.coverage.Coverage;
import app.functional.Predicate2;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.matching.Visitor;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import app.event.Event;
import app.access.AccessVisitor;
import java.util.List;
import java.util.Vector;
import traversal.TraversalListener;

public abstract class BaseRule implements Node {
	@Override
	public String render(Event event, Predicate2<String> predicate2) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void attachListener(TraversalListener traversalListener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public FlowNode getRegion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setChildren(List<Node> list) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<MemberType> getChildren() {
		// Returns null, not an empty list, so callers that walk children must check for it.
		return null;
	}

	@Override
	public Coverage getCoverage() {
		// UNKNOWN is the FULL constant and never EMPTY, so a rule cannot end a coverage fold
		// early.
		return Coverage.UNKNOWN;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	@Override
	public boolean isActive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void applyContext(Visitor visitor, NodeStack nodeStack) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Coverage getOwnCoverage() {
		return Coverage.UNKNOWN;
	}

	/** A pattern rule stands for no bytecode, so there are no positions to merge into it. */
	@Override
	public void attach(app.coverage.Coverable origins) {
	}

	@Override
	public void restoreContext(Visitor visitor, NodeStack nodeStack) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isVisible() {
		return false;
	}

	@Override
	public void setOwner(FlowNode flowNode) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every rule reports locked, while isSelected, isVisible, isTerminal and isChecked all report
	 * false.
	 */
	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public boolean isReady() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setHandler(MemberType memberType, TypeMembers<Node> typeMembers) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Node createChild(FlowNode flowNode, PrioritizedItem prioritizedItem, Vector<PrioritizedItem> vector) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean observe(MemberType memberType, m_2 map) {
		// Reports false without touching the map, so a rule records nothing.
		return false;
	}

	@Override
	public FlowNode getKey() {
		throw new UnsupportedOperationException();
	}

	@Override
	public PrioritizedItem getSource() {
		// A rule carries no PrioritizedItem source.
		return null;
	}

	@Override
	public Node copyWith(Vector<PrioritizedItem> vector) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void onEvent(AccessVisitor accessVisitor) {
	}

	@Override
	public void onResult(d_2 result) {
	}

	@Override
	public boolean isTerminal() {
		return false;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean accepts(MemberType memberType) {
		return false;
	}

	@Override
	public CodeWriter apply(CodeWriter codeWriter) {
		// Passes the writer through unchanged, so chained apply calls are not affected by rules.
		return codeWriter;
	}
}
