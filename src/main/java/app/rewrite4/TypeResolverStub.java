package app.rewrite4;

import app.functional.Predicate2;
import app.typemodel.Type;

/**
 * Declares no members. It only appears as the ignored constructor argument of
 * RewriteAbortException.
 */
public class TypeResolverStub implements Predicate2<Type> {
}
