/*
 * A node holding two typed child collections: SimpleTerm children under TYPE_KEY and Node children
 * under Terms.PREDICATE_KEY. Matching requires another TypedPairNode that is not top-level, whose
 * two collections each have the same shape under sameShape with the context. typeFilter and
 * nodeFilter build a new TypedChildren view on every call. accept sends visitors to
 * visitTypedPair.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;
import java.util.Objects;

public class TypedPairNode extends Node2 {

    private static short[] encodedChars = {11602, 11632, 11618, 11636, 11613, 11632, 11635, 11636, 11645};

    /**
     * The key name is decoded at class load from the table above, which is initialized first
     * because it is declared earlier.
     */
    public static final TokenType<SimpleTerm> TYPE_KEY = new TokenType<>(decodeString(0, 9, 11537), SimpleTerm.class, null);

    @Override
    public boolean matches2(Evaluator evaluator, EvalContext evalContext) {
        if (!(evaluator instanceof TypedPairNode) || Objects.requireNonNull((TypedPairNode) evaluator).isTopLevel()) {
            return false;
        }
        // The type collections are compared first, and the predicate collections are checked only
        // when the type collections have the same shape.
        if (!typeFilter().sameShape(((TypedPairNode) evaluator).typeFilter(), evalContext) || !nodeFilter().sameShape(((TypedPairNode) evaluator).nodeFilter(), evalContext)) {
            return false;
        }
        return true;
    }

    public final TypedChildren<SimpleTerm> typeFilter() {
        return new TypedChildren<>(this, TYPE_KEY);
    }

    public final TypedChildren<Node> nodeFilter() {
        return new TypedChildren<>(this, Terms.PREDICATE_KEY);
    }

    // Decodes an XOR-encoded string from the table.
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T t) {
        return visitor.visitTypedPair(this, t);
    }

    @Override
    public TokenType<? extends TypedPairNode> getTokenType() {
        return (TokenType<? extends TypedPairNode>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 1;
    }
}
