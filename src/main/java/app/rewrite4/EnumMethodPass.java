/*
 * Lets MethodPass.process blank a Defaults.ENUM constructor call only when it has exactly two
 * items and both are RefNode reads, so a call passing a literal or computed value stays.
 */
package app.rewrite4;

import app.expr.ExternalType;
import app.expr.RefNode;
import app.typemodel.Defaults;

/**
 * After the enum rewrite: a constructor's super(name, ordinal) call, passing on its two leading
 * (hidden) parameters, goes.
 */
public class EnumMethodPass extends MethodPass {
    @Override
    protected boolean removes(ExternalType superCall) {
        return Defaults.ENUM.equals(superCall.target) && superCall.items.size() == 2
                && superCall.items.get(0) instanceof RefNode && superCall.items.get(1) instanceof RefNode;
    }
}
