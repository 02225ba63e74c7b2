/*
 * Holds the class and parameter to search for and, after analyze, the first matching field store
 * and its statement. analyze walks the statements that blockStatements returns, in order, and
 * stops at the first match, so a later store of the same parameter is never reported.
 */
package app.rewrite4;

import app.ast2.DeclNode;
import app.binding.BindingWrapper;
import app.event.Event;
import app.expr.RefNode;
import app.layout.ClassInfo;
import app.layout.Modifier;
import app.tree7.ByteReader;
import app.tree7.FlowNode;

import java.util.List;

/**
 * Finds, in a constructor of an inner class, the statement that stores the constructor's first
 * parameter (the enclosing instance) into a synthetic field of the class: result is that field
 * as a place, origin the assignment; both stay null when the body holds no such statement.
 */
public class Analyzer {
    public final ClassInfo classInfo;
    public final Event param;
    public BindingWrapper result;
    public DeclNode origin;

    public Analyzer(ClassInfo classInfo, Event param) {
        this.classInfo = classInfo;
        this.param = param;
    }

    public void analyze(FlowNode body) {
        List<FlowNode> statements = ByteReader.blockStatements(body);
        // When blockStatements returns null, result and origin keep whatever values they had.
        if (statements == null)
            return;
        for (FlowNode statement : statements) {
            if (!(statement.payload instanceof DeclNode))
                continue;
            DeclNode assignment = (DeclNode) statement.payload;
            // The assigned place must be a BindingWrapper and the assigned value a RefNode whose
            // ref equals param; any other statement is passed over.
            if (!(assignment.member instanceof BindingWrapper) || !(assignment.enclosing instanceof RefNode))
                continue;
            if (!param.equals(((RefNode) assignment.enclosing).ref))
                continue;
            BindingWrapper field = (BindingWrapper) assignment.member;
            // The field must have a field entry, a type equal to the class's own type, and the
            // TAGGED flag; field.field is checked first so the flags are never read through null.
            if (field.field == null || !field.type.equals(classInfo.getType())
                    || !field.field.info.flags.contains(Modifier.TAGGED))
                continue;
            // result and origin are never cleared, so a second call to analyze that finds nothing
            // keeps the first call's values.
            result = field;
            origin = assignment;
            return;
        }
    }
}
