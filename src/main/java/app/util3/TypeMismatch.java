/*
 * ClassCastException subtype that carries a message; ClassCastException handlers catch it too.
 */
package app.util3;

public class TypeMismatch extends ClassCastException {

  public TypeMismatch(String s) {
    super(s);
  }
}
