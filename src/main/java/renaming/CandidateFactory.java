/*
 * Wraps NameCandidate construction as a one-argument function, so a list of class types can be
 * mapped to candidates ranked against this assigner.
 */
package renaming;

import app.functional.Function2;
import app.typemodel.ClassType;

public class CandidateFactory implements Function2 {
	
	public final NameAssigner owner;
	
	public CandidateFactory(final NameAssigner owner) {
		this.owner = owner;
	}
	
	@Override
	public Object apply(final Object o) {
		return new NameCandidate(owner, (ClassType) o);
	}
}
