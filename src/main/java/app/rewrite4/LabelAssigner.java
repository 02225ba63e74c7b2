/*
 * Counts nesting in visit so that naming happens once, when the outermost visit returns, while
 * nested visits only gather. visitMember records each Event place in first-met order (putIfAbsent
 * keeps a repeated local at its first position), and assignNames then works over that list and
 * clears it for the next body.
 */
package app.rewrite4;

import analysis.ConstraintMap;
import app.access.AccessMode;
import app.event.Event;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.layout.ClassInfo;
import app.matching.Visitor;
import app.model.MemberType;
import app.model.TypeMembers;
import app.output.ClassNameUtil;
import codec.BaseVisitor;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import text.Descriptors;

/**
 * The last pass over a method body: gathers the body's local variables and, once the walk is
 * back at the body, gives each local a name it can be written with: a name that is no Java
 * identifier (a keyword, say) takes the lowest free number (the receiver keeps `this`). Locals of
 * one name in different scopes keep it, as Java allows.
 */
public class LabelAssigner extends BaseVisitor implements Visitor {
	public final ClassInfo owner;
	public final Linker linker;
	private final Map<Event, Boolean> locals = new LinkedHashMap<>();
	private int depth;

	public LabelAssigner(ClassInfo owner, Linker linker) {
		super(0);
		this.owner = owner;
		this.linker = linker;
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		// Incremented before restoreContext and onEvent, so any nested visit they cause sees a
		// depth above zero.
		depth++;
		node.restoreContext(this, stack);
		node.onEvent(this);
		if (--depth == 0)
			assignNames();
		return node;
	}

	@Override
	public MemberType visitMember(MemberType place, ConstraintMap ssa, TypeMembers statement, AccessMode mode) {
		if (place instanceof Event)
			locals.putIfAbsent((Event) place, Boolean.TRUE);
		return super.visitMember(place, ssa, statement, mode);
	}

	/** Names the gathered locals in the order met, then starts afresh for the next body. */
	private void assignNames() {
		Set<String> taken = new HashSet<>();
		// Every current name is taken before any rename, so a fresh name never clashes with a
		// local not yet reached.
		for (Event local : locals.keySet())
			taken.add(local.name.getName());
		for (Event local : locals.keySet()) {
			String name = local.name.getName();
			if (!ClassNameUtil.isValidName(name) || local.slot < 0 && "this".equals(name))
				continue;
			int n = 2;
			// The suffix starts at 2 and rises past names already taken; the new name joins taken,
			// so a later local of the same name gets the next number.
			while (taken.contains(Descriptors.concat(name, n)))
				n++;
			String fresh = Descriptors.concat(name, n);
			local.name.setName(fresh);
			taken.add(fresh);
		}
		locals.clear();
	}
}
