/*
 * Abstract expression node whose position is always Position.ZERO. The constructor sets it once,
 * it is returned as the first leaf position, and visitors reach every such node through
 * visitUniversal.
 */
package ast;

import html.select.TokenType;
import app.format2.Position;

public abstract class BaseExpr extends Node2 {
    public final Position kind;

    public BaseExpr() {
        Position position = Position.ZERO;
        this.kind = position;
    }

    @Override
    public TokenType<? extends BaseExpr> getTokenType() {
        return (TokenType<? extends BaseExpr>) super.getTokenType();
    }

    @Override
    public int nodeKind() {
        return 8;
    }

    @Override
    public Position firstLeafPosition() {
        return this.kind;
    }

    @Override
    public <T, R> R accept(SelectorVisitor<? super T, ? extends R> visitor, T context) {
        return visitor.visitUniversal(this, context);
    }
}
