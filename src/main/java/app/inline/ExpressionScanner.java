/*
 * A visitor that reports whether an expression mentions a local variable: any local when level is
 * -1, otherwise only the local at that index. Once found is set, walk stops descending, so the
 * scan ends early.
 */
package app.inline;

import holder.BaseVisitor;
import nodes2.OwnedNode;

/**
 * Looks for a local variable reference in an expression: with level -1 any local variable
 * counts, otherwise only the one whose index equals level. found tells the result; set both
 * before each scan.
 */
public class ExpressionScanner extends BaseVisitor {
    public int level = -1;
    public boolean found = false;

    @Override
    public void visitOwned(OwnedNode node) {
        if (level < 0 || node.index == level) {
            found = true;
        }
    }

    @Override
    public void walk(Object child) {
        if (!found) {
            super.walk(child);
        }
    }
}
