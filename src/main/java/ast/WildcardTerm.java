/*
 * A condition that matches any other WildcardTerm regardless of position, and reports its type
 * field as its first leaf position.
 */
package ast;

import app.format2.Position;
import html.select.EvalContext;
import html.select.Evaluator;

public final class WildcardTerm extends Condition {
    public Position type;

    public WildcardTerm() {
        super(-34);
        // Both constructors start type at Position.ZERO; the field is public and may be
        // reassigned.
        this.type = Position.ZERO;
    }

    public WildcardTerm(int i) {
        super(i);
        this.type = Position.ZERO;
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitWildcardTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        return evaluator instanceof WildcardTerm;
    }

    @Override
    public Position firstLeafPosition() {
        return this.type;
    }
}
