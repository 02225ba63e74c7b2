/*
 * Abstract function type mapping an Expression to an OverloadResolver.Candidate.
 */
package app.emit;

import app.functional.Function2;
import app.typemodel.Expression;

public abstract class CandidateMapper implements Function2<Expression,OverloadResolver.Candidate> {

}
