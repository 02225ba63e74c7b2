package n6;

/**
 * The context a continuation runs in (its dispatcher and other elements).
 */
public interface CoroutineContext {
}
