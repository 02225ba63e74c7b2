/*
 * Declares the callbacks a printer receives, all returning void. These cover output start and end,
 * text of several kinds, declared and referenced names, indentation steps, line starts and ends,
 * empty lines and two marker calls. Any state, such as the current indent or line, lives in the
 * implementation.
 */
package app.events;

/**
 * The printer that the token writer drives: text of each kind, declarations and references,
 * indentation, lines and markers, between one start and one finish.
 */
public interface EventSink {
    /** Starts the output: highest line number and the class file's major and minor version. */
    void onRangeChanged(int maxLine, int major, int minor);

    void onFinish();

    /**
     * Takes plain text with no owner, unlike onPairReady, which also names the owning class.
     */
    void onTitleChanged(String text);

    void onMessage(String constant);

    /** A string or character constant, with the internal name of its owner. */
    void onPairReady(String constant, String owner);

    void onNameChanged(String keyword);

    /** A declared name: kind, internal type name, name, descriptor. */
    void onItemBound(int kind, String internalName, String name, String descriptor);

    /** A referenced name: kind, internal type name, name, descriptor, owner's internal name. */
    void onDetailsBound(int kind, String internalName, String name, String descriptor, String owner);

    /** One more indentation level. */
    void onStop();

    /** One less indentation level. */
    void onStart();

    /** Starts a line of the given source line number. */
    void onPageSelected(int line);

    /** Ends the current line. */
    void onReset();

    /** Adds count empty lines. */
    void onCountChanged(int count);

    /**
     * Markers arrive as bare ints; this interface gives them no fixed meaning.
     */
    void onLevelChanged(int marker);

    void onIndexChanged(int marker);
}
