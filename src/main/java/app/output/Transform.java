/*
 * A single step that writes into a CodeWriter and returns a writer.
 */
package app.output;

public interface Transform {
	public CodeWriter apply(CodeWriter codeWriter);
}
