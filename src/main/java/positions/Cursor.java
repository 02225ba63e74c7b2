/*
 * Wraps one operand value and prints it as that value.
 */
package positions;

/** One operand of a relation (pipeline.Pipeline), written as its value. */
public final class Cursor {
	public final Object value;

	public Cursor(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// A null value prints as "null" instead of throwing.
		return String.valueOf(value);
	}
}
