/*
 * Describes a piece of parsed input by start, end, length and text, with setters for end, length
 * and text, plus flags, an index and its Span node.
 */
package app.parse;

public interface Token {

    int getStart();

    int getEnd();

    int getLength();

    String getText();

    Span getNode();

    void setEnd(int end);

    int getFlags();

    void setLength(int length);

    void setText(String text);

    int getIndex();
}
