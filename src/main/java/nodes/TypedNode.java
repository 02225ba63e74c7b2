/*
 * Abstract node holding a mutable Type that type() returns. Subclasses pass the type at
 * construction, and setType can replace it later.
 */
package nodes;

import descriptor2.Type;

public abstract class TypedNode extends BaseNode {
    public Type type;

    public TypedNode(int index, Type type) {
        super(index);
        this.type = type;
    }

    public TypedNode(Type type) {
        this.type = type;
    }

    @Override
    public Type type() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
