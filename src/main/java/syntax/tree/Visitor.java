/*
 * One callback per node kind, called from each node's accept; TaggedType reaches visitChoiceRef or
 * visitChoiceType by its tag.
 */
package syntax.tree;

public interface Visitor {

	public void visitNameList(NameList t);

	public void visitClassTypeList(ClassTypeList t);

	public void visitTypeParam(TypeParam t);

	public void visitWildcard(Wildcard t);

	public void visitNameNode(NameNode t);

	public void visitChoiceRef(TaggedType t);

	public void visitNodeList(NodeList t);

	public void visitChoiceType(TaggedType t);
}
