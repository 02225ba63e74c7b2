/*
 * Applies a rewrite rule across a token list. splice bypasses a token that has a single successor,
 * linking its predecessors straight to that successor.
 */
package chains;

import app.layout.ClassInfo;
import app.tree7.Token;
import java.util.List;

/** Runs a token rule over every instruction token of a method, before the tokens are translated. */
public class RuleApplier {

	/** One rewrite on a token; true when it changed the graph. */
	public interface Rule {
		boolean apply(ClassInfo owner, Token token);
	}

	public static int rewrite(ClassInfo owner, List<?> tokens, Rule rule) {
		// Every token is tried, and the count is of the tokens the rule changed; a non-Token
		// element makes the cast throw.
		int changed = 0;
		for (Object token : tokens)
			if (rule.apply(owner, (Token) token))
				changed++;
		return changed;
	}

	/** Takes a token with one successor out of the flow: whatever went to it goes on to the successor. */
	public static boolean splice(Token token) {
		// The splice is refused when there is no single successor or no predecessor, and it is
		// also refused below when the token loops to itself.
		if (token.successors.size() != 1 || token.predecessors.isEmpty())
			return false;
		Token next = token.successors.get(0);
		if (next == token)
			return false;
		for (Token pred : token.predecessors) {
			pred.redirectTo(token, next);
			next.predecessors.add(pred);
		}
		token.predecessors.clear();
		next.unlink(token);
		token.successors.clear();
		return true;
	}
}
