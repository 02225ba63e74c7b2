/*
 * Gathers notes in insertion order and writes them as one block, one note per line with separators
 * only between notes. An empty set writes nothing.
 */
package app.config;

import app.output.CodeWriter;
import app.output.Transform;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The notes gathered for one class or method, written as a comment block ahead of it.
 */
public class DirectiveSet implements Transform {
	public final Set<Directive> directives = new LinkedHashSet<>();

	public DirectiveSet() {
	}

	public void add(String text) {
		// Each call makes a new Directive, and Directive has no equals, so adding the same text
		// twice keeps both lines.
		directives.add(new Directive(text));
	}

	@Override
	public CodeWriter apply(CodeWriter writer) {
		if (directives.isEmpty())
			return writer;
		writer.beginBlock(false);
		// Lines are separated here; endObject ends the last one before closing the block.
		boolean first = true;
		for (Directive directive : directives) {
			if (!first)
				writer.writeSeparator();
			writer.write(directive.toString());
			first = false;
		}
		writer.endObject();
		return writer;
	}
}
