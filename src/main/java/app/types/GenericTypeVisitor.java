/*
 * Adapts the d_2 visitor base to a typed parameter: c0 casts its argument to T and forwards to
 * visit, which by default returns the node unchanged.
 */
package app.types;

import androidx.activity.result.d_2;

public abstract class GenericTypeVisitor<T> extends d_2 {
    public GenericTypeVisitor() {
        super(3);
    }

    @Override
    public Object c0(TypeNode typeNode, Object obj) {
        return visit(typeNode, (T) obj);
    }

    public TypeNode visit(TypeNode typeNode, T t) {
        return typeNode;
    }
}
