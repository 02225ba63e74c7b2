/*
 * Holds a relation's label and its mirrored label, and copy swaps the two to read the relation
 * with its operands reversed.
 */
package pipeline;

/** The relation a Pipeline states between its operands: its label, and the label it has when the operands trade places. */
public final class Stage {
	public final String label;
	public final String mirrored;

	public Stage(String label, String mirrored) {
		this.label = label;
		this.mirrored = mirrored;
	}

	/** The same relation read with the operands swapped. */
	public Stage copy() {
		// Stage("<", ">").copy() gives label ">" and mirrored "<"; copying twice restores the
		// original labels.
		return new Stage(mirrored, label);
	}
}
