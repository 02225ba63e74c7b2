/*
 * A named expression with optional parameter expressions: the name lives as a NameExpr under
 * TAIL_KEY and the parameters under ARG_KEY. Two nodes match when the other is not top level, the
 * names satisfy valuesMatch and the parameter lists have the same shape. toString prints the bare
 * name, or the name followed by its parameters in angle brackets.
 */
package ast;

import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;

public class Parameterized extends ExprNode {
    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        if (!(node instanceof Parameterized)) {
            return false;
        } else {
            Parameterized other = (Parameterized)node;
            if (node.isTopLevel()) return false;
            if (!BaseEvaluator.valuesMatch(this.getName2(), other.getName2())) return false;
            return this.getParams().sameShape(other.getParams(), ctx);
        }
    }

    public final String getName2() {
        // Reads the text of the TAIL_KEY child, which the constructor sets from the given name.
        return this.firstChildOfType(Terms.TAIL_KEY).text;
    }

    public final TypedChildren<ExprNode> getParams() {
        return new TypedChildren<>(this, Terms.ARG_KEY);
    }

    @Override
    public String toString() {
        TypedChildren<ExprNode> params = this.getParams();
        if (params.isEmpty()) {
            return this.getName2();
        } else {
            StringBuilder sb = new StringBuilder(this.getName2());
            sb.append('<');
            // The flag puts the two-character separator only between parameters. For name M with
            // parameters A and B, the result is M<A, then the separator, then B>.
            boolean first = true;
            for (ExprNode param : params) {
                if (!first) {
                    sb.append(decode(0, 2, 24355));
                }
                first = false;
                sb.append(param);
            }
            sb.append('>');
            return sb.toString();
        }
    }

    private static short[] encodedChars = {
        (short) 24335, (short) 24323
    };
    // Decodes an XOR-masked slice of the character table.
    private static String decode(int start, int end, int xorKey) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char)(encodedChars[start + i] ^ xorKey);
        }
        return new String(decoded);
    }

    public Parameterized(String name) {
        super();
        ExprNode[] emptyArray = ExprNode.EMPTY;
        // The name is stored first, then each element of ExprNode.EMPTY is appended as a
        // parameter.
        this.setChildOfType(Terms.TAIL_KEY, NameExpr.of(name));
        for (ExprNode item : emptyArray) {
            this.appendChild(item, Terms.ARG_KEY);
        }
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitParameterized(this, parameter);
    }
}
