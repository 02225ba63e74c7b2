/*
 * Default coverage factory plus the fold helpers behind Coverage.choose. combine reads the own
 * coverage of one base, then feeds each further input through firstMatch into an m_2.
 */
package app.coverage;

import androidx.lifecycle.m_2;

import app.layout.ExecutionContext;

public class DefaultCoverageSource implements CoverageSource {
	public static DefaultCoverageSource INSTANCE = new DefaultCoverageSource();

	@Override
	public Coverage create(int value, ExecutionContext ctx) {
		// Only negative values map to UNKNOWN: create(-1, ctx) returns that shared constant, while
		// create(0, ctx) builds a new SingleCoverage for ctx.
		return value < 0
				? Coverage.UNKNOWN
				: new SingleCoverage(value, ctx);
	}

	// Adds every non-null coverage to the carrier; returns EMPTY as soon as it is met, else null.
	public static Coverage firstMatch(Coverable[] base, m_2 carrier) {
		Coverage out;

		for (Coverable coverable : base) {
			if (coverable == null) continue;

			out = coverable.getCoverage();

			// Inputs met before EMPTY are already in the carrier; every caller shown then discards
			// it and returns EMPTY.
			if (out == CoverageSource.EMPTY) {
				return out;
			}

			out.addTo(carrier);
		}

		return null;
	}

	/** The same as combine. */
	public Coverage derive(Coverable base, Coverable... deps) {
		return combine(base, deps);
	}

	public Coverage combine(Coverable con, Coverable... par) {
		Coverage result = con.getOwnCoverage();

		if (result == CoverageSource.EMPTY)
			return result;

		m_2 map = new m_2(1);
		result.addTo(map);

		result = firstMatch(par, map);

		if (result != null)
			return result;

		return map.b();
	}
}
