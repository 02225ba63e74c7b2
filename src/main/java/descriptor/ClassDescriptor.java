package descriptor;

import app.frames.NodeConverter;
import app.model9.Binding;
import app.model9.PageListener;
import descriptor2.ClassType;
import nodes.Label;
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
        NodeConverter converter = (NodeConverter) binding;
        ClassType type = converter.context.getArrayType(this.descriptor);
        ClassType classOfType = converter.context.resolveClassName("java/lang/Class").withTypeArgument(type);
        converter.environment = new TaggedType(new Label(0, classOfType, type, null));
    }
}
