/*
 * Extends the assignment node with the value that declares it, a pending flag (false at creation)
 * and an element scope. All other constructor arguments go straight to the parent.
 */
package nodes2;

import nodes.Assignment;
import nodes.Expression;
import nodes.ExprNode;

import descriptor2.Element;
import descriptor2.Type;
import descriptor2.Visitable;

public class Declaration extends Assignment {
	
	public Visitable declarer;
	public boolean pending = false;
	public Element scope;
	
	/**
	 * Two scopes arrive here. The ExprNode scope goes to the parent constructor, while the Element
	 * is kept in this class's own scope field, so the two are held separately.
	 */
	public Declaration(final int offset, final Visitable declarer, final Type type, final Expression list, final String text, final String comment, final String filename, final Element element, final ExprNode scope) {
		super(offset, type, list, text, comment, filename, scope);
		this.declarer = declarer;
		this.scope = element;
	}
}
