package app.reflect;

/**
 * Something that stands for a Java class and can give it (the Kotlin
 * ClassBasedDeclarationContainer shape).
 */
public interface Reified<T> {

  Class<T> javaClass();
}
