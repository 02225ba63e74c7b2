/*
 * A scope node that also keeps an Element in scope2. That is separate from the parent expression
 * handed to the superclass.
 */
package nodes2;

import nodes.ScopeNode;

import nodes.ExprNode;

import descriptor2.ClassType;
import descriptor2.Element;

public class Reference extends ScopeNode {
	
	public Element scope2;
	
	public Reference(final int offset, final ClassType type, final String text, final Element scope2, final ExprNode parent) {
		super(offset, type, text, parent);
		this.scope2 = scope2;
	}
}
