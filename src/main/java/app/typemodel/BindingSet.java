/*
 * Holds, for one ClassInfo context, two maps keyed by ClassType, one to Generic bindings and one
 * to constraint relations, both iterating in insertion order.
 */
package app.typemodel;

import app.layout.ClassInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class BindingSet {
    public final ClassInfo context;
    public final Map<ClassType, Generic> bindings;
    public final Map<ClassType, Constraint.Relation> results;
    public BindingSet(ClassInfo ci) {
        context = ci;
        bindings = new LinkedHashMap();
        results = new LinkedHashMap();
    }
}
