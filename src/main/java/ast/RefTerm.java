/*
 * Represents a named reference with a list of scope expressions under NAME_KEY, a name under
 * TAIL_KEY and an inner compound selector under TYPE_KEY. Matching requires a non-top-level
 * counterpart, same-shaped scope lists, names equal under valuesMatch and matching inner
 * selectors, checked in that order. WrappedRef lets a plain BaseEvaluator stand in as a RefTerm by
 * forwarding traversal and matching to it.
 */
package ast;

import app.location.TaggedNode;
import html.select.BaseEvaluator;
import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class RefTerm extends Node2 {
    private static short[] DATA = {3453, 3455, 3434, 3453, 3446};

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
        return visitor.visitRefTerm(this, arg);
    }

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext context) {
        if (evaluator instanceof RefTerm) {
            RefTerm as = (RefTerm) evaluator;
            return !as.isTopLevel() && getScope().sameShape(as.getScope(), context) &&
                    BaseEvaluator.valuesMatch(getRefName(), as.getRefName()) && getInner().matches2(as.getInner(), context);
        }
        return false;
    }

    public RefTerm() {

    }

    public RefTerm(CompoundSelector inner) {
        setChildOfType(Terms.TYPE_KEY, inner);
    }

    /**
     * Neither constructor sets TAIL_KEY or NAME_KEY; setName supplies the name.
     */
    public final CompoundSelector getInner() {
        return firstChildOfType(Terms.TYPE_KEY);
    }

    public final TypedChildren<ExprNode> getScope() {
        return new TypedChildren<>(this, Terms.NAME_KEY);
    }

    public final String getRefName() {
        return firstChildOfType(Terms.TAIL_KEY).text;
    }

    public final void setName(String name) {
        setChildOfType(Terms.TAIL_KEY, NameExpr.of(name));
    }

    public static final Token ROOT = new Token(decode(0, 5, 3358), 1);

    /**
     * Its constructor leaves its own child slots empty, and traversal, matching and visiting all
     * go through inner.
     */
    public static final class WrappedRef extends RefTerm {
        public final BaseEvaluator inner;

        public WrappedRef(BaseEvaluator baseEvaluator) {
            this.inner = baseEvaluator;
        }

        @Override
        public boolean traverse(TokenType tokenType, Evaluator evaluator, EvalContext context, TaggedNode node) {
            return inner.traverse(tokenType, evaluator, context, node);
        }

        @Override
        public boolean matches2(Evaluator evaluator, EvalContext context) {
            return inner.matches2(evaluator, context);
        }

        @Override
        public int nodeKind() {
            // Returns 9 where RefTerm returns 1.
            return 9;
        }

        @Override
        public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T arg) {
            // Visitors receive both the wrapper and the wrapped evaluator through visitDelegating
            // rather than visitRefTerm.
            return visitor.visitDelegating(this, inner, arg);
        }
    }

    @Override
    public TokenType<? extends RefTerm> getTokenType() {
        // Narrows the inherited token type with an unchecked generic cast, which is not checked at
        // run time.
        return (TokenType<? extends RefTerm>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }
}
