/*
 * Looks up a type variable by name in a fixed array and returns the first entry with an equal
 * name. SignatureParser pushes one of these onto its scope stack while it fills the array for a
 * generic method.
 */
package app.types;

import app.collect.Strings;

public class ArrayTypeResolver implements TypeVariableFactory {

  public final TypeVariable[] resolvers;

  public ArrayTypeResolver(SignatureParser sigParser, TypeVariable[] vars) {
    this.resolvers = vars;
  }

  // Stops at the first unfilled slot
  public TypeVariable createVariable(String name) {
    TypeVariable candidate;
    TypeVariable[] vars = this.resolvers;
    TypeVariable found = null;

    // A null entry ends the search, so a name whose slot is still unfilled is not found. An empty
    // array or no match gives null.
    for(int i = 0; i < vars.length && (candidate = vars[i]) != null; ++i) {
      String candidateName = candidate.getName();
      if (Strings.equals(candidateName, name)) {
        found = candidate;
        break;
      }
    }

    return found;
  }
}
