/*
 * Body view that exposes handler ranges, scored refs, node entries and a count, with no rule shown
 * here tying them together.
 */
package app.descriptor2;

import java.util.List;

import app.model8.Node;
import app.records2.Scored;

public interface Table {
	List<? extends Handler2<? extends CatchHandler>> getHandlers ();

	Iterable<? extends Scored> getRefs ();

	Iterable<? extends Node> getEntries ();

	int getCount ();
}
