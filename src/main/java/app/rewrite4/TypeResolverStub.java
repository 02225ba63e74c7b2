package app.rewrite4;

import app.functional.Predicate2;
import app.typemodel.Type;

/**
 * It only appears as the ignored constructor argument of RewriteAbortException; as a predicate it
 * accepts the types that are known (not null).
 */
public class TypeResolverStub implements Predicate2<Type> {
  @Override
  public boolean test(Type type) {
    return type != null;
  }
}
