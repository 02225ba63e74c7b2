/*
 * NullPointerException subtype with nothing added, so NullPointerException handlers also catch it.
 */
package app.util3;

public class NullRef extends NullPointerException {

}
