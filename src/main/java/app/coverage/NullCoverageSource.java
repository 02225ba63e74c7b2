/*
 * Ignores its arguments and returns EMPTY, which ends any combine or merge fold.
 */
package app.coverage;

import app.layout.ExecutionContext;

public class NullCoverageSource implements CoverageSource {
	public static CoverageSource INSTANCE = new NullCoverageSource();

	@Override
	public Coverage create(int value, ExecutionContext ctx) {
		return CoverageSource.EMPTY;
	}
}
