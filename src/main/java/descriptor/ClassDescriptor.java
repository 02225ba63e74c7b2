/*
 * Turns a class-literal annotation value into an expression when the converter fires its event.
 * The descriptor is resolved to a type, and the result is stored as the converter's environment.
 */
package descriptor;

import app.frames.NodeConverter;
import app.model9.Binding;
import app.model9.PageListener;
import descriptor2.ClassType;
import syntax.tree.TaggedType;

/** An annotation element value that is a class literal (tag 'c'): the class's descriptor. */
public class ClassDescriptor implements PageListener {
    public final String descriptor;
    public final int kind;

    public ClassDescriptor(String descriptor, int kind) {
        this.descriptor = descriptor;
        this.kind = kind;
    }

    /** Gives the converter the expression Name.class for the descriptor's type. */
    @Override
    public void onEvent(Binding binding) {
        // The binding is assumed to be a NodeConverter; any other binding fails the cast with
        // ClassCastException.
        NodeConverter converter = (NodeConverter) binding;
        ClassType type = converter.context.getArrayType(this.descriptor);
        // The resolved type is wrapped in a ValueNode of kind 0 inside a TaggedType.
        converter.environment = new TaggedType(new nodes.ValueNode(0, type));
    }
}
