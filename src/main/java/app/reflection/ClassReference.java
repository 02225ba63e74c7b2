package app.reflection;

/**
 * A reference to a Java class as a class object of its own (the class of a view model, ...).
 */
public final class ClassReference implements app.stream.ClassMeta<Object>, app.reflect.Reified<Object> {
    public final Class<?> jClass;

    private ClassReference(Class<?> jClass) {
        this.jClass = jClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class javaClass() {
        return jClass;
    }

    public static ClassReference of(Class<?> jClass) {
        return new ClassReference(jClass);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClassReference && ((ClassReference) other).jClass == jClass;
    }

    @Override
    public int hashCode() {
        return jClass.hashCode();
    }

    @Override
    public String toString() {
        return jClass.toString();
    }
}
