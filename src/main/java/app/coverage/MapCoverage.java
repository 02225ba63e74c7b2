/*
 * Coverage spread over several owners, keyed by ExecutionContext with a set of int values for
 * each. The given map is stored without copying, so later changes to it show in owners, addTo and
 * toString.
 */
package app.coverage;

import androidx.lifecycle.m_2;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import app.layout.ExecutionContext;

public class MapCoverage extends Coverage {
	public final Map<ExecutionContext, Set<Integer>> map;

	public MapCoverage(Map<ExecutionContext, Set<Integer>> map) {
		this.map = map;
	}

	/**
	 * Character table for toString. decodeChars XORs each entry in the range [fromIndex, toIndex)
	 * with the given mask.
	 */
	private static short[] encodedChars = { 17414, 17451, 19860, };
	private static String decodeChars(int fromIndex, int toIndex, int mask) {
		char[] out = new char[toIndex - fromIndex];

		for (int i = 0; i < toIndex - fromIndex; i++) {
			out[i] = (char) (encodedChars[fromIndex + i] ^ mask);
		}

		return new String(out);
	}

	@Override
	public Collection<ExecutionContext> owners() {
		return map.keySet();
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public void addTo(m_2 target) {
		for (Map.Entry<ExecutionContext, Set<Integer>> values : map.entrySet()) {
			ExecutionContext ctx = values.getKey();
			Set<Integer> vals = values.getValue();

			target.a(ctx).addAll(vals);
		}
	}

	@Override
	public Collection<Integer> valuesFor(ExecutionContext ctx) {
		// Returns null, not an empty collection, for a context with no entry, unlike the other
		// coverage kinds.
		return map.get(ctx);
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();

		for (Map.Entry<ExecutionContext, Set<Integer>> ctx : map.entrySet()) {
			// Each entry prints as the owner's method name, then one table character, then each
			// value followed by a second character, then a third character.
			out.append(ctx.getKey().expression.methodName);
			out.append(decodeChars(0, 1, 17501));

			for (Integer value : ctx.getValue()) {
				out.append(value);
				out.append(decodeChars(1, 2, 17415));
			}

			out.append(decodeChars(2, 3, 19913));
		}

		return out.toString();
	}
}
