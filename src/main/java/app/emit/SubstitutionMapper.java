/*
 * Function that rewrites Composite types through a fixed Substitution and returns every other type
 * unchanged; OverloadResolver.substitute maps parameter lists through it.
 */
package app.emit;

import app.functional.Function2;
import app.typemodel.Composite;
import app.typemodel.Substitution;
import app.typemodel.Type;

public class SubstitutionMapper implements Function2<Type,Type> {

	public final Substitution substitution;

    @Override
    public Type apply(Type t){ return t instanceof Composite ? ((Composite)t).rewrite(substitution) : t; }

	public SubstitutionMapper(OverloadResolver.Candidate candidate, Substitution substitution) {
		this.substitution = substitution;
	}

}
