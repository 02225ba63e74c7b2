/*
 * Holds a name as a NameExpr child under TAIL_KEY, filled either from a qualified name or from an
 * expression's type. It compares with other name nodes by that child alone. The qualified-name
 * constructor also keeps the QualifiedName as an attribute, and the expression constructor keeps
 * the resolved TypeNode when one exists. NULL is a shared sentinel that reports itself as
 * top-level and matches only a null or top-level counterpart.
 */
package ast;

import app.types.QualifiedName;
import app.types.TypeNode;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class NameTerm extends Node2 {
    private static short[] DATA = {10387, 10391, 10378, 10389, 10376, 10382, 8846, 8842};

    public NameTerm() {
    }

    public NameTerm(QualifiedName name) {
        // The name text gets a two-character suffix built from DATA[6..8), so getKey returns more
        // than name.asString().
        setName(name.asString() + decode(6, 8, 8864));
        attributes.setValue(TypeKeys.VALUE_KEY, name);
    }

    public NameTerm(ExprNode type) {
        TypeNode valueType = type.getTypeValue();
        // Without a type value, the child falls back to the expression's toString and no FLAG_KEY
        // attribute is stored.
        if (valueType != null) {
            setName(valueType.getName());
            attributes.setValue(TypeKeys.FLAG_KEY, valueType);
        } else {
            setName(type.toString());
        }
    }

    // Decodes an XOR-masked slice of DATA.
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (DATA[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
        return visitor.visitNameTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof NameTerm) {
            NameTerm as = (NameTerm) evaluator;
            return getNameExpr().matches2(as.getNameExpr(), context);
        }
        return false;
    }

    /** The imported name's text. */
    public final String getKey() {
        // Reads the text of the TAIL_KEY child written by a constructor or by setName.
        return getNameExpr().text;
    }

    public final NameExpr getNameExpr() {
        return firstChildOfType(Terms.TAIL_KEY);
    }

    public final void setName(String name) {
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(name));
    }

    @Override
    public TokenType<? extends NameTerm> getTokenType() {
        return (TokenType<? extends NameTerm>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }

    public static final Token KEY = new Token(decode(0, 6, 10490), 1);

    public static final NameTerm NULL = new NullName();

    public static final class NullName extends NameTerm {
        public NullName() {
        }

        @Override
        public final boolean isTopLevel() {
            return true;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
            // Visitors never reach a visit method for the sentinel; they get null back.
            return null;
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext context) {
            return evaluator == null || evaluator.isTopLevel();
        }
    }
}
