/*
 * Lets MethodPass.process blank every statement calling a constructor whose target equals
 * Defaults.ENUM, whatever items it passes; other super calls stay.
 */
package app.rewrite4;

import app.expr.ExternalType;
import app.typemodel.Defaults;

/**
 * When the enum rewrite did not apply: the class still extends java.lang.Enum, whose constructor
 * (String name, int ordinal) is the only one a super call there can reach, so every call of it
 * goes, whatever its arguments are.
 */
public class CleanupMethodPass extends MethodPass {
    @Override
    protected boolean removes(ExternalType superCall) {
        return Defaults.ENUM.equals(superCall.target);
    }
}
