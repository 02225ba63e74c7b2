/*
 * Coverage of one value under one owning ExecutionContext, as built by
 * DefaultCoverageSource.create for a non-negative value.
 */
package app.coverage;

import androidx.lifecycle.m_2;

import java.util.Collection;
import java.util.Collections;

import app.layout.ExecutionContext;

public class SingleCoverage extends Coverage {
	public final int value;
	/**
	 * Not final; owners and addTo read its current value.
	 */
	public ExecutionContext owner;

	public SingleCoverage(int value, ExecutionContext owner) {
		this.value = value;
		this.owner = owner;
	}

	@Override
	public Collection<ExecutionContext> owners() {
		return Collections.singleton(owner);
	}

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public void addTo(m_2 map) {
		map.a(owner).add(value);
	}

	@Override
	public Collection<Integer> valuesFor(ExecutionContext ctx) {
		// Ignores ctx, so the value comes back for any context, even one other than owner.
		return Collections.singleton(value);
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
