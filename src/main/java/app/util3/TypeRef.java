package app.util3;

/**
 * A value computed on first use (the Kotlin Lazy shape). Lazy and the view-model lazy implement
 * it.
 */
public interface TypeRef<T> {

  T getValue();
}
