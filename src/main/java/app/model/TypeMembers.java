/*
 * Declares a named container of type members that holds a value of type T. It supports adding and
 * removing child containers, indexed access, imports, parameter bounds and a provider link.
 */
package app.model;

import java.util.Set;

import app.tree7.Link;

import analysis.ConstraintMap;
import analysis.PrioritizedItem;

public interface TypeMembers<T> {
    PrioritizedItem getReference();
    String getName();

    void addMember(TypeMembers<T> builder);
    void removeMember(TypeMembers<T> builder);

    T getAt(int index);

    Set<PrioritizedItem> getAllImports();

    T getValue();

    Set<PrioritizedItem> getImports();
    void setValue(T value);
    Link getProvider();

    void clear();

    ConstraintMap<MemberType> getParams();
}
