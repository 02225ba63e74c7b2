/*
 * Models a list of member items, optionally paired with per-item types and always followed by a
 * suffix expression, and writes it as source text. writeBody writes an optional type prefix when
 * the declared type is an Alternation, then the items, then a fixed piece of text and the suffix;
 * the same Alternation test drives isExpandable. Fixed text pieces are rebuilt from charKeys by
 * decodeString on each write. withArguments rewrites items and suffix in place, while itemTypes is
 * only read. Equality and matching look at items and suffix only.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.Checks;
import analysis.ConstraintMap;
import analysis.DefaultEqualityChecker;
import analysis.Environment2;
import analysis.EqualityChecker;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Alternation;
import app.typemodel.Type;
import java.util.List;
import text.codec.Order;
import traversal.TraversalListener;
import app.typeref.TypeRef;

public class ListExpression extends Node implements Expandable
{
	/**
	 * Shared character table for decodeString; writeBody reads four slices of it, at indices 0, 1,
	 * 2 and 3 to 6.
	 */
	private static short[] charKeys = { 6581, 7533, 9403, 8512, 8525, 8542, 8512 };
	public List<MemberType> items;
	public List<Type> itemTypes;
	/**
	 * Expression written after the list; writeBody and onResult call into it, so it must be
	 * non-null for them.
	 */
	public ClassType suffix;
	
	@Override
	public CodeWriter writeBody(CodeWriter writer)
	{
		// a single plain item is written without enclosing text
		final int numItems = items.size();
		// An empty list still gets the enclosing text, since 0 is not 1.
		final boolean enclose = numItems != 1;
		boolean first = true;
		// When the declared type is an Alternation, the type itself is written first, wrapped in
		// the same leading and trailing text as the list.
		final boolean alternation = info.getType() instanceof Alternation;
		final String trailing = decodeString(0, 1, 6556);
		final String leading = decodeString(1, 2, 7493);
		if (alternation)
		{
			writer.write(leading).writeNode(info.getType()).write(trailing);
		}
		
		// check if node organized by type
		if (itemTypes != null && itemTypes.size() == items.size())
		{
			// write the items, each with its type
			writer.write(leading);
			// The typed form is always enclosed, even for one item, and reads itemTypes by
			// position, so it is taken only when both lists have the same length; a null entry
			// writes its item without a type prefix.
			for(int i 
				= 0; i < items.size(); i++) {
				final MemberType item = items.get(i);
				final Type itemType = itemTypes.get(i);
				Checks.writeSeparator(first, writer); // separator between members
				if (itemType != null)
				{
					writer.writeNode(itemType).write(decodeString(2, 3, 9371));
				}
				writer.apply(item);
				first = false;
			}
			writer.write(trailing);
		}
		else {
			
			if (enclose)
				{
					writer.write(leading);
			}
			
			// write plain list of items
			for(MemberType item : items)
			{
				Checks.writeSeparator(first, writer); // separator between members
				
				writer.apply(item);
				first = false;
			}
			
			if (enclose)
				{
					writer.write(trailing);
			}
			
		}
		
		// add the suffix
		writer.write(decodeString(3, 7, 8544)).apply(suffix);
		
		writer.resetState();
		return writer;
	}
	@Override
	public ClassType copy(CopyContext ctx)
	{
		// Items go through copyAll and the suffix through mapElement, but the same itemTypes list
		// object is passed to the copy.
		return new ListExpression(context, info, ctx.copyAll(items), itemTypes, ctx.mapElement(suffix)); 
	}
	@Override
	public Coverage getCoverage()
	{
		// Only the suffix is combined with this node's coverage; the items do not contribute.
		Coverable[] coverables = { suffix };
		return Coverage.factory.combine(this, coverables);
	}
	@Override
	public boolean isExpandable()
	{
		return info.getType() instanceof Alternation;
	}
	public ListExpression(Coverage context, TypeRef info, List<MemberType> items, List<Type> itemTypes, ClassType suffix)
	{
		super(context, info);
		this.items = items;
		this.itemTypes = itemTypes;
		this.suffix = suffix;
	}
	private static String decodeString(int start, int end, int key)
	{
		// Builds a string of end - start characters by XOR-ing each charKeys entry from start up
		// to end - 1 with key; for example, decodeString(1, 2, k) yields the single character
		// charKeys[1] ^ k.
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
		// Only a TraversalListener in tree mode is passed on, and only to the suffix; items are
		// never visited, and any other collector gets nothing.
		if (enclosing instanceof TraversalListener)
		{
			TraversalListener node = (TraversalListener) enclosing;
			if(node.isTreeMode()) {
				suffix.setEnclosing(node);
			}
		}
	}
	@Override
	public Order getStyle()
	{
		return Order.LIST;
	}
	@Override
	public final boolean matches(Object other, EqualityChecker context)
	{
		if (other == null)  return false;
		if (other == this) return true;
		// Exact class test, so subclasses never match.
		if (ListExpression.class != other.getClass())  return false;
		ListExpression rhs = (ListExpression) other;
		
		final List<MemberType> list1 = items;
		final List<MemberType> list2 = rhs.items;
		// The checker must be a DefaultEqualityChecker, otherwise this cast throws
		// ClassCastException; itemTypes take no part in the match.
		DefaultEqualityChecker context2 = (DefaultEqualityChecker) context;
		if (!context2.equalCollections(list1, list2))  return false;
		if (!context2.equalMatchers(suffix, rhs.suffix))  return false;
		
		return true;
	}
	@Override
	public ClassType substitute(Environment2 env, ConstraintMap map, TypeMembers caster)
	{
		// Substitution is not supported, so callers must not reach it with a ListExpression.
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;

		if (other == null || ListExpression.class != other.getClass())  return false;
		ListExpression rhs = (ListExpression) other;

		// Null-safe comparison of items and suffix only; itemTypes and the declared type are
		// ignored.
		if (!(items != null ? items.equals(rhs.items) : rhs.items == null))  return false;
		if (!(suffix != null ? suffix.equals(rhs.suffix) : rhs.suffix == null))  return false;

		return true;
	}
	@Override
	public ClassType withArguments(AccessVisitor caster, ConstraintMap table, TypeMembers context, AccessMode access)
	{
		// Rewrites in place: each item is replaced through the visitor, which needs a list that
		// supports set, and this same node is returned rather than a copy.
		for(int i = 0; i < items.size(); i++) 
		{
			items.set(i, caster.visitMember(items.get(i), table, context, access));
		}
		suffix = caster.rewriteExpression(suffix, table, context, access);
		return this;
	}
	@Override
	public void onResult(d_2 results)
	{
		// Reports the item list and the type list as they are, then lets the suffix report its own
		// parts.
		results.y(items);
		results.w(itemTypes);
		suffix.onResult(results);
	}
}
