/*
 * Node callback that each rewriter and analyzer here implements.
 */
package app.matching;

import app.graph3.Node;
import app.graph3.NodeStack;

public interface Visitor {
   Node visit(Node node, NodeStack stack);
}
