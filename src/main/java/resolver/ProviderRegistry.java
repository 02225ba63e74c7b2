/*
 * Keeps one fixed set, built once, holding only the class type named
 * java.lang.ArithmeticException; Collections.singleton makes it unmodifiable.
 */
package resolver;

import app.typemodel.ClassType;
import app.typemodel.Type;
import java.util.Collections;
import java.util.Set;

/**
 * The exceptions integer arithmetic may throw (division by zero): a region that catches one of
 * them must keep such an operation inside.
 */
public class ProviderRegistry {
	public static final Set<Type> providers = Collections.singleton(ClassType.fromClassName("java.lang.ArithmeticException"));
}
