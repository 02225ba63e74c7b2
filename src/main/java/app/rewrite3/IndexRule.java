/*
 * Rule that splices out IINC tokens with a zero increment and returns false for every other token.
 */
package app.rewrite3;

import app.layout.ClassInfo;
import app.opcode.TokenType;
import app.tree7.Token;
import chains.RuleApplier;

/** An increment of a local by zero changes nothing: the token is taken out of the flow. */
public class IndexRule implements RuleApplier.Rule {
	public static final IndexRule INSTANCE = new IndexRule();

	@Override
	public boolean apply(ClassInfo owner, Token token) {
		// Only the short form with exactly two operand bytes and a zero second byte qualifies; a
		// missing array or one of another length is left alone.
		if (token.opcode == TokenType.IINC && token.bytes != null && token.bytes.length == 2 && token.bytes[1] == 0)
			return RuleApplier.splice(token);
		// The wide form needs at least four bytes and a zero value from intAt two bytes before the
		// end.
		if (token.opcode == TokenType.IINC_WIDE && token.bytes != null && token.bytes.length >= 4
				&& token.intAt(token.bytes.length - 2) == 0)
			return RuleApplier.splice(token);
		return false;
	}
}
