/*
 * Double-dispatch callbacks: each node's accept calls exactly one of these methods with itself, so
 * one implementation can handle every node kind. Jump is the exception, with three entries chosen
 * by its kind field. visitReport and visitNote take ScopedNode and Chain from app.tree5 rather
 * than types from this package.
 */
package app.tree3;

import app.tree5.Chain;
import app.tree5.ScopedNode;

public interface Visitor {
	void visitWrapper(Wrapper wrapper);

	void visitMarker(Marker marker);

	void visitEmpty(Empty empty);

	void visitText(Text text);

	void visitComment(Comment comment);

	void visitDefinition(Definition definition);

	void visitGroup(Group group);

	void visitValue(Value value);

	void visitAttribute(Group.Attribute attribute);

	void visitTag(Group.Tag tag);

	void visitLabelled(Labelled labelled);

	void visitReference(Reference reference);

	void visitConditional(Conditional conditional);

	void visitRepeat(Repeat repeat);

	void visitBranch(Branch branch);

	void visitRaw(Raw raw);

	void visitSequence(Sequence sequence);

	void visitFragment(Fragment fragment);

	void visitReport(ScopedNode node);

	void visitLeaf(Definition.Leaf leaf);

	void visitBlank(Definition.Blank blank);

	void visitGroupItems(Definition.Group group);

	void visitSingle(Definition.Single single);

	void visitNil(Nil nil);

	void visitDispatch(Dispatch dispatch);

	void visitJump(Jump jump);

	void visitBreak(Jump jump);

	void visitReturn(Jump jump);

	void visitAssignment(Assignment assignment);

	void visitNote(Chain chain);
}
