/*
 * Abstract base that passes the fixed value 3 to its superclass constructor and adds nothing else.
 */
package app.types;

public abstract class BaseTypeRef extends androidx.activity.result.d_2 {

  public BaseTypeRef() {
    super(3);
  }

}
