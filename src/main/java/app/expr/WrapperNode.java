/*
 * Expression node that renders a child expression, a literal text decoded from encodedChars3, and
 * then an options type. When built from a ClassRef, its own type is ColumnRef.DEFAULT and options
 * is the ClassRef's resolved type. Copying, substitution and argument rewriting replace only the
 * child. options stays fixed but takes part in matching and equality.
 */
package app.expr;

import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import app.config.Collation;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.ClassRef;
import app.serial.Table;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typeref.TypeRef;
import text.codec.Order;

public class WrapperNode extends Node {

	/**
	 * Character codes that decode6 XORs with a key; writeBody decodes all twelve as one text.
	 */
	private static short[] encodedChars3 = {9572, 9517, 9514, 9527, 9520, 9509, 9514, 9511, 9505, 9515, 9506, 9572};

	public ClassType child;
	public Type options;

	// "Creates a new WrapperNode copy with transformed child element.
	// Returns a new WrapperNode with mapped child"
	@Override
	public ClassType copy(CopyContext copyContext) {
		// Only the child is mapped; coverage, type and options are reused.
		ClassType child = copyContext.mapElement(this.child);
		return new WrapperNode(context, info, child,options);
	}

	@Override
	public void setEnclosing(RefCollector collector) {
		child.setEnclosing(collector);
	}

	@Override
	public Coverage getCoverage() {
		Coverable[] parts = {child};
		return Coverage.choose(this, parts);
	}

	public WrapperNode(Coverage context, ClassType child, ClassRef ref) {

		// The node's own type is ColumnRef.DEFAULT, whatever the child's type is.
		super(context, new TypeRef(ColumnRef.DEFAULT, 10));

		this.child = child;
		this.options = ref.resolve();
	}

	public WrapperNode(Coverage context, TypeRef info, ClassType child, Type options) {

		super(context, info);

		this.child = child;
		this.options = options;
	}
	
	private static String decode6(int from, int to, int key) {

		// The output length is to minus from, and each char is the stored code XOR key.
		char[] chars = new char[to-from];

		for (int k = 0; k < (to-from); k++)
			chars[k] = (char) (encodedChars3[from + k] ^ key);

		return new String(chars);
	}

	@Override
	public Order getStyle() {
		return Order.EXPRESSION;
	}

	// "Writes the wrapped expression body with options clause.
	// Returns the code writer with expression and options written"
	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Written at expression precedence, so a child whose style ranks higher is wrapped.
		child.wrapWith(writer, Order.EXPRESSION, Collation.STANDARD);

		return writer.write(decode6(0, 12, 9540)).writeNode(options);
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {

		if (target == null)
			return false;
		else if (target == this)
			return true;
		else if (WrapperNode.class != target.getClass())
			return false;

		WrapperNode node = (WrapperNode) target;


		if (!checker.equalMatchers(this.child, node.child))
			return false;

		if (!checker.equalObjects(this.options, node.options))
			return false;
		return true;
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {

		// options is left as is; only the child is substituted, and the node itself is returned.
		child = child.substitute(env, constraints, members);
		return this;
	}

	// "Compares child and options for equality.
	// Returns true if objects are equal"
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		else if (o == this)
			return true;
		else if (!(o instanceof WrapperNode))
			return false;
		WrapperNode p = (WrapperNode) o;

		if (!this.child.equals(p.child))
			return false;
		else if (!this.options.equals(p.options))
			return false;
		return true;
	}

	@Override
	public ClassType withArguments(AccessVisitor out, ConstraintMap constraints, TypeMembers members, AccessMode mode) {
		child = out.rewriteExpression(child, constraints, members, mode);
		return this;
	}

	@Override
	public void onResult(d_2 demux) {
		child.onResult(demux);
		// Child results are reported before the options type.
		demux.x(options);
	}

}
