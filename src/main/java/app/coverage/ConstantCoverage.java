/*
 * Constant coverage marker told apart only by its int state. It has no owners and no values, and
 * unlike SingleCoverage and MapCoverage it reports isConstant as true.
 */
package app.coverage;

import androidx.lifecycle.m_2;

import java.util.Collection;
import java.util.Collections;

import app.layout.ExecutionContext;
import analysis.Checks;

public class ConstantCoverage extends Coverage {
	public final int state;

	public ConstantCoverage(int state) {
		this.state = state;
	}

	@Override
	public Collection<ExecutionContext> owners() {
		return Collections.emptyList();
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	/**
	 * Adds nothing, so in a combine a FULL or PARTIAL constant leaves the map as it was; only
	 * EMPTY changes the result, because it is checked by identity before addTo.
	 */
	@Override
	public void addTo(m_2 map) {
	}

	@Override
	public Collection<Integer> valuesFor(ExecutionContext ctx) {
		return Collections.emptyList();
	}

	@Override
	public String toString() {
		return Integer.toString(state);
	}
}
