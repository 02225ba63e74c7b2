/*
 * Records whether any owned node visited has an owner at depth target. matched only ever becomes
 * true, so it must be reset before the tracker is reused.
 */
package app.inline;

import holder.BaseVisitor;

import nodes2.OwnedNode;

public class MatchTracker extends BaseVisitor {

    // A negative target matches every owned node.
    public int target;
    public boolean matched;

    @Override
    public void visitOwned(OwnedNode node) {
        int target = this.target;
        if (target < 0) {
            this.matched = true;
            return;
        }
        this.matched |= node.owner.depth == target;
    }
}
