/*
 * Each step takes the visitor of the enclosing written type, plus the options, and returns the
 * visitor for the part the step selects.
 */
package records;

import app.config.DirectiveSet;
import app.typemodel.Visitor;

/**
 * One step of a type annotation's type path (into an array's element type, a nested type, a
 * wildcard's bound, or a type argument): it moves the visitor of the written type to that part.
 */
public interface Step {
    Visitor apply(Visitor visitor, DirectiveSet options);
}
