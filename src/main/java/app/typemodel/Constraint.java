/*
 * Describes a class by a map from each raw supertype to the generic binding seen from the class,
 * plus a map of how each supertype is reached. contains and solve consult only the binding map and
 * treat a null map, as in UNRESOLVED, as knowing nothing.
 */
package app.typemodel;

import app.layout.ClassInfo;
import java.util.Map;

/**
 * What a class is known to be: each of its supertypes (itself included) with the generic
 * binding it has there, and how it is reached from the class.
 */
public class Constraint {
	/** How a supertype is reached: the class itself, through superclasses, or as an interface. */
	public enum Relation {
		DIRECT,
		PARENT,
		INNER;

		/**
		 * These are aliases, not new constants, so DECLARED == DIRECT and INHERITED == PARENT.
		 */
		public static final Relation DECLARED = DIRECT;
		public static final Relation INHERITED = PARENT;
	}

	/** Stands for a class whose supertypes could not be loaded. */
	public static final Constraint UNRESOLVED = new Constraint(null, null, null);

	public final ClassInfo owner;
	/** Each supertype (raw) with its binding as seen from the class. */
	public final Map<ClassType, Generic> rules;
	public final Map<ClassType, Relation> routes;

	public Constraint(ClassInfo owner, Map<ClassType, Generic> rules, Map<ClassType, Relation> routes) {
		this.owner = owner;
		this.rules = rules;
		this.routes = routes;
	}

	/** True when the raw type is the class or one of its supertypes. */
	public boolean contains(Type raw) {
		return rules != null && rules.containsKey(raw);
	}

	/** The binding the class has for the given supertype, or null. */
	public Generic solve(Type raw) {
		return rules == null ? null : rules.get(raw);
	}
}
