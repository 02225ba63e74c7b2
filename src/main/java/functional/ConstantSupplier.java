/*
 * Supplier whose get returns the object given to the constructor, the same object on every call.
 */
package functional;

public final class ConstantSupplier implements Supplier<Object> {
    public final Object value;

    public ConstantSupplier(Object value) {
        this.value = value;
    }

    @Override
    public Object get() {
        return value;
    }
}
