/*
 * Expression node that renders a child expression, then an options type, then a key member. Two
 * literal texts decoded from encodedChars4 are written between them. Rewriting, substitution and
 * copying touch only the child. options and key are carried along unchanged, but both take part in
 * matches and equals.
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
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Type;
import app.typeref.TypeRef;
import text.codec.Order;

public class KeyedNode extends Node {

	/**
	 * Character codes that decode7 XORs with a key; writeBody decodes the first twelve and the
	 * last one as two separate texts.
	 */
	private static short[] encodedChars4 = {312, 369, 374, 363, 364, 377, 374, 379, 381, 375, 382, 312, 1369};

	public ClassType child;
	public Type options;
	public MemberType key;

	// "Creates a copy of this KeyedNode with transformed child element"
	@Override
	public ClassType copy(CopyContext copyContext) {
		// Keeps this node's coverage, type, options and key; only the child goes through the copy
		// context.
		ClassType child = copyContext.mapElement(this.child);
		return new KeyedNode(context, info, child, options, key);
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

	public KeyedNode(Coverage context, TypeRef info, ClassType child, Type options,
	                 MemberType key) {

		super(context, info);

		this.child = child;
		this.options = options;
		this.key = key;
	}
	
	private static String decode7(int from, int to, int key) {

		// The output length is to minus from, and each char is the stored code XOR key. The range
		// must lie within the array.
		char[] chars = new char[to-from];

		for (int k = 0; k < (to-from); k++)
			chars[k] = (char) (encodedChars4[from + k] ^ key);

		return new String(chars);
	}

	@Override
	public Order getStyle() {
		return Order.EXPRESSION;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// The child is written at expression precedence, so it is wrapped when its own style ranks
		// above that.
		child.wrapWith(writer, Order.EXPRESSION, Collation.STANDARD);
		writer.write(decode7(0, 12, 280)).writeNode(options);
		writer.write(decode7(12, 13, 1401)).apply(key);
		return writer;
	}

	@Override
	public final boolean matches(Object target, EqualityChecker checker) {

		if (target == null)
			return false;
		else if (target == this)
			return true;
		else if (KeyedNode.class != target.getClass())
			return false;

		KeyedNode node = (KeyedNode) target;


		if (!checker.equalMatchers(this.child, node.child))
			return false;

		if (!checker.equalObjects(this.options, node.options))
			return false;
		if (!checker.equalObjects(this.key, node.key))
			return false;
		return true;
	}

	@Override
	public ClassType substitute(Environment2 env, ConstraintMap constraints, TypeMembers members) {

		child = child.substitute(env, constraints, members);
		return this;
	}

	@Override
	public boolean equals(Object target) {
		// Unlike matches, equals accepts subclasses and compares the fields with equals directly.
		if (target == null)
			return false;
		else if (target == this)
			return true;
		else if (!(target instanceof KeyedNode))
			return false;
		KeyedNode node = (KeyedNode) target;

		if (!this.child.equals(node.child))
			return false;
		else if (!this.options.equals(node.options))
			return false;
		else if (!this.key.equals(node.key))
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
		// The key is not reported, only the child and the options type.
		child.onResult(demux);
		demux.x(options);
	}

}
