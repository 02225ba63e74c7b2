/*
 * A Transform that also names a style and wraps a writer.
 */
package app.output;

import text.codec.Order;
import app.config.Collation;

public interface Stage extends Transform {
	public Order getStyle();

	public CodeWriter wrapWith(CodeWriter writer, Order order, Collation config);
}
