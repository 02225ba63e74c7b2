/*
 * A Result with no fields and only the default constructor.
 */
package app.model9;

public class EmptyResult2 implements Result {
}
