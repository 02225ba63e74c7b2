/*
 * Anything that supplies coverage; combine reads getOwnCoverage for the base and getCoverage for
 * the other inputs.
 */
package app.coverage;

public interface Coverable {
	Coverage getCoverage();
	Coverage getOwnCoverage();
	void attach(Coverable coverable);
}
