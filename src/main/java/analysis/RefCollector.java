/*
 * Its single abstract method lets a lambda be passed wherever uses are reported.
 */
package analysis;

import app.model.MemberType;

/**
 * Told of each assignable place an expression uses, and how it uses it.
 */
public interface RefCollector {
	void collect(MemberType place, RefKind kind);
}
