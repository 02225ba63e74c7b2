/*
 * Turns a type descriptor into a typeflow node that starts at index, uses 0 as its second bound
 * and carries label, then leaves it in model, replacing any earlier result. index and label are
 * read when the visit runs, so both must be set before the descriptor accepts this builder.
 */
package app.inline;

import java.util.Objects;

import androidx.activity.result.d_2;
import app.frames.TypeResolver;
import descriptor2.ClassType;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.PrimitiveType;
import typeflow.FlagNode;
import typeflow.LinkNode;
import typeflow.Node;
import typeflow.ValueNode;

public class StringLiteralBuilder extends d_2 {
    public Node model;
    public String label;
    public TypeResolver context;
    public int index;
    public StringLiteralBuilder(TypeResolver session) {
        super(7);
        context = session;
    }

    @Override
    public void visitTypeVariable(Literal datum) {
        model = new ValueNode(index, 0, datum, label);
    }

    @Override
    public void visitPrimitive(PrimitiveType value) {
        // requireNonNull fails at once if the primitive is null.
        model = new FlagNode(index, 0, Objects.requireNonNull(value), label);
    }

    @Override
    public void visitClass(ClassType profile) {
        model = new LinkNode(context, index, 0, profile, label);
    }

    @Override
    public void visitInnerClass(Group group) {
        model = new LinkNode(context, index, 0, group, label);
    }
}
