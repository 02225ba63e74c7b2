package b7;

import n6.d_2;

/**
 * A task that resumes a continuation on a dispatcher; a gives the continuation it resumes.
 */
public abstract class h_2<T> {

  public abstract d_2<T> a();
}
