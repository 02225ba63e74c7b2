/*
 * Gives the coroutine context that a suspended computation belongs to.
 */
package n6;

/**
 * A suspended computation that is resumed with a value of type T; c gives its context.
 */
public interface Continuation<T> {

  CoroutineContext c();
}
