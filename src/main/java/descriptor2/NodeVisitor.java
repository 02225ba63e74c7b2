/*
 * Callbacks for the text nodes, one for each node class; each node's accept calls the one for its
 * own class.
 */
package descriptor2;

public interface NodeVisitor {
    void visitText(TextNode text);

    void visitBound(BoundText boundText);

    void visitTextList(TextList textList);
}
