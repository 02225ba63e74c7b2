/*
 * Holds an ordered list of conditions under Terms.LEFT_KEY, and both constructors give it position
 * -34. The shared EMPTY instance of the nested Empty class stands in as a default value, for
 * example for Conjunction.QUERY_KEY.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

public class Group extends Condition {
    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        if (!(node instanceof Group)) {
            return false;
        } else {
            Group other = (Group)node;
            // A real group never matches the EMPTY placeholder, even when this group has no
            // children of its own.
            if (other instanceof Group.Empty) return false;
            return this.getChildren().sameShape(other.getChildren(), ctx);
        }
    }

    public static final Group EMPTY = new Empty();

    // Placeholder group used as the default value of group keys.
    public static final class Empty extends Group {
        private Empty() {}

        @Override
        public boolean matches2(Evaluator node, EvalContext ctx) {
            return node == null || node.isTopLevel();
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
            // Returns null without calling the visitor, so visitors never reach the placeholder
            // through accept.
            return null;
        }
    }

    public final TypedChildren<Condition> getChildren() {
        return new TypedChildren<>(this, Terms.LEFT_KEY);
    }

    public Group() {
        super(-34);
    }

    public Group(Iterable<Condition> conditions) {
        super(-34);
        TypedChildren<Condition> typed = this.getChildren();
        // Conditions are attached in iteration order, and a null iterable throws
        // NullPointerException here.
        for (Condition condition : conditions) {
            typed.attach(condition);
        }
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitGroup(this, parameter);
    }
}
