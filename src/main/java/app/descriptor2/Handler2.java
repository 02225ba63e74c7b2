/*
 * A code range from start to end with its ordered list of catch entries of type EH.
 */
package app.descriptor2;

import java.util.List;

public interface Handler2<EH extends CatchHandler> {
	int getStart ();

	int getEnd ();

	List<? extends EH> getCatchTypes ();
}
