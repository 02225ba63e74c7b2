/*
 * Holds an index, a dimension count and a type. Unlike its siblings it forwards them to
 * reportRange rather than a forward method.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.NameTriple;
import data.index.IndexContext;

public class MultiIntInsn extends Insn {

	public final int index;
	public final int dimensions;
	public final NameTriple type;

	public MultiIntInsn(IndexContext context, int index, int dimensions, NameTriple type) {
		super(context);
		this.index = index;
		this.dimensions = dimensions;
		this.type = type;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.reportRange(context, index, dimensions, type);
	}
}
