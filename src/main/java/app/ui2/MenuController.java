/*
 * Extends MenuBase with a getDepth() accessor that returns an int.
 */
package app.ui2;

public interface MenuController extends app.ui2.MenuBase {
    int getDepth();
}
