/*
 * Removal goes through the iterator, so the sequence is edited while it is being walked. Nested
 * elements reached through accept get the same treatment, and target is shared across all levels.
 */
package app.frames;

import app.tree3.Element;
import app.tree3.Sequence;

import holder.BaseVisitor;

import typeflow.Node;

import nodes2.OwnedNode;

import java.util.Iterator;

/**
 * Drops root statements whose source refers to the target variable and visits all others.
 */
public class ReferenceRemover extends BaseVisitor {
    /**
     * Compared by identity with each source's owner.
     */
    public Node target;
    
    @Override
    public void visitSequence(Sequence seq) {
        if (!seq.isEmpty()) {
            Iterator<app.tree3.Node> iter = seq.iterator();
            while (iter.hasNext()) {
                Element item = iter.next();
                if (item.isRoot()) {
                    // Root elements whose source is not ready, or is owned by another node, are
                    // kept but not visited.
                    if (item.getSource().isReady() && ((OwnedNode)item.getSource()).owner == target) iter.remove();
                } else {
                    item.accept(this);
                }
            }
        }
    }
    
    public ReferenceRemover(Node v) {
        target = v;
    }
}
