/*
 * The kind an Edge carries in its kind field.
 */
package app.graph5;

/**
 * How control passes along an edge: normally, to an exception handler, out of a protected region
 * towards its finally handler, or from the end of a finally handler.
 */
public enum EdgeKind {
   NORMAL,
   EXCEPTION,
   LEAVE,
   END_FINALLY
}
