/*
 * Sets visited when a type-variable term is reached while walking type terms, looking through
 * wildcard and intersection wrappers. Unbounded wildcards are ignored.
 */
package app.inline;

import holder.BaseVisitor;

import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.WildcardTerm;

public class FlagVisitor extends BaseVisitor {

    /**
     * Once true, it stays true; nothing here clears it before reuse.
     */
    public boolean visited = false;

    public FlagVisitor() {
        super(10);
    }

    @Override
    public void visitWildcard(OptionalTerm term) {
        term.inner.acceptVisitor(this);
    }

    @Override
    public void visitIntersection(NegatedTerm term) {
        term.inner.acceptVisitor(this);
    }

    @Override
    public void visitTypeVariable(Literal term) {
        this.visited = true;
    }

    @Override
    public void visitUnbounded(WildcardTerm term) {
    }
}
