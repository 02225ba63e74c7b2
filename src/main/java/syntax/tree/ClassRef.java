/*
 * Visitable single-item view of a ClassType; ClassType and ClassTypeList implement it.
 */
package syntax.tree;

import app.util7.SingleItem;

public interface ClassRef extends Visitable, SingleItem<ClassType> {

}
