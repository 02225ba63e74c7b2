/*
 * A node of kind 14 carrying a set of integers, which is null until assigned.
 */
package app.codegen;

import java.util.Set;

public class IndexSetNode extends Node {
    public Set<Integer> values = null;

    {
        this.kind = 14;
    }
}
