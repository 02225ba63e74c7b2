/*
 * Shares the EMPTY, FULL and PARTIAL constants, with states 1, 3 and 2, and declares the coverage
 * factory method.
 */
package app.coverage;

import app.layout.ExecutionContext;

public interface CoverageSource {
	Coverage
			EMPTY = new ConstantCoverage(1),
			FULL = new ConstantCoverage(3),
			PARTIAL = new ConstantCoverage(2);

	Coverage create(int value, ExecutionContext ctx);
}
