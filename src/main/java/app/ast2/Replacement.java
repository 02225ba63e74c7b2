/*
 * Models a yield statement that supplies a switch-expression case's value. Writing, walking and
 * hashing come from ValueStep. Equality depends on the class and the value only.
 */
package app.ast2;

import app.coverage.Coverage;
import app.model.ClassType;
import app.output.CodeWriter;

/**
 * The value a case of a switch expression yields: yield value; (the switch rewrite puts it where
 * a branch's outcome is known).
 */
public class Replacement extends ValueStep {
	public Replacement(Coverage coverage, ClassType value) {
		super(coverage, value);
	}

	@Override
	public CodeWriter apply(CodeWriter r) {
		return r.write("yield ").apply(value).writeSpace();
	}

	@Override
	public boolean equals(Object o) {
		// A FlagStep with the same value is not equal, because the instanceof check keeps the two
		// statement kinds apart.
		return o instanceof Replacement && value.equals(((Replacement) o).value);
	}
}
