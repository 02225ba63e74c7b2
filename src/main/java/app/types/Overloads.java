package app.types;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the overload that a call with the given argument types binds to: the candidates whose
 * parameters accept the arguments (same count, each argument assignable), then the most specific
 * of those (each of its parameters assignable to the other's).
 */
public final class Overloads {
  private Overloads() {
  }

  /** The outcome: no candidate (isEmpty), one candidate, or several equally specific (found). */
  public static final class Selection {
    public final MethodType candidate;
    /** Set when more than one candidate is most specific, so the call is ambiguous. */
    public final boolean found;

    public Selection(MethodType candidate, boolean found) {
      this.candidate = candidate;
      this.found = found;
    }

    public boolean isEmpty() {
      return this.candidate == null;
    }
  }

  public static Selection pickBest(List<MethodType> candidates, List<TypeNode> argTypes) {
    List<MethodType> applicable = new ArrayList<>();
    for (MethodType m : candidates) {
      if (accepts(m, argTypes)) {
        applicable.add(m);
      }
    }
    if (applicable.isEmpty()) {
      return new Selection(null, false);
    }
    MethodType best = null;
    boolean ambiguous = false;
    for (MethodType m : applicable) {
      boolean mostSpecific = true;
      for (MethodType other : applicable) {
        if (other != m && !moreSpecific(m, other)) {
          mostSpecific = false;
          break;
        }
      }
      if (mostSpecific) {
        if (best == null) {
          best = m;
        } else if (!moreSpecific(best, m) || !moreSpecific(m, best)) {
          ambiguous = true;
        }
      }
    }
    if (best == null) {
      return new Selection(applicable.get(0), true);
    }
    return new Selection(best, ambiguous);
  }

  private static boolean accepts(MethodType m, List<TypeNode> argTypes) {
    List<ContainerNode> params = m.getChildren();
    if (params.size() != argTypes.size()) {
      return false;
    }
    for (int i = 0; i < params.size(); i++) {
      TypeNode arg = argTypes.get(i);
      if (arg != null && !TypeUtils.isAssignable(arg, params.get(i).type)) {
        return false;
      }
    }
    return true;
  }

  private static boolean moreSpecific(MethodType m, MethodType other) {
    List<ContainerNode> a = m.getChildren();
    List<ContainerNode> b = other.getChildren();
    for (int i = 0; i < a.size(); i++) {
      if (!TypeUtils.isAssignable(a.get(i).type, b.get(i).type)) {
        return false;
      }
    }
    return true;
  }
}
