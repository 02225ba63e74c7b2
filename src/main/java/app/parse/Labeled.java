package app.parse;

/**
 * Something that can report the Token it came from and a text label.
 */
public interface Labeled {
	Token getToken();

	String getLabel();
}
