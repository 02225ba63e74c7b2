/*
 * Holds two Tokens, first and second, as a BaseVisitor built with 7, the same value StrokePair
 * passes.
 */
package app.render;

import app.router.Token;

import codec.BaseVisitor;

public final class LinePair extends BaseVisitor {
    public final Token first;
    public final Token second;

    public LinePair(Token f, Token s) {
        super(7);
        this.first = f;
        this.second = s;
    }
}
