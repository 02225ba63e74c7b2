/*
 * Represents a fixed reference on a target type; writeBody writes the target's type, a decoded
 * separator and a decoded property name marked as primary. Its own field target is final, so copy,
 * substitute and withArguments return the node unchanged, and coverage is the context it was built
 * with.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import text.codec.Order;
import app.typeref.TypeRef;

public class ReferenceNode extends Node implements Expandable
{
	/**
	 * Table for decodeString; writeBody uses the slices at indices 0 to 1 and 2 to 4.
	 */
	private static short[] charKeys = { 7213, 7213, 1104, 1115, 1097 };
	public final TypeRef target;
	public ReferenceNode(Coverage context, TypeRef type, TypeRef target)
	{
		super(context, type);
		this.target = target;
	}
	@Override
	public CodeWriter writeBody(CodeWriter writer)
	{
		return writer.writeNode(target.getType()).append(decodeString(0, 2, 7191)).writeProperty(decodeString(2, 5, 1086), null, true, false);
	}
	private static String decodeString(int start, int end, int key)
	{
		char[] chars = new char[end - start];
		for(int i = 0; i < end - start; i++)
		{
			chars[i] = (char) (charKeys[start + i] ^ key);
		}
		return new String(chars);
	}
	@Override
	public void setEnclosing(RefCollector enclosing)
	{
	// no addition needed
	}
	@Override
	public Order getStyle()
	{
		return Order.REFERENCE;
	}
	@Override
	public ClassType copy(CopyContext copier)
	{
		return this;
	}
	@Override
	public Coverage getCoverage()
	{
		return context; 
	}
	@Override
	public boolean matches(Object other, EqualityChecker context)
	{
		return equals(other);
	}
	@Override
	public ClassType substitute(Environment2 env, ConstraintMap map, TypeMembers caster)
	{
		return this;
	}
	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof ReferenceNode))
		{
			return false;
		}
		else {
			// Compares the declared types of the two nodes, not their targets, so nodes with equal
			// types but different targets are equal; matches relies on this and ignores its
			// checker.
			return((ReferenceNode)other).info.getType().equals(info.getType()); 
		}
	}
	@Override
	public ClassType withArguments(AccessVisitor caster, ConstraintMap table, TypeMembers context, AccessMode mode)
	{
		return this;
	}
	@Override
	public boolean isExpandable()
	{
		return false;
	}
}
