/*
 * Holds an index array and a name, which accept passes unchanged with the context to
 * forwardArrayString.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class ArrayStringInsn extends Insn {

	public final int[] indices;
	public final String name;

	public ArrayStringInsn(IndexContext context, int[] indices, String name) {
		super(context);
		this.indices = indices;
		this.name = name;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardArrayString(context, indices, name);
	}
}
