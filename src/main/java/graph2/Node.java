/*
 * Graph node with parent and child links, shown as 'x' when marked, else '.'.
 */
package graph2;

import java.util.List;

public class Node implements Symbol {
    public Node parent;
    public List<Node> children;
    public boolean marked = false;

    @Override
    public char symbol() {
        return marked ? 'x' : '.';
    }
}
