/*
 * Holds an offset, a line number and a kind value, all set once in the constructor with no checks
 * on any of them.
 */
package app.attribute;

/**
 * One row of a method's line number table: the bytecode offset where a source line starts.
 */
public class Annotation {
    public final int startPc;
    public final int lineNumber;
    public final int kind;

    public Annotation(int startPc, int lineNumber, int kind) {
        this.startPc = startPc;
        this.lineNumber = lineNumber;
        this.kind = kind;
    }
}
