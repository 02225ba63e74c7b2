/*
 * Lets callers ask whether a type carries type variables and read them.
 */
package app.types;

import java.util.List;

public interface Annotatable {
	public boolean isParameterized();
	public List<TypeVariable> getAnnotations();
	public boolean hasAnnotations();
}
