package app.parse;

/**
 * An Operator that hands out tokens by index and text by position or token range; ParseException
 * reads tokenAt(1) as the failing token.
 */
public interface TokenStream extends Operator {
	Token tokenAt(int index);

	String sliceText(int start, int end);

	String joinRange(Token start, Token end);
}
