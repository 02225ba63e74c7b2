/*
 * Joins Entity and Node and adds a getSize() accessor returning int.
 */
package app.ui2;

public interface CountedMenu extends app.model8.Entity, app.model8.Node {
    int getSize();
}
