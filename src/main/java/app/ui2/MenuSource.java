/*
 * Node that also exposes a list of Number values and an int count.
 */
package app.ui2;

public interface MenuSource extends app.model8.Node {
    java.util.List<Number> getValues();
    int getCount();
}
