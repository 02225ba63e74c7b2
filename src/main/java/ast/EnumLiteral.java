/*
 * An expression node holding one Modifier2 constant. It renders through String.valueOf and matches
 * only a literal holding the same constant.
 */
package ast;

import app.collect.ArrayUtils;
import app.crypto2.Modifier2;
import app.format2.Position;
import app.format3.RenderOptions;
import html.select.EvalContext;
import html.select.Evaluator;

public class EnumLiteral extends ExpressionNode {

    public Modifier2 value;

    static {
        ArrayUtils.asList(Modifier2.values());
    }

    @Override
    public int getOffset() {
        // The offset is the length of the rendered text, so a null value renders as "null" and
        // gives 4.
        return String.valueOf(this.value).length();
    }

    @Override
    public String toOutputString(RenderOptions options) {
        return String.valueOf(this.value);
    }

    public EnumLiteral(Modifier2 value) {
        super(Position.ZERO);
        this.value = value;
    }

    public EnumLiteral(Position position, Modifier2 value) {
        super(position);
        this.value = value;
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
        if (evaluator instanceof EnumLiteral) {
            // Compares references, which is enough for enum constants. Two literals holding null
            // also match.
            return ((EnumLiteral) evaluator).value == this.value;
        }
        return false;
    }
}
