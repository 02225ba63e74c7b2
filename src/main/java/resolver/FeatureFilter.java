/*
 * Declares the four yes/no questions an exception check asks; AcceptAllFilter answers yes to all
 * but an empty type set.
 */
package resolver;

import app.expr.FunctionNode;
import app.model.ClassType;
import app.typeref.TypeRef;
import java.util.Set;

/**
 * Which exceptions a protected region catches: asked whether a call, an expression that throws,
 * or a set of exception types could be caught there.
 */
public interface FeatureFilter {
	boolean acceptsRequest(FunctionNode call);

	boolean acceptsContext(ClassType thrown);

	boolean acceptsProviders(Set<? extends app.typemodel.Type> types);

	/** True when the region catches anything at all that needs the check. */
	boolean isUsable();
}
