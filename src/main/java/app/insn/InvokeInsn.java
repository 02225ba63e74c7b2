/*
 * Holds an operand array, a descriptor string, a target, a bootstrap choice and an argument array,
 * and forwards them all with the context to forwardVarargs.
 */
package app.insn;

import app.location.TaggedNode;
import app.model2.Choice;
import app.model2.JoinedText;
import data.index.IndexContext;

public class InvokeInsn extends ArrayInsn {

	public final JoinedText target;
	public final String descriptor;
	public final Choice bootstrap;
	public final Object[] args;

	/**
	 * The descriptor parameter comes before target here, the reverse of the field order, so
	 * callers must match the parameter order.
	 */
	public InvokeInsn(IndexContext context, int[] operands,
						String descriptor, JoinedText target, Choice bootstrap, Object[] args) {
		super(context, operands);
		this.target = target;
		this.descriptor = descriptor;
		this.bootstrap = bootstrap;
		this.args = args;
	}

	@Override
	public void accept(TaggedNode visitor) {
		visitor.forwardVarargs(context, operands, descriptor, target, bootstrap, args);
	}

	@Override
	public JoinedText target() {
		return target;
	}
}
