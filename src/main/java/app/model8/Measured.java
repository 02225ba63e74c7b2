/*
 * A Weighted node that adds an int span.
 */
package app.model8;

public interface Measured extends Weighted {
    int span();
}
