/*
 * Models a member access applied over a list of nodes. It is written either as one member
 * reference on a single base, or as an enclosed list of bound names followed by a member reference
 * and an enclosed list of the remaining nodes and those names. The first constructor decides
 * single, and may clear flatten, from the nodes and the member description info2. The second takes
 * both flags as given, and copy uses it, so the decision is made once. When flatten is set, the
 * first node serves as the base of the reference and is left out of the element list.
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
import app.coverage.Coverage;
import app.model.ClassType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Expression;
import app.typemodel.Type;
import app.tree7.ByteReader;
import java.util.ArrayList;
import java.util.List;
import app.config.Collation;
import text.codec.Order;
import app.typeref.TypeRef;

public class ListNode3 extends Node implements Expandable
{
	/**
	 * Shared character table for decodeString; writeBody reads consecutive slices from index 0 up
	 * to 24.
	 */
	private static short[] charKeys = { 3690, 3647, 3640, 3647, 3618, 3688, 2201, 2194, 2176, 9790, 9790, 5747, 7951, 7939, 8282, 8265, 8284, 8292, 1774, 6467, 6478, 6493, 6467, 8770 };
	/**
	 * True when the node is written as one member reference on a single base instead of the
	 * binding form; fixed at construction.
	 */
	public final boolean single;
	/**
	 * When set, nodes.get(0) is the base of the member reference rather than an ordinary element.
	 */
	public boolean flatten;
	public List<Type> types;
	public List<ClassType> nodes;
	/**
	 * Member description; its methodName, isInstance flag and ownerType are read here.
	 */
	public Expression info2;
	public Type elementType;
	public ListNode3(Coverage context, Type elementType, TypeRef info, Expression info2, List<Type> types, List<ClassType> items, boolean flatten)
	{
		super(context, info);
		this.elementType = elementType;
		this.info2 = info2;
		this.types = types;
		this.nodes = items;
		this.flatten = flatten;
		// a single node can stand in for the element when its type fits the member's owner
		final int size = items.size();
		boolean single = true;
		if (size != 0)
		{
			// An empty list keeps single true. Example: one node, flatten set, an instance member,
			// and a node whose raw declared type is compatible with the owner's raw type gives
			// single true. Two nodes, or one node without flatten or on a non-instance member,
			// give false.
			if (size == 1 && flatten && info2.isInstance)
			{
				final Type owner = info2.ownerType.getRawType();
				if (!items.get(0).getDeclaredKind().getType().getRawType().isCompatibleWith(owner, null))
				{
					single = false;
				}
			}
			else {
				single = false;
			}
		}
		else if (flatten)
		{
			// With no nodes there is no first node to act as the base, so flatten is cleared;
			// writeBody would otherwise call nodes.get(0) on an empty list.
			this.flatten = false;
		}
		this.single = single;
	}
	/**
	 * Takes single and flatten as given, without rechecking them against items.
	 */
	public ListNode3(Coverage context, TypeRef info, boolean single, boolean flatten, List<ClassType> items, List<Type> types, Expression info2, Type elementType)
	{
		super(context, info);
		this.single = single;
		this.flatten = flatten;
		this.nodes = items;
		this.types = types;
		this.info2 = info2;
		this.elementType = elementType;
	}
	@Override
	public CodeWriter writeBody(CodeWriter writer)
	{
		final Collation collation = Collation.DEFAULT;
		final Order style = Order.LIST_NODE;
		
		// substitute the member name when it matches the marker
		//
		String name2 = info2.methodName;
		boolean replaceName = name2.equals(decodeString(0, 6, 3670));
		final String replacement = decodeString(6, 9, 2295);
		String newName = replaceName ? replacement : name2;
		// Reference comparison works here because replacement is a freshly built string, so
		// primaryName is true only when the marker matched.
		boolean primaryName = newName == replacement; 
		
		// emit the base reference
		//
		if (single)
		{
			(flatten ? nodes.get(0).wrapWith(writer, style, collation) : writer.writeNode(elementType)).write(decodeString(9, 11, 9732)).writeProperty(newName, info2, primaryName, false);
		}
		else {
			// emit bindings for reference target
			//
			final int count = types.size();
			// One name is bound per entry in types; the name list is enclosed unless there is
			// exactly one.
			final boolean enclose = count != 1;
			final String leading = decodeString(11, 12, 5723);
			
			// emit the fields for the destination references
			//
			if (enclose)
				{
					writer.write(leading);
				}
			final List<String> itemNames = new ArrayList<String>(count); 
			for(int i = 0; i < count; i++) 
			{
				if(i > 0)
				{
					writer.write(decodeString(12, 14, 7971));
				}
				// Each name is a decoded prefix followed by its index, so count 2 gives the prefix
				// with 0 and with 1; the names are kept so they can be written again after the
				// elements.
				final String itemName = decodeString(14, 18, 8251) + i;
				itemNames.add(itemName);
				// The third argument is true for this first writing of each name and false in the
				// later loop.
				writer.writeKeyed(itemName, itemName, true);
			}
			final String trailing = decodeString(18, 19, 1735);
			if (enclose)
				{
					writer.write(trailing);
				}
			
			// emit member reference to the list
			//
			writer.writeToken(decodeString(19, 23, 6499));
			(flatten ? nodes.get(0).wrapWith(writer, style, collation).write(decodeString(23, 24, 8812)) : writer.writeNode(elementType).writeChar('.')).writeProperty(newName, info2, primaryName, false);
			// The element list is always enclosed, unlike the name list above, which is enclosed
			// only when count is not 1.
			writer.write(leading);
			
			// iterate through the elements.
			//
			boolean first = true;
			// With flatten, the first node was already written as the base, so elements start at
			// index 1. Example: flatten with nodes a, b, c and two types writes b, c, then both
			// names.
			for(int i = (flatten ? 1 : 0), n = nodes.size(); i < n; i++) 
			{
				final ClassType node = nodes.get(i);
				Checks.writeSeparator(first, writer);
				writer.apply(node);
				first = false;
			}
			
			// emit the destination references
			//
			for(int i = 0; i < count; i++) 
			{
				// first carries over from the node loop, so a separator goes between the last node
				// and the first name, and none goes before the first name when no nodes were
				// written.
				Checks.writeSeparator(first, writer);
				String name = itemNames.get(i);
				writer.writeKeyed(name, name, false);
				first = false;
			}
			
			writer.write(trailing);
		}
		return writer;
	}
	@Override
	public ClassType copy(CopyContext copier)
	{
		// Passes both flags through the direct constructor so they are not recomputed; nodes go
		// through copyAll, while types, info2 and elementType are passed as they are.
		return new ListNode3(context, info, single, flatten, copier.copyAll(nodes), types, info2, elementType); 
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
		return Order.LIST_NODE;
	}
	@Override
	public final boolean matches(Object other, EqualityChecker context)
	{
		if (other == null)  return false;
		if (other == this) return true;
		if (ListNode3.class != other.getClass())  return false;
		final ListNode3 rhs = (ListNode3) other;

		// Matching ignores types and elementType, which equals does compare; the checker must be a
		// DefaultEqualityChecker for the list comparison.
		if (flatten != rhs.flatten)  return false;
		if (single != rhs.single)  return false;
		if (!context.equalObjects(info2, rhs.info2))  return false;
		final List<ClassType> list1 = this.nodes;
		final List<ClassType> list2 = rhs.nodes;
		final DefaultEqualityChecker context2 = (DefaultEqualityChecker) context;
		if (!context2.equalCollections(list1, list2))  return false;

		return true;
	}
	@Override
	public ClassType substitute(Environment2 env, ConstraintMap map, TypeMembers caster)
	{
		// Substitution is not supported, so callers must not reach it with a ListNode3.
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean equals(Object other)
	{
		if (this == other) return true;

		if (other == null || ListNode3.class != other.getClass())  return false;
		final ListNode3 rhs = (ListNode3) other;

		if (single != rhs.single)  return false;
		if (flatten != rhs.flatten)  return false;
		if (!(elementType != null ? elementType.equals(rhs.elementType) : rhs.elementType == null))  return false;
		if (!(nodes != null ? nodes.equals(rhs.nodes) : rhs.nodes == null))  return false;
		if (!(info2 != null ? info2.equals(rhs.info2) : rhs.info2 == null))  return false;
		if (!(types != null ? types.equals(rhs.types) : rhs.types == null))  return false;

		return true;
	}
	@Override
	public ClassType withArguments(AccessVisitor caster, ConstraintMap table, TypeMembers context, AccessMode access)
	{
		ByteReader.visitAll(nodes, caster, table, context, access);
		return this;
	}
	@Override
	public void onResult(d_2 results)
	{
		// Reports types, nodes and elementType; info2 is not reported.
		results.w(types);
		results.y(nodes);
		results.x(elementType);
	}
	@Override
	public Coverage getCoverage()
	{
		// Coverage combines this node with every node in the list.
		return Coverage.combine(this, nodes);
	}
	@Override
	public boolean isExpandable()
	{
		return false;
	}
}
