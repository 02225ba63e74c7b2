/*
 * Abstract Node that forwards coverage and type to Node and makes subclasses supply a runtime
 * reference, selectors, a filter and a filter-match check.
 */
package app.expr;

import app.coverage.Coverage;

import app.model.MemberType;

import app.typeref.TypeRef;

public abstract class ExpressionNode extends Node {

    public ExpressionNode(Coverage coverage, TypeRef typeRef) {
        super(coverage, typeRef);
    }

    public abstract ColumnRef getRuntimeRef();

    public abstract TableRef getSelectors();

    public abstract MemberType getFilter();

    public abstract boolean matchesFilter(MemberType memberType, BinaryOp binaryOp);
}
