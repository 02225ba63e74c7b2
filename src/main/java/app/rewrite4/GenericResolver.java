/*
 * After the base rewrite of each expression, checks its declared kind and, when that is a Leaf
 * declared neither by this constant table nor among the bindings, reassigns it to the Leaf's
 * bound.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.model.ClassType;
import app.model.TypeMembers;
import app.serial.Table;
import app.typemodel.Binding;
import app.typemodel.Defaults;
import app.typemodel.Leaf;
import app.typemodel.Type;
import app.typeref.TypeRef;
import codec.BaseVisitor;

import java.util.Map;

/**
 * Settles the type variables that expressions of a method were inferred to have: a variable the
 * method or its class declares (bindings, by name) stays, one that only a called generic member
 * declared (read from another constant table) is out of scope and is replaced by its bound, or
 * Object when it has none, where the inference is not fixed.
 */
public class GenericResolver extends BaseVisitor {
    public final Table table;
    public final Map<String, Binding> bindings;

    public GenericResolver(Table table, Map<String, Binding> bindings) {
        super(8);
        this.table = table;
        this.bindings = bindings;
    }

    @Override
    public ClassType rewriteExpression(ClassType expression, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
        ClassType result = super.rewriteExpression(expression, ssa, statement, mode);
        TypeRef inferred = result.getDeclaredKind();
        if (inferred != null && inferred.resolved != null && inferred.getType() instanceof Leaf) {
            Leaf variable = (Leaf) inferred.getType();
            // A variable stays when its type field is this very table (a reference comparison) or
            // its name is in bindings. For example, a T with bound Number declared only by a
            // called method becomes Number, and one without a bound becomes Object.
            if (variable.type != table && !bindings.containsKey(variable.name)) {
                Type bound = variable.inner != null ? variable.inner : Defaults.OBJECT;
                inferred.resolved.assign(bound, false);
            }
        }
        return result;
    }
}
