/*
 * Common base for the token classes; the constructor ignores its Utils argument, and the
 * subclasses shown pass null.
 */
package app.model5;

import app.collect2.Utils;

public abstract class BaseToken {

	public BaseToken(Utils ign) {
    }
}
