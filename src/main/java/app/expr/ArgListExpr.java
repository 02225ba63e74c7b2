/*
 * Models a method-call node that writes its receiver, an optional member-name segment and its
 * argument list. It then compares calls by method name and descriptor after the superclass
 * comparison. withArgs and copy rebuild the node through the constructor without a cast, so they
 * keep the varargs flag and the flags list.
 */
package app.expr;

import analysis.Checks;
import analysis.EqualityChecker;
import app.config.Collation;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.serial.MemberRef;
import app.serial.Table;
import app.typemodel.Expression;
import app.typemodel.Type;
import text.codec.Order;

import java.util.List;

public class ArgListExpr extends FunctionNode {
	/**
	 * Set from method.checkName(); when true, writeBody leaves out the first token and the method
	 * name, and writes the argument list straight after the head.
	 */
	public final boolean hasNoArgs;
	public final boolean isVarArgs;
	
	public ArgListExpr(
			Coverage src, 
			Table table, 
			MemberRef method, 
			ClassType target, 
			Type cast,
			boolean isVarArgs,
			List<ClassType> args,
			List<Boolean> flags) {
		super(src, table, method, target, cast, args, flags);
		this.hasNoArgs = method.checkName();
		this.isVarArgs = isVarArgs;
	}
	
	public ArgListExpr(
			Coverage src, 
			Table table, 
			MemberRef method, 
			ClassType target, 
			boolean isVarArgs,
			List<ClassType> args,
			List<Boolean> flags) {
		super(src, table, method, target, args, flags);
		this.hasNoArgs = method.checkName();
		this.isVarArgs = isVarArgs;
	}

	/**
	 * The given node goes into the target slot of the constructor without a cast; context,
	 * resolver and source fill the source, table and method slots, and the same items and flags
	 * lists are passed on.
	 */
	public ArgListExpr withArgs(ClassType cast) {
		return new ArgListExpr(this.context, resolver, this.source, cast, isVarArgs, items, flags);
	}

	@Override
	public Order getStyle() {
		return Order.POSTFIX;
	}

	@Override
	public boolean matches(Object o, EqualityChecker context) {
		// The superclass must match first; after that the method name and descriptor are compared.
		if (!super.matches(o, context)) 
			return false;
		
		if (o == this) 
			return true;
		
		if (!(o instanceof ArgListExpr)) 
			return false;
		
		ArgListExpr other = (ArgListExpr) o;
		// The name is compared with plain equals, but the descriptor goes through the checker, so
		// the checker's rules apply only to the descriptor.
		return meta.methodName.equals(other.meta.methodName) && context.equalObjects(meta.descriptor, other.meta.descriptor);
	}
	
	@Override
	public boolean equals(Object object) {
		
		// The superclass check comes before the identity test, so even this object fails if
		// super.equals rejects it.
		if (!super.equals(object)) return false;
		
		if (object == this) return true;
		
		if (!(object instanceof ArgListExpr))
			return false;
		
		ArgListExpr other = (ArgListExpr) object;
		if (!this.meta.methodName.equals(other.meta.methodName) || !(this.meta.descriptor.equals(other.meta.descriptor)))
			return false;
		
		return true;
	}

	@Override
	public ClassType copy(CopyContext context) {
		// Only head and items are mapped through the copy context; flags and isVarArgs are reused
		// as they are.
		ClassType head = context.mapElement(this.head);
		List<ClassType> items = context.copyAll(this.items);
		return new ArgListExpr(this.context, 
				resolver, this.source, head, 
				isVarArgs, items, flags);
	}
	
	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		this.head.wrapWith(writer, Order.POSTFIX, Collation.NONE);
		Expression method = this.meta;
		if (!hasNoArgs) {
			writer.write(decodeChars(0, 1, 1237)).writeProperty(method.methodName, method, false, false);
		}
		writer.write(decodeChars(1, 2, 1313));
		List<ClassType> args = items;
		final int cols = args.size();
		boolean first = true;
		for (int i = 0; i < cols; ++i) {
			// An argument at a skipped position writes nothing, and first stays true until an
			// argument is written, so a skipped leading argument does not change the state passed
			// to Checks.writeSeparator.
			if (method.isSkipped(i)) continue;
			ClassType expr = args.get(i);
			Checks.writeSeparator(first, writer);
			expr.apply(writer);
			first = false;
		}
		writer.write(decodeChars(2, 3, 7701));
		return writer;
	}
	
	/**
	 * Table read by decodeChars; writeBody uses its three entries one at a time, at indexes 0, 1
	 * and 2.
	 */
	private static short arr[] = {
			 1275,1289,7740 
	};
	/**
	 * Returns end minus start chars, each being arr[start + i] XORed with the key; start is
	 * inclusive and end exclusive.
	 */
	private static String decodeChars(int start, int end, int securityKey) {
		int l = end - start;
		char s[] = new char[l];
	
		for (int i = 0; i < l; ++i)
			s[i] = (char)(arr[start + i] ^ securityKey);
		
		return new String(s);
	}
}
