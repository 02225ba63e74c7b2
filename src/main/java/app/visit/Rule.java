package app.visit;

import app.model.TypeMembers;

import analysis.ConstraintMap;

import app.access.AccessMode;

import app.access.AccessVisitor;

import math.expr.ExpressionRewriter;

/**
 * A rule that matches expressions and processes them.
 */
public interface Rule {
    /**
     * Decides whether this rule applies to the given expression.
     */
    boolean matches(ExpressionRewriter expr);
    /**
     * Receives the visitor, constraints, members and access mode. No expression is passed.
     */
    void process(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode accessMode);
}
