/*
 * Visitor that searches an expression tree for the first expression equal to a target and flags
 * any visited expression that is in an excluded set. PathUtils.isReachable runs it once and reads
 * both flags afterwards.
 */
package rewrite;

import java.util.Set;

import app.model.ClassType;
import app.model.TypeMembers;
import analysis.ConstraintMap;
import app.access.AccessMode;

import codec.BaseVisitor;

public class TargetFinder extends BaseVisitor {
    public final ClassType target;
    public final Set<ClassType> excluded;
    /**
     * Both flags are only ever set to true, so each search needs a new instance.
     */
    public boolean found = false;
    public boolean hitExcluded = false;

    public TargetFinder(ClassType expr, Set<ClassType> set) {
        super(8);
        this.target = expr;
        this.excluded = set;
    }


    // Records whether the target occurs and whether any excluded expression is visited.
    @Override
    public ClassType rewriteExpression(ClassType expr, ConstraintMap constraintMap,
                                     TypeMembers typeMembers, AccessMode accessMode) {
        // The first match is returned without descending into it and without the exclusion check.
        // Later equal expressions are checked against the exclusions, since found is already true.
        if (!found && target.equals(expr)) {
            found = true;
            return expr;
        }
        if (excluded.contains(expr)) {
            hitExcluded = true;
        }
        return expr.withArguments(this, constraintMap, typeMembers, accessMode);
    }

}
