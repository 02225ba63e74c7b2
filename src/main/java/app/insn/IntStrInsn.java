/*
 * Holds an index, an int argument and a name, and forwards all three with the context to
 * forwardString.
 */
package app.insn;

import app.location.TaggedNode;
import data.index.IndexContext;

public class IntStrInsn extends Insn {

	public final int index;
	public final int arg;
	public final String name;

	public IntStrInsn(IndexContext context, int index, int arg, String name) {
		super(context);
		this.index = index;
		this.arg = arg;
		this.name = name;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardString(context, index, arg, name);
	}
}
