/*
 * Gives every new key a fresh, empty ArrayList, so no two keys ever share one list; the key itself
 * is ignored.
 */
package app.tree7;

import app.functional.Function2;
import java.util.ArrayList;
import java.util.List;

/** Makes the empty list a loading map keeps for a key seen for the first time. */
public class LinkListFactory implements Function2<Object, List<Object>> {
	@Override
	public List<Object> apply(Object key) {
		return new ArrayList<>();
	}
}
