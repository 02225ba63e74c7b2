/*
 * Carries per-connection data on top of the inherited ValueStore: collected names and Sized
 * values, the current method signature and annotation, and a PrintContext.
 */
package app.codec2;

import app.codec.ValueStore;
import app.types.Annotation;
import app.types.MethodSignature;
import app.types.Sized;
import app.classpath.FreezableList;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ConnectionState extends ValueStore {

    public final List<String> names = new FreezableList<>();

    /**
     * LinkedHashSet drops duplicate Sized values while keeping the order they were first added.
     */
    public final Set<Sized> sized = new LinkedHashSet<>();

    public MethodSignature signature;

    public Annotation annotation;

    public PrintContext printContext = new PrintContext();

    public ConnectionState() {
    }

    public ConnectionState(PrintContext printContext) {
        this.printContext = printContext;
    }

    public MethodSignature getSignature() {
        return signature;
    }

    public Annotation getAnnotation() {
        return annotation;
    }
}
