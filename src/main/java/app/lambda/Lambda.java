/*
 * A Serializable base that fixes a function's parameter count when it is built; arity is final and
 * is also read through getArity.
 */
package app.lambda;

import java.io.Serializable;

/**
 * Base of the compiled lambdas: keeps the number of parameters the function takes.
 */
public abstract class Lambda implements Serializable {

  public final int arity;

  public Lambda(int arity) {
    this.arity = arity;
  }

  public int getArity() {
    return arity;
  }
}
