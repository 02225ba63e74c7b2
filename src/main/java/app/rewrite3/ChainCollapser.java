/*
 * Rewires goto edges past chains of plain gotos and returns how many edges changed; every list
 * element is cast to Token.
 */
package app.rewrite3;

import app.opcode.TokenType;
import app.tree7.Token;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * For large methods: a goto to a plain goto goes straight to where that goto leads, following at
 * most limit gotos (a cycle of gotos is left alone).
 */
public class ChainCollapser {

	public static int collapse(List<?> tokens, int limit) {
		int changed = 0;
		for (Object item : tokens) {
			Token token = (Token) item;
			if (!isGoto(token))
				continue;
			for (int i = 0; i < token.successors.size(); i++) {
				Token target = token.successors.get(i);
				Token end = target;
				Set<Token> seen = new HashSet<>();
				int steps = 0;
				// At least one hop is taken even when limit is 0 or below. Each goto reached is
				// added to seen before the step count is checked, so a chain longer than the limit
				// stops on a recorded goto and is skipped below. For example, with limit 1,
				// A→B→C→D (B and C plain gotos) leaves A alone, while A→B→C sends A to C.
				while (isGoto(end) && seen.add(end) && steps++ < Math.max(limit, 1))
					end = end.successors.get(0);
				// The edge stays as it is when nothing was followed, when a cycle or the limit
				// stopped the walk, or when the new target would be the goto itself.
				if (end == target || seen.contains(end) || end == token)
					continue;
				token.successors.set(i, end);
				target.unlink(token);
				end.predecessors.add(token);
				changed++;
			}
		}
		return changed;
	}

	private static boolean isGoto(Token token) {
		// A goto that carries labels is neither followed nor rewired.
		return (token.opcode == TokenType.GOTO || token.opcode == TokenType.GOTO_W) && token.successors.size() == 1
				&& token.labels.isEmpty();
	}
}
