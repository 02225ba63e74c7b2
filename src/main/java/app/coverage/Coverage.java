/*
 * Abstract coverage value plus static helpers that fold several Coverable inputs into one result.
 * Through addTo each subclass puts its owner-to-values entries into an m_2. combine and merge fill
 * one m_2 from each input in turn and return map.b(). As soon as any input yields EMPTY, compared
 * by identity, they return EMPTY at once.
 */
package app.coverage;

import androidx.lifecycle.m_2;

import java.util.Collection;
import java.util.Objects;

import app.layout.ExecutionContext;

public abstract class Coverage {
	/**
	 * These are aliases, not new objects: UNKNOWN is the FULL constant and ABSENT is the PARTIAL
	 * one.
	 */
	public static final Coverage UNKNOWN = CoverageSource.FULL;
	public static final Coverage ABSENT = CoverageSource.PARTIAL;

	public static DefaultCoverageSource factory = DefaultCoverageSource.INSTANCE;

	/** The shared factory, as the statement nodes name it (RISKY.derive = factory.combine). */
	public static final DefaultCoverageSource RISKY = factory;

	public abstract Collection<ExecutionContext> owners();
	public abstract boolean isConstant();
	public abstract void addTo(m_2 map);
	public abstract Collection<Integer> valuesFor(ExecutionContext ctx);

	public static Coverage choose(Coverable base, Coverable... options) {
		return factory.combine(base, options);
	}

	// Collects the coverage of base, every element of cov and then the options;
	// EMPTY anywhere short-circuits the whole result.
	public static Coverage combine(Coverable base, Collection cov, Coverable... empty) {
		Objects.requireNonNull(factory);
		Coverage result = base.getOwnCoverage();

		if (result == CoverageSource.EMPTY)
			return result;

		m_2 map = new m_2(1);
		result.addTo(map);

		for (Object item : cov) {
			// An element that is not a Coverable throws ClassCastException, and null elements are
			// skipped.
			Coverable coverable = (Coverable) item;
			if (coverable == null) continue;

			result = coverable.getCoverage();

			if (result == CoverageSource.EMPTY)
				return result;

			result.addTo(map);
		}

		result = DefaultCoverageSource.firstMatch(empty, map);

		if (result != null)
			return result;

		return map.b();
	}

	public static Coverage merge(Coverable... cov) {
		Objects.requireNonNull(factory);

		// cov[0] is tested on its own coverage here, then read again through getCoverage inside
		// firstMatch.
		if (cov.length == 0 || cov[0].getOwnCoverage() == CoverageSource.EMPTY)
			return CoverageSource.EMPTY;

		m_2 map = new m_2(1);

		Coverage result = DefaultCoverageSource.firstMatch(cov, map);

		if (result != null)
			return result;

		return map.b();
	}
}
