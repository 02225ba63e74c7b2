/*
 * Subclasses only have to supply a(); no dispatching logic lives here.
 */
package b7;

import n6.Continuation;

/**
 * A task that resumes a continuation on a dispatcher; a gives the continuation it resumes.
 */
public abstract class DispatchedTask<T> {

  public abstract Continuation<T> a();
}
