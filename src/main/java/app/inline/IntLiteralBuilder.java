/*
 * Turns a type descriptor into a typeflow node spanning lower to upper and leaves it in model,
 * replacing any earlier result. The kind of node depends on which descriptor kind is visited.
 * lower and upper are read when the visit runs, so they must be set before the descriptor accepts
 * this builder.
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

public class IntLiteralBuilder extends d_2 {
    public Node model;
    public TypeResolver context;
    public int lower;
    public int upper;
    public IntLiteralBuilder(TypeResolver session) {
        super(7);
        context = session;
    }

    @Override
    public void visitTypeVariable(Literal datum) {
        model = new ValueNode(lower, upper, datum);
    }

    @Override
    public void visitPrimitive(PrimitiveType value) {
        // requireNonNull fails at once with a NullPointerException if the primitive is null.
        model = new FlagNode(lower, upper, Objects.requireNonNull(value), null);
    }

    @Override
    public void visitClass(ClassType profile) {
        // Class and inner-class descriptors both give a LinkNode that also holds the resolver.
        model = new LinkNode(context, lower, upper, profile, null);
    }

    @Override
    public void visitInnerClass(Group group) {
        model = new LinkNode(context, lower, upper, group, null);
    }
}
