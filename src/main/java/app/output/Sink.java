/*
 * Declares an output target for typed entries, raw text and closing.
 */
package app.output;

import app.layout.ExecutionContext;
import app.typemodel.Type;

public interface Sink {
	public void writeEntry(Type type, ExecutionContext context, String str);

	public void writeRaw(String str);

	public void close();
}
