/*
 * Rewrite rule for no-op tokens: any other opcode returns false at once, and for a NOP the result
 * is whatever RuleApplier.splice reports.
 */
package app.rewrite3;

import app.layout.ClassInfo;
import app.opcode.TokenType;
import app.tree7.Token;
import chains.RuleApplier;

/**
 * A no-op token that something jumps to is taken out, so its predecessors go straight on to the
 * token after it (the entry token, which nothing jumps to, stays).
 */
public class CallRule implements RuleApplier.Rule {
	public static final CallRule INSTANCE = new CallRule();

	@Override
	public boolean apply(ClassInfo owner, Token token) {
		if (token.opcode != TokenType.NOP)
			return false;
		return RuleApplier.splice(token);
	}
}
