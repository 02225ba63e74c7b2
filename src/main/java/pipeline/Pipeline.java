/*
 * Pairs two operands with the relation between them. Each operand is wrapped in a Cursor and
 * stored under its own marker object, and at(index) picks the marker and looks the operand up.
 */
package pipeline;

import app.router.Marker;
import java.util.IdentityHashMap;
import java.util.Map;
import positions.Cursor;

/**
 * A relation between two operands (TaggedNode kind 12): each operand sits at a marker, markerA
 * is read first and markerB second, and current is the relation between them.
 */
public class Pipeline {
	public Stage current;
	public Marker markerA = new Marker();
	public Marker markerB = new Marker();
	/**
	 * Keyed by identity, so the two markers stay separate entries whatever Marker's equals says.
	 */
	private final Map<Marker, Cursor> operands = new IdentityHashMap<>();

	public Pipeline(Object first, Stage relation, Object second) {
		this.current = relation;
		operands.put(markerA, new Cursor(first));
		operands.put(markerB, new Cursor(second));
	}

	/** The operand read first (0) or second (1). */
	public Cursor at(int index) {
		// Any index other than 0 gives the second operand, so at(5) behaves like at(1). If markerA
		// or markerB is replaced after construction, the lookup for it returns null, since the map
		// holds the original marker objects.
		return operands.get(index == 0 ? markerA : markerB);
	}
}
