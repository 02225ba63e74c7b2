package app.expr;

import app.model.ClassType;
import app.model.MemberType;
import java.util.Set;
import text.codec.Order;

/**
 * A boolean condition: an expression that can be negated, reshaped and simplified.
 */
public interface Expression extends ClassType {
	/** The negated condition. */
	Expression toListWrap();

	/** The number of terms, counting brackets the precedence around would need. */
	int getWidth(Order outer);

	/** The negation pushed inwards when negating is true, else this condition. */
	Expression withListWrap(boolean negating);

	/** The same condition with its and/or chains leaning right. */
	Expression normalize();

	/** The places a loop over this condition reads. */
	Set<MemberType> getReferencedMembers();

	/** The condition in its plainest form for its operand types. */
	Expression toCanonical();

	/** The condition with constant and double negations folded. */
	Expression simplify();
}
