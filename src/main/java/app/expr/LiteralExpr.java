/*
 * Constant node that writes itself through its literal's renderWith, passing the fixed argument 2.
 */
package app.expr;

import app.fold.Literal;
import app.output.CodeWriter;

public class LiteralExpr extends ConstantNode {

    public LiteralExpr(Literal value) {
        super(value);
    }

    @Override
    public CodeWriter writeBody(CodeWriter writer) {
        return this.value.renderWith(writer, 2);
    }
}
