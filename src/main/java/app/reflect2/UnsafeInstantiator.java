package app.reflect2;

import java.lang.reflect.InvocationTargetException;

import app.error.ClassFormatException;

/**
 * Creates instances of type by calling the shared reflective method set up in BaseInstantiator.
 */
public class UnsafeInstantiator<T> extends BaseInstantiator<T> {

    public UnsafeInstantiator(Class<T> type) {
        super(type);
    }

    @Override
    public T create() {
        try {
            // Passes the target type and Object.class. Any runtime, access or invocation failure
            // is wrapped in ClassFormatException.
            return this.type.cast(allocateMethod.invoke(allocator, this.type, Object.class));
        } catch (RuntimeException | IllegalAccessException | InvocationTargetException e) {
            throw new ClassFormatException(e);
        }
    }
}
