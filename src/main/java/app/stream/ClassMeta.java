package app.stream;

/**
 * A class as a value (the Kotlin KClass shape). Implementations also are app.reflect.Reified,
 * which gives the Java class behind it.
 */
public interface ClassMeta<T> {
}
