/*
 * A childless leaf node: any Atom matches any other Atom, its node kind is 1, and it prints as a
 * fixed two-character string that toString decodes from its own table on every call.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;
import html.select.TokenType;

public class Atom extends Node2 {
    @Override
    public boolean matches2(Evaluator node, EvalContext ctx) {
        return node instanceof Atom;
    }

    @Override
    public TokenType<? extends Atom> getTokenType() {
        // The cast is unchecked because of type erasure, so it only narrows the declared type and
        // performs no check at run time.
        return (TokenType<? extends Atom>)super.getTokenType();
    }

    private static short[] encodedChars = {
        (short) 21623, (short) 21617
    };
    // Decodes an XOR-masked slice of the character table.
    private static String decode(int start, int end, int xorKey) {
        char[] decoded = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            decoded[i] = (char)(encodedChars[start + i] ^ xorKey);
        }
        return new String(decoded);
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T parameter) {
        return visitor.visitAtom(this, parameter);
    }

    @Override
    public String toString() {
        return decode(0, 2, 21548);
    }

    @Override
    public int nodeKind() {
        return 1;
    }
}
