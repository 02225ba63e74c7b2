/*
 * Declares no members of its own; a Callback is a Visitor under another type name.
 */
package app.net2;

import app.matching.Visitor;

public interface Callback extends Visitor {

}
