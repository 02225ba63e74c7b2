/*
 * Adds LAYOUT to the flags of the Limits given at construction for each result that still needs
 * resolving; resolved results leave the flags untouched.
 */
package app.rewrite3;

import app.rules.Limits;
import app.typeref.TypeRef;

/**
 * Watches call results: a result whose type is still to be worked out is a guessed type, which
 * the analysis records as the LAYOUT flag so that the rule chains with it can run.
 */
public class ReplaceVisitor implements Visitor {
	public final Limits limits;

	public ReplaceVisitor(Limits limits) {
		this.limits = limits;
	}

	@Override
	public void visit(TypeRef result) {
		if (result.needsResolve())
			limits.flags.add(Limits.ChangeFlag.LAYOUT);
	}
}
