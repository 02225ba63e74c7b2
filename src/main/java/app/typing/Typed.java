package app.typing;

import app.model7.CopyContext;

/**
 * A node that can be copied deeply; the copy context maps shared children to the same copy.
 */
public interface Typed<X> {
	X copy(CopyContext context);
}
