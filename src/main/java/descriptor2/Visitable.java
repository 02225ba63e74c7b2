/*
 * Lets a type parameter or a parameter list pass itself to a NodeVisitor.
 */
package descriptor2;

import app.util7.SingleItem;

/**
 * A type parameter (TextNode, BoundText) or a list of them (TextList).
 */
public interface Visitable extends SingleItem<TextNode> {
    void accept(NodeVisitor visitor);
}
