/*
 * Callback interface that receives one Node2 to process.
 */
package app.rewrite2;

import ast.Node2;

public interface NodeVisitor {
    void visit(Node2 field);
}
