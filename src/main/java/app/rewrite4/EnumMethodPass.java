package app.rewrite4;

import app.expr.ExternalType;
import app.expr.RefNode;

/**
 * After the enum rewrite: a constructor's super(name, ordinal) call, passing on its two leading
 * (hidden) parameters, goes.
 */
public class EnumMethodPass extends MethodPass {
    @Override
    protected boolean removes(ExternalType superCall) {
        return superCall.arguments.size() == 2 && superCall.arguments.get(0) instanceof RefNode
                && superCall.arguments.get(1) instanceof RefNode;
    }
}
