/*
 * Single-method interface giving the one character that renders a node.
 */
package graph2;

public interface Symbol {
    char symbol();
}
