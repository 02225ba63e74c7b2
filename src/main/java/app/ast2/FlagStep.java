/*
 * Models an expression used as a statement. The inline flag decides whether a space follows it.
 * Equality and matching depend only on the expression.
 */
package app.ast2;

import app.codec.ValueCursor;
import app.coverage.Coverage;
import app.model.ClassType;
import app.listener.Listener;
import app.output.CodeWriter;

/**
 * An expression used as a statement.
 */
public class FlagStep extends ValueStep {
	/** Written inside another statement: no separator after it. */
	public final boolean inline;

	public FlagStep(Coverage coverage, ClassType value, boolean inline) {
		super(coverage, value);
		this.inline = inline;
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		r.apply(value);
		// An inline statement returns the writer untouched so that the enclosing statement
		// continues on the same text.
		return inline ? r : r.writeSpace();
	}

	@Override
	public boolean equals(Object o) {
		// Agrees with ValueStep.hashCode, which also hashes only value.
		return o instanceof FlagStep && value.equals(((FlagStep) o).value);
	}

	@Override
	public boolean matchesNode(ValueCursor c, Listener l) {
		if (!equals(c.current())) return false;
		c.advance();
		return true;
	}
}
