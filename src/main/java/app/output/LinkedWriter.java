/*
 * Forwards output to an inner writer but carries its own scope, which writeValue and writeNode
 * pass to Type.appendTo with this writer as target, so nested output keeps it.
 */
package app.output;

import renaming.Context2;
import app.typemodel.Type;

public class LinkedWriter extends DelegatingWriter {
	public LinkedWriter(CodeWriter codeWriter, Context2 use2) {
		super(codeWriter);

		this.scope = use2;
	}

	public final Context2 scope;

	@Override
	public Context2 getScope() {
		return this.scope;
	}

	@Override
	public CodeWriter withScope(Context2 use2) {
		// Rewraps the inner writer rather than this one, so repeated rescoping does not deepen the
		// chain.
		return new LinkedWriter((CodeWriter) this.delegate, use2);
	}

	@Override
	public CodeWriter writeValue(Type type, FlowUtil flow) {
		type.appendTo(this, this.scope, flow);
		return this;
	}

	@Override
	public CodeWriter writeNode(Type type) {
		FlowUtil flow = FlowUtil.DEFAULT;
		type.appendTo(this, this.scope, flow);
		return this;
	}
}
