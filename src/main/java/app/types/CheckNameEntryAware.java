package app.types;

/**
 * A type loader that finds class files by their internal name ("a/b/C").
 */
public interface CheckNameEntryAware extends ReaderCheck {
}
