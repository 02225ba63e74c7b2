/*
 * A filter that answers yes to every question but one: a set of provider types is accepted only
 * when it is not empty.
 */
package resolver;

import app.expr.FunctionNode;
import app.model.ClassType;
import app.typeref.TypeRef;
import java.util.Set;

/** The plain exception check: any call, any throw and any set of types may be caught. */
public class AcceptAllFilter implements FeatureFilter {
	/**
	 * One shared instance; the class holds no state, so one object serves every caller.
	 */
	public static final AcceptAllFilter ACCEPT_ALL = new AcceptAllFilter();

	@Override
	public boolean acceptsRequest(FunctionNode call) {
		return true;
	}

	@Override
	public boolean acceptsContext(ClassType thrown) {
		return true;
	}

	@Override
	public boolean acceptsProviders(Set<? extends app.typemodel.Type> types) {
		return !types.isEmpty();
	}

	@Override
	public boolean isUsable() {
		return true;
	}
}
