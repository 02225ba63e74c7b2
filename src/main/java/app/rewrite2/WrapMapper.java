package app.rewrite2;

import app.types.TypeNode;

import ast.Coercions;
import ast.Condition;
import ast.ConstantNode;
import ast.MapNode;
import ast.Node2;
import ast.Operator;

import functional.Mapper;

/**
 * Maps any input to "owner != 0", the zero coerced to the path's kind (a number read as a boolean).
 */
public class WrapMapper implements Mapper {

	public final Condition owner;

	public final TypeNode path;

	public WrapMapper(ExpressionRewriter expressionRewriter, Condition target,
	        TypeNode path) {
	    this.owner = target;
	    this.path = path;
	}

	@Override
	public Object apply(Object arg) {
	    Node2 canon = (Node2) arg;
	    return new MapNode(owner, Operator.NOT_EQUAL,
	            new ConstantNode(-34, Coercions.coerce(path.getKind(), 0)));
    }
}
