package app.types;

import app.collect.Filter;
import app.collect.Strings;

/**
 * Accepts the members (methods) with the given name; TypeUtils.findMethods walks a type and its
 * supertypes with it to gather a call's candidates.
 */
public final class NameFilter implements Filter<MethodType> {
  public final String name;

  public NameFilter(String name) {
    this.name = name;
  }

  @Override
  public boolean test(MethodType member) {
    return member != null && Strings.equals(member.getName(), this.name);
  }
}
