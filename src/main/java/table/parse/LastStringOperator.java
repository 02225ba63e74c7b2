/*
 * Binary operator that returns its right operand cast to String, so a merge or reduction keeps the
 * later value.
 */
package table.parse;

import java.util.function.BinaryOperator;

public final class LastStringOperator implements BinaryOperator {
	public static final LastStringOperator INSTANCE = new LastStringOperator();

	@Override
	public final Object apply(Object pLeft, Object pRight) {
		String rtn;
		rtn = (String) pRight;
		return rtn;
	}
}
