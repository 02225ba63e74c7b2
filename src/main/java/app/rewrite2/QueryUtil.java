/*
 * Returns the first lookup result; an empty result makes next() throw NoSuchElementException.
 */
package app.rewrite2;

import html.select.EvalContext;

public final class QueryUtil {

	public static Object firstOf(EvalContext ctx, String pattern) {
		Object r = ctx.lookup(pattern).iterator().next();
		return r;
	}
}
