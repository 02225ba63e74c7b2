package app.stream;

/**
 * The getter of a property (the Kotlin KProperty.Getter shape); Stream.reader() gives it.
 */
public interface LabelState {
}
