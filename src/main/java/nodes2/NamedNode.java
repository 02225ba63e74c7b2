/*
 * Represents a member reference as a void-typed label that keeps its source element and a parent
 * expression, and it reports that parent as its scope. Visitors reach it through visitMember. It
 * always answers true to isRepeated and 1 to kind. Its string form wraps the node text between two
 * slices of a short pool, each slice computed with its own seed.
 */
package nodes2;

import androidx.appcompat.widget.x_2;

import nodes.ExprNode;
import nodes.Label;
import nodes.Visitor;

import descriptor2.ClassType;
import descriptor2.Element;
import descriptor2.PrimitiveType;

public class NamedNode extends Label {
	
	private static short[] value = {18204, 18224, 18225, 18220, 18219, 18221, 18218, 18236, 18219, 18224, 18221, 18198, 18225, 18217, 18224, 18236, 18238, 18219, 18230, 18224, 18225, 18202, 18215, 18223, 18221, 18234, 18220, 18220, 18230, 18224, 18225, 18212, 18236, 18238, 18227, 18227, 18303, 18219, 18231, 18230, 18220, 18295, 20730, 20654};
	public ExprNode parent;
	public Element source;
	
	public NamedNode(final int offset, final ClassType type, final String text, final Element source, final ExprNode parent) {
		super(offset, PrimitiveType.VOID, type, text);
		this.parent = parent;
		this.source = source;
	}
	
	@Override
	public void accept(final Visitor visitor) {
		// Double dispatch: visitors handle this type through visitMember.
		visitor.visitMember(this);
	}
	
	@Override
	public ExprNode getScope() {
		return parent;
	}
	
	@Override
	public String toString() {
		// The prefix comes from pool entries 0 to 41 and the suffix from entries 42 and 43. The
		// two slices use different seeds, so a slice cannot be rebuilt with the other's seed.
		return x_2.a(androidx.activity.result.a_2.a(decodeTitle(0, 42, 18271)), text, decodeTitle(42, 44, 20691));
	}
	
	// XOR-decodes a slice of the encoded pool
	private static String decodeTitle(final int start, final int end, final int seed) {
		final char[] ch = new char[end - start];
		for (int i = 0; i < end - start; ++i) {
			ch[i] = (char) (value[start + i] ^ seed);
		}
		return new String(ch);
	}
	
	@Override
	public boolean isRepeated() {
		return true;
	}
	
	@Override
	public int kind() {
		return 1;
	}
}
