/*
 * Removes synthetic leading and trailing fields from nested-class definitions and rewrites the
 * code that reads them. InnerClassFixer visits each value block: visitModelDefinition scans the
 * front of each definition's meta items for prefixed names, trims the matching owner entries and
 * flags classes with all-digit simple names. visitValue then stores the found names on the block
 * and runs SignatureRewriter over it. SignatureRewriter reads leadingFieldName and
 * trailingFieldNames from its enclosing instance, so it must run while they still hold this
 * block's values. MemberRenamer is a separate pass over call sites: it drops the matching
 * arguments, renames symbols bound to trailing fields and queues fragments that ReferenceRewriter
 * inserts as Jump nodes in level order.
 */
package app.inline;

import app.frames.TypeResolver;
import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.Measured;
import app.layout.tree.ModelDefinition;
import app.layout.tree.Term;
import app.layout.tree.VariableNode;
import app.text5.ElementInfo;
import app.tree.BaseInfo;
import app.tree.BranchNode;
import app.tree.ClassNode;
import app.tree.LinkNode;
import app.tree.LoopNode;
import app.tree.Node;
import app.tree.TextNode;
import app.tree.ValueNode;
import app.tree.Visitable;
import app.tree3.Dispatch;
import app.tree3.Element;
import app.tree3.Jump;
import app.tree3.Sequence;
import app.util7.ItemList;
import app.util7.SingleItem;
import descriptor2.ClassType;
import descriptor2.Group;
import descriptor2.Type;
import holder.BaseVisitor;
import nodes.Declaration;
import nodes.ExprNode;
import nodes.Expression;
import nodes.Invocation;
import nodes.LeafNode;
import nodes.ScopeNode;
import nodes2.NamedNode;
import nodes2.OwnedNode;
import nodes2.ScopedNode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class InnerClassFixer extends BaseVisitor {

	/**
	 * Masked characters read by decode: the slice 0–5 is the leading-name prefix and the slice 5–9
	 * is the four-character trailing-name prefix, both used in visitModelDefinition.
	 */
	private static short[] encoded = {2219, 2231, 2230, 2220, 2299, 4388, 4403, 4414, 4470};

	/**
	 * Inner instance that shares this fixer's field-name state; visitValue calls it only when a
	 * block has synthetic names.
	 */
	public SignatureRewriter remapper = new SignatureRewriter();

	/**
	 * Last leading name matched in the current block, or null; it is reset only in visitValue, not
	 * for each definition.
	 */
	public String leadingFieldName;
	/**
	 * Trailing names in meta order, cleared for each definition; visitValue copies them because
	 * the list is reused.
	 */
	public ItemList<String> trailingFieldNames = new ItemList<>();

	/**
	 * These empty overrides stop traversal, so callbacks and expressions are never searched for
	 * synthetic fields.
	 */
	@Override
	public void visitCallback(VariableNode node) {
	}

	@Override
	public void visitClass(ClassNode node) {
		walk(node.info);
	}

	@Override
	public void visitLoop(LoopNode node) {
		walk(node.info);
	}

	@Override
	public void visitElement(ElementNode node) {
		walk(node.info);
	}

	@Override
	public void visitExpression(ExpressionNode node) {
	}

	@Override
	public void visitValue(ValueNode node) {
		// Assumes every ValueNode reaching this visitor is a Block.
		Block block = (Block) node;

		// The names must be reset before the walk, or names from the previous block would leak
		// into this one and into the remapper.
		leadingFieldName = null;
		trailingFieldNames.clear();

		walk(block.definitions);

		// The label is assigned even when null, which clears any earlier label on the block.
		block.label = leadingFieldName;
		if (!trailingFieldNames.isEmpty()) {
			block.defaultValue = new ItemList<>(trailingFieldNames);
		}

		if (leadingFieldName != null || !trailingFieldNames.isEmpty()) {
			remapper.visitValue(block);
		}
	}

	@Override
	public void visitFragment(FragmentNode node) {
		walk(node.info);
	}

	@Override
	public void visitModelDefinition(ModelDefinition node) {
		ElementInfo location = node.location;
		ElementInfo parent = location.parent;

		// Items are removed from the front of meta until a scoped or repeated reference ends the
		// scan; non-reference items are removed as well.
		trailingFieldNames.clear();

		boolean removeLeading = false;

		if (node.meta.isList()) {
			Iterator<app.tree3.Node> iterator = node.meta.iterator();
			while (iterator.hasNext()) {
				Element item = iterator.next();

				if (item.isReference()) {
					ExprNode expr = item.getName();

					if (expr.isScoped()) {
						break;
					}
					// A repeated reference only asks for the first owner entry to be dropped when
					// the class has an unlocked parent.
					if (expr.isRepeated()) {
						if (parent != null && !location.isLocked()) {
							removeLeading = true;
						}
						break;
					}
					if (expr.isTagged()) {
						ExprNode left = expr.getLeft();
						if (left.isEmptyNode()) {
							String name = left.getName();

							if (name.startsWith(decode(0, 5, 2271))) {
								leadingFieldName = name;
								removeLeading = true;
							} else if (name.startsWith(decode(5, 9, 4434))) {
								trailingFieldNames.add(name);
							}
						}
					}
				}
				// Reached by every item that did not break the loop, so the items that were
				// matched are removed from meta.
				iterator.remove();
			}
		}

		SingleItem owner = node.owner;

		// Owner entries are trimmed to match the removed fields. Example: 5 entries, removeLeading
		// and 2 trailing names; remove(0) leaves 4, then subList(2, 4) is cleared, leaving 2.
		if (owner != null) {
			if (owner.isList()) {
				List list = owner.toList();

				if (removeLeading) {
					list.remove(0);
				}
				int count = trailingFieldNames.size();
				if (count > 0) {
					int size = list.size();
					list.subList(size - count, size).clear();
				}
			} else if (removeLeading || !trailingFieldNames.isEmpty()) {
				// A single owner that is not a list is dropped whole whenever anything was
				// removed.
				node.owner = null;
			}
		}

		if (parent != null) {
			String parentName = parent.name;
			String name = location.name;
			// Gives the index just past the outer prefix. Example: parent "a/B", name "a/B$12"
			// gives start 4. Otherwise it is the last '$' plus one, or 0 when there is no '$'.
			int start = (name.startsWith(parentName + "$") ? parentName.length() : name.lastIndexOf('$')) + 1;

			// flag classes whose simple name consists only of digits
			if (Character.isDigit(name.charAt(start))) {
				// Walks back from the end; reaching start without meeting a non-digit means the
				// whole simple name is digits. Example "a/B$12": index 5 is '2', then index 4 is
				// not above start, so digitsOnly becomes true.
				boolean digitsOnly = false;
				int index = name.length();
				do {
					if (--index <= start) {
						digitsOnly = true;
						break;
					}
				} while (Character.isDigit(name.charAt(index)));

				if (digitsOnly) {
					node.position |= 0x200;
				}
			}
		}
	}

	// decodes an XOR-masked string from the table
	private static String decode(int from, int to, int key) {
		// XORs each table entry in [from, to) with key to give a string of to - from characters.
		char[] chars = new char[to - from];
		for (int i = 0; i < to - from; i++) {
			chars[i] = (char) (encoded[from + i] ^ key);
		}
		return new String(chars);
	}


	public static class MemberRenamer extends BaseVisitor {

		public TypeResolver context;

		/**
		 * Maps symbol labels of trailing-field arguments to the field name without its
		 * four-character prefix; StringFixer applies the map.
		 */
		public HashMap<String, String> renames = new HashMap<>();
		/**
		 * Fragments whose declarations were stripped; ReferenceRewriter turns them into Jump
		 * nodes.
		 */
		public ItemList<FragmentNode> pendingMembers = new ItemList<>();
		/**
		 * Never cleared, so each declaration is processed once over the visitor's whole lifetime.
		 */
		public HashSet<Declaration> seenRefs = new HashSet<>();
		public ElementInfo currentClass;
		public Block rootClass;
		/**
		 * Index of the scoped declaration that last queued a member; visitSequence inserts queued
		 * jumps only while it is 0.
		 */
		public int lastIndex;

		public MemberRenamer(TypeResolver context) {
			this.context = context;
		}

		@Override
		public void visitCallback(VariableNode node) {
			// State is reset for each callback; renaming and insertion happen only after the whole
			// meta has been walked.
			renames.clear();
			pendingMembers.clear();

			walk(node.meta);

			if (!renames.isEmpty()) {
				node.meta.accept(new StringFixer());
			}

			if (!pendingMembers.isEmpty()) {
				pendingMembers.sort(new OrderComparator());
				node.accept(new ReferenceRewriter());
			}
		}

		public class StringFixer extends BaseVisitor {

			/**
			 * Set by visitTerm and copied into the flag of the enclosing branch or dispatch.
			 */
			public boolean changed;

			@Override
			public void visitExpr(app.tree.ExprNode node) {
				if (renames.containsKey(node.getLabel())) {
					node.flag = true;
					node.setLabel(renames.get(node.getLabel()));
				}
			}

			@Override
			public void visitBranch(BranchNode node) {
				// Reset here so the flag reflects only this branch's target.
				changed = false;
				node.target.accept(this);
				node.flag = changed;
			}

			@Override
			public void visitDispatch(Dispatch node) {
				changed = false;
				((BranchNode) node).target.accept(this);
				node.flag = changed;
			}

			@Override
			public void visitTerm(Node node) {
				if (renames.containsKey(node.getLabel())) {
					changed = true;
					node.setLabel(renames.get(node.getLabel()));
				}
			}
		}


		@Override
		public void visitSequence(Sequence node) {
			if (!node.isEmpty()) {

				for (ListIterator<app.tree3.Node> iterator = node.listIterator(); iterator.hasNext(); ) {

					iterator.next().accept(this);

					// previous() steps back before the item just visited, add() inserts each jump
					// before it, and next() moves past it again, so the jumps precede that item.
					if (lastIndex == 0 && !pendingMembers.isEmpty()) {
						iterator.previous();

						for (BaseInfo member : pendingMembers) {
							iterator.add(new Jump(member));
						}
						pendingMembers.clear();

						iterator.next();
					}
				}
			}
		}

		@Override
		public void visitLambda(ScopeNode node) {
			// Drops the implicit first argument and its type when it is a root type, the current
			// class is unlocked, the root block has a label, and the class's group parent is a
			// subclass of that type. currentClass must already be set by visitModelDefinition.
			nodes2.Reference scope = (nodes2.Reference) node;
			ExprNode args = scope.scope;

			if (args != null && args.size() > 0) {

				Type firstType = args.getFirst().type();

				if (firstType.isRoot() && !currentClass.isLocked() && rootClass.label != null) {

					TypeResolver.ClassInfo info = context.getClassInfo(currentClass.label);

					if (info != null) {
						ClassType type = info.type;

						if (type instanceof Group && context.isSubclass(((Group) type).getParent(), (ClassType) firstType)) {
							descriptor2.Element remaining = null;

							if (args.isList()) {
								args.toList().removeFirst();
							} else {
								args = null;
							}
							scope.scope = args;

							descriptor2.Element source = scope.scope2;
							// The parallel type list loses its first entry; a non-list type holder
							// becomes null.
							if (source.isList()) {
								source.toList().removeFirst();
								remaining = source;
							}
							scope.scope2 = remaining;
						}
					}
				}

				node.scope = stripTrailing(scope.scope, scope.scope2);
			}
		}

		@Override
		public void visitMember(nodes2.NamedNode node) {
			ExprNode args = node.parent;

			if (args != null && args.size() > 0) {

				// Unlike visitLambda, the first argument is dropped whenever the root block has a
				// label.
				if (rootClass.label != null) {
					descriptor2.Element remaining = null;

					if (args.isList()) {
						args.toList().removeFirst();
					} else {
						args = null;
					}
					node.parent = args;

					descriptor2.Element source = node.source;
					if (source.isList()) {
						source.toList().removeFirst();
						remaining = source;
					}
					node.source = remaining;
				}
				node.parent = stripTrailing(node.parent, node.source);
			}
		}

		public ExprNode stripTrailing(ExprNode args, descriptor2.Element types) {
			// Drops the last argument when it is complete and its type has a null kind. Example:
			// args [x, y] with y complete and kind null gives [x]; a single such argument gives
			// null.
			if (args != null && args.size() > 0 && args.getLast().isComplete() && types.getLast().getKind() == null) {
				if (args.isList()) {
					args.toList().removeLast();
				} else {
					args = null;
				}
			}
			return args;
		}

		@Override
		public void visitValue(ValueNode node) {
			// rootClass must be set before the definitions are walked, since visitDeclaration
			// resolves names against it.
			rootClass = (Block) node;

			walk(rootClass.definitions);
		}

		@Override
		public void visitExpression(ExpressionNode node) {
			renames.clear();
			pendingMembers.clear();

			walk(node.meta);

			if (!renames.isEmpty()) {
				StringFixer fixer = new StringFixer();

				node.meta.accept(fixer);

				// Renames are also applied to the owner, because the stripped arguments' symbols
				// can appear there.
				Visitable owner = node.owner;
				if (owner != null) {
					owner.accept(fixer);
				}
			}

			if (!pendingMembers.isEmpty()) {
				pendingMembers.sort(new OrderComparator());
				node.accept(new ReferenceRewriter());
			}
		}

		@Override
		public void visitDeclaration(Declaration declaration) {

			if (!seenRefs.contains(declaration)) {
				seenRefs.add(declaration);

				ScopedNode scoped = (ScopedNode) declaration;
				ValueNode value = scoped.annotation;
				Block target;

				// Target resolution: use the annotation if present. Otherwise look up the internal
				// name as a term, or search the enclosing block chain for that name. A matched
				// fragment with no prefix and a non-null kind is unlinked from the root, queued,
				// and has bit 0x1000 cleared.
				found: {
					if (value == null) {
						ClassType type = scoped.type;
						String internalName = type.internalName;
						Term member = rootClass.lookup(internalName);

						if (member == null) {
							for (target = rootClass; target != null; target = target.parent) {
								if (target.name.equals(internalName)) {
									break found;
								}
							}
							target = null;
						} else if (member instanceof FragmentNode) {
							FragmentNode fragment = (FragmentNode) member;
							target = (Block) fragment.info;

							if (type.prefix == null && type.kind != null) {
								fragment.code &= ~0x1000;
								pendingMembers.add(fragment);

								Block root = rootClass;
								Term removed = root.aliases.remove(internalName);
								root.terms.remove(removed);

								lastIndex = scoped.index;
							}
						} else {
							target = null;
						}
					} else {
						target = (Block) value;
					}
				}

				// Arguments are trimmed in step with their types: the first one goes when the
				// target has a leading field, and the last names.size() go for its trailing
				// fields.
				if (target != null) {
					SingleItem expressions = scoped.owner;
					SingleItem scopeTypes = scoped.scope;

					if (expressions != null) {
						ItemList<String> names = target.defaultValue;

						if (expressions.isList()) {
							ItemList exprList = expressions.toList();
							ItemList typeList = scopeTypes.toList();

							if (target.label != null) {
								exprList.removeFirst();
								typeList.removeFirst();
							}

							if (names != null) {
								// Example: 5 expressions and 2 names give start 3; the expressions
								// at 3 and 4 are paired with the names in order.
								int size = exprList.size();
								int start = size - names.size();
								List tail = exprList.subList(start, size);

								Iterator exprIterator = tail.iterator();
								Iterator<String> nameIterator = names.iterator();

								while (exprIterator.hasNext()) {
									ExprNode expr = (Expression) exprIterator.next();
									String name = nameIterator.next();

									if (expr.isVariant()) {
										expr = expr.getChild();
									}
									if (expr.isReady()) {
										typeflow.Node symbol = ((OwnedNode) expr).owner;
										// substring(4) removes the four-character trailing prefix
										// that visitModelDefinition matched.
										String renamed = name.substring(4);
										renames.put(symbol.label, renamed);
									}
								}

								tail.clear();
								typeList.subList(start, size).clear();
							}
						} else if (target.label == null) {
							if (names != null) {
								ExprNode first = (Expression) expressions.getFirst();

								if (first.isVariant()) {
									first = first.getChild();
								}
								if (first.isReady()) {
									typeflow.Node symbol = ((OwnedNode) first).owner;
									String renamed = names.getFirst().substring(4);
									renames.put(symbol.label, renamed);
									scoped.owner = null;
									scoped.scope = null;
								}
							}
						} else {
							// A single argument to a labeled target is the leading field itself,
							// so owner and scope are cleared.
							scoped.owner = null;
							scoped.scope = null;
						}

						// Same trailing rule as stripTrailing, applied to the expression and type
						// lists together.
						SingleItem remaining = scoped.owner;
						if (remaining != null && remaining.size() > 0 && ((Expression) remaining.getLast()).isComplete()) {

							SingleItem remainingTypes = scoped.scope;
							if (((Type) remainingTypes.getLast()).getKind() == null) {

								if (remaining.isList()) {
									remaining.toList().removeLast();
									remainingTypes.toList().removeLast();
								} else {
									scoped.owner = null;
									scoped.scope = null;
								}
							}
						}
					}
				}
			}

			// The owner is visited even for declarations already seen, so nested declarations are
			// still reached.
			ExprNode owner = declaration.owner;

			if (owner != null) {
				owner.accept(this);
			}
		}

		@Override
		public void visitModelDefinition(ModelDefinition node) {
			// Records the class that visitLambda checks; state is reset for each definition.
			currentClass = node.location;
			renames.clear();
			pendingMembers.clear();

			Element meta = node.meta;

			if (meta != null) {
				meta.accept(this);
			}

			if (!renames.isEmpty()) {
				StringFixer fixer = new StringFixer();

				node.meta.accept(fixer);

				Visitable owner = node.owner;
				if (owner != null) {
					owner.accept(fixer);
				}
			}

			if (!pendingMembers.isEmpty()) {
				pendingMembers.sort(new OrderComparator());
				// Calls visitModelDefinition directly rather than through accept.
				new ReferenceRewriter().visitModelDefinition(node);
			}
		}

		public class OrderComparator implements Comparator {

			@Override
			public int compare(Object first, Object second) {
				Measured left = (Measured) first;
				Measured right = (Measured) second;

				// Sorts queued members by ascending level, which both merge methods rely on to
				// stop at the first member above maxIndex.
				return left.getLevel() - right.getLevel();
			}
		}

		public class ReferenceRewriter extends BaseVisitor {

			/**
			 * A single updater reused with position -1 as the not-found marker; maxIndex keeps the
			 * last position actually found.
			 */
			public NodeUpdater cursor = new NodeUpdater(0);
			public int maxIndex = 0;


			@Override
			public void visitModelDefinition(ModelDefinition node) {
				node.meta = mergeBlock(node.meta);
			}

			@Override
			public void visitExpression(ExpressionNode node) {
				node.meta = mergeBlock(node.meta);
			}

			public Element mergeBlock(Element block) {

				if (!pendingMembers.isEmpty()) {

					if (!block.isSequence()) {
						FragmentNode next = pendingMembers.get(0);

						NodeUpdater updater = cursor;
						updater.position = -1;
						block.accept(updater);
						int index = cursor.position;
						if (index != -1) {
							maxIndex = index;
						}

						// Example: pending levels [1, 3, 7] and maxIndex 3 give jumps for 1 and 3
						// ahead of the block's contents, and pending becomes [7].
						if (next.level <= maxIndex) {

							Sequence merged = new Sequence();
							Iterator<FragmentNode> iterator = pendingMembers.iterator();

							merged.add(new Jump(next));
							iterator.next();

							while (true) {
								// The removal comes after each next(), so a member with a level
								// above maxIndex stays queued.
								iterator.remove();

								if (!iterator.hasNext()) {
									break;
								}
								FragmentNode member = iterator.next();
								if (member.level > maxIndex) {
									break;
								}
								merged.add(new Jump(member));
							}

							if (block.isList()) {
								merged.addAll(block.toList());
							} else {
								merged.add(block.getFirst());
							}

							block = merged;
							return block;
						}
					}
					// A sequence or a block that was not merged is walked instead, so nested
					// sequences can still receive jumps.
					block.accept(this);
				}
				return block;
			}

			@Override
			public void visitCallback(VariableNode node) {
				node.meta = mergeBlock(node.meta);
			}

			@Override
			public void visitSequence(Sequence node) {
				if (!pendingMembers.isEmpty() && !node.isEmpty()) {

					ListIterator<app.tree3.Node> items = node.listIterator();
					Iterator<FragmentNode> members = pendingMembers.iterator();
					FragmentNode member = members.next();

					while (items.hasNext()) {
						Element item = items.next();

						NodeUpdater updater = cursor;
						updater.position = -1;
						item.accept(updater);
						int index = cursor.position;
						if (index != -1) {
							maxIndex = index;
						}

						// Jumps are inserted before the item whose position first reaches a
						// member's level; the method returns once the queue is empty.
						for (; member.level <= maxIndex; member = members.next()) {
							items.previous();
							items.add(new Jump(member));
							items.next();

							members.remove();
							if (!members.hasNext()) {
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Inner class: visitText, visitInvocation and visitTerm match against the enclosing
	 * fixer's current field names.
	 */
	public class SignatureRewriter extends AbstractRewriter {

		/**
		 * Masked characters read by decode: the slices 0–5, 5–9, 9–13 and 13–17 supply the name
		 * prefixes and replacement names used below.
		 */
		private static short[] encodedTable = {4917, 4905, 4904, 4914, 4965, 6818, 6846, 6847, 6821, 3763, 3748, 3753, 3809, 7028,
				7016, 7017, 7027};

		/**
		 * Set by visitText while a link's parent is walked.
		 */
		public boolean changed;
		public Block rootClass;


		@Override
		public void visitCallback(VariableNode node) {
		}

		@Override
		public void visitValue(ValueNode node) {
			walk((rootClass = (Block) node).parameters);
			walk(rootClass.definitions);
		}

		@Override
		public void visitLink(LinkNode node) {
			changed = false;
			node.parent.accept(this);

			if (changed) {
				// Marks the link when its parent subtree mentions any synthetic field name.
				node.index |= 0x1000;
			}
		}

		@Override
		public void visitDeclaration(Declaration declaration) {
			ExprNode owner = declaration.owner;

			if (owner != null) {
				(declaration.owner = visitOperandList(owner)).accept(this);
			}
			walk(declaration.annotation);
		}

		@Override
		public void visitExpression(ExpressionNode node) {
			walk(node.meta);
		}

		@Override
		public void visitText(TextNode node) {
			String text = node.text;

			if (text.equals(leadingFieldName) || trailingFieldNames.contains(text)) {
				changed = true;
			}
		}

		@Override
		public void visitInvocation(Invocation node) {
			Expression self = node;

			// Three cases: a prefixed name on the same class that equals the leading field, or on
			// a void term whose outer block matches the type, is retargeted. A second
			// four-character prefix is stripped and the target dropped. All other names have their
			// targets rewritten by visitTerm.
			if (node.name.startsWith(decode(0, 5, 4929))) {
				boolean sameClass = node.receiver.equals(rootClass.name);
				String newName = decode(5, 9, 6870);
				LeafNode target;

				if (sameClass) {
					if (!node.name.equals(leadingFieldName)) {
						return;
					}

					ClassType type = (ClassType) node.type;
					Expression current = node.target;
					// The new base takes its depth from the existing target, or from the
					// invocation itself when there is none, and erases type arguments.
					Expression base = current == null ? self : current;
					target = new LeafNode(base.depth(), type.withTypeArgument(null));
				} else {
					Term term = rootClass.lookup(node.receiver);

					if (term == null || !term.isVoid()) {
						return;
					}

					String outerName = ((Block) term.getInfo()).parent.name;
					ClassType type = (ClassType) node.type;
					if (!outerName.equals(type.internalName)) {
						return;
					}

					Expression current = node.target;
					Expression base = current == null ? self : current;
					target = new LeafNode(base.depth(), type.withTypeArgument(null));
				}
				node.target = target;
				node.name = newName;
			} else if (node.name.startsWith(decode(9, 13, 3781))) {
				node.name = node.name.substring(4);
				node.target = null;
			} else {
				Expression current = node.target;
				if (current != null) {
					(node.target = visitTerm(current)).accept(this);
				}
			}
		}

		@Override
		public Expression visitTerm(Expression operand) {

			// A read of the leading field whose root type is this class's outer class becomes an
			// invocation on a LeafNode at the same depth; all other operands are returned
			// unchanged.
			if (operand.isReady() && operand.getName() != null && operand.getName().equals(leadingFieldName) && operand.type().isRoot()) {
				ClassType type = (ClassType) operand.type();

				if (rootClass.parent.name.equals(type.internalName)) {
					int depth = operand.depth();
					ClassType erased = type.withTypeArgument(null);
					LeafNode base = new LeafNode(depth, erased);
					String internalName = type.internalName;
					String descriptor = type.descriptor;
					String name = decode(13, 17, 6912);
					return new Invocation(type, base, internalName, name, descriptor);
				}
			}

			return operand;
		}

		// decodes an XOR-masked string from the table
		private static String decode(int from, int to, int key) {
			// Same XOR scheme as the outer decode, using this class's own table.
			char[] chars = new char[to - from];
			for (int i = 0; i < to - from; i++) {
				chars[i] = (char) (encodedTable[from + i] ^ key);
			}
			return new String(chars);
		}
	}
}
