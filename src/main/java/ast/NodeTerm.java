/*
 * Represents a comment leaf that keeps its text and kind. It matches only comments equal in both,
 * and it prints itself back with the markers restored.
 */
package ast;

import html.select.EvalContext;
import html.select.Evaluator;

import java.util.Objects;

/**
 * A comment (the node under Terms.NODE_KEY, role "Comment"): a leaf holding its text. Visitors
 * reach it through visitLeaf.
 */
public class NodeTerm extends LeafNode {

    /** The comment text, without the comment markers. */
    public String content;

    /** A line comment (//) when true, else a block comment. */
    public boolean lineComment;

    public NodeTerm(String content, boolean lineComment) {
        this.content = content;
        this.lineComment = lineComment;
    }

    public NodeTerm(String content) {
        // When no kind is given, the text is taken as a line comment.
        this(content, true);
    }

    /** Matches another comment with the same kind and text. */
    @Override
    public boolean matches2(Evaluator other, EvalContext context) {
        if (!(other instanceof NodeTerm) || other.isTopLevel()) {
            return false;
        }
        NodeTerm that = (NodeTerm) other;
        return lineComment == that.lineComment && Objects.equals(content, that.content);
    }

    @Override
    public String toString() {
        return lineComment ? "//" + content : "/*" + content + "*/";
    }
}
