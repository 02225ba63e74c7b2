/*
 * Mapper that wraps a Node2 in a NodeChain; a null input throws NullPointerException, and an input
 * of any other type fails the cast.
 */
package app.flow;

import java.util.Objects;

import ast.Node2;
import ast.NodeChain;
import functional.Mapper;

public final class FlowNodeMapper implements Mapper {
    @Override
    public final java.lang.Object apply(java.lang.Object o) {
        Node2 n = (Node2) o;
        Objects.requireNonNull(n);
        return new NodeChain(n);
    }
}
