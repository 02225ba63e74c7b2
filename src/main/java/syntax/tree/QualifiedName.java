/*
 * Visitable single-item view of a NameNode; NameNode and NameList implement it.
 */
package syntax.tree;

import app.util7.SingleItem;

public interface QualifiedName extends Visitable, SingleItem<NameNode> {

}
