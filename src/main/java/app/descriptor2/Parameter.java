/*
 * A parameter that is both Valued and Named, exposing its label, title and annotation set.
 */
package app.descriptor2;

import java.util.Set;

import app.feed.Valued;
import app.records2.Named;

public interface Parameter extends Valued, Named {

	@Override
	String label ();

	@Override
	String title ();

	Set<? extends Descriptor> getAnnotations ();
}
