/*
 * Accepts a MethodType whose name equals the target signature's method name; ReferenceChecker
 * passes it to TypeUtils.collectMethods to keep same-named methods.
 */
package app.rewrite2;

import app.collect.Filter;
import app.collect.Strings;
import app.types.MethodSignature;
import app.types.MethodType;

public class TargetPredicate implements Filter<Object> {
	public final MethodSignature target;

	@Override
	public boolean test(Object input) {
		MethodType candidate = (MethodType) input;
		return Strings.equals(candidate.getName(), this.target.methodName);
	}

	public TargetPredicate(ReferenceChecker referenceChecker, MethodSignature target) {
		this.target = target;
	}
}
