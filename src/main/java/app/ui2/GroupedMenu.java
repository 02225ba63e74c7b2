/*
 * Container whose entries() is narrowed to a list of Keyed values.
 */
package app.ui2;

public interface GroupedMenu extends app.model8.Container {
    @Override
    java.util.List<? extends app.model8.Keyed> entries();
}
