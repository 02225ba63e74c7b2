/*
 * Rewrites a code tree in one of two modes, picked by the constructor used. In mode 0, built with
 * a TypeResolver, it walks method bodies and makes each expression fit its expected type by
 * adding, retyping or removing cast nodes. This covers arguments, assignments, array elements,
 * conditional branches, repeat bodies and field values, and it works through resolveExpr,
 * wrapIfNeeded and rebindRef. In mode 1 it collects each block's text declarations, then moves
 * qualifying field assignments from the leading statements of its definitions into the matching
 * declaration as an initializer. The untyped fields mean different things in each mode, so
 * visitors save and restore them around nested walks. The shared NodeUpdater is reset to -1 before
 * each use.
 */
package app.inline;


import descriptor2.BoundText;
import descriptor2.ClassType;
import descriptor2.Element;
import app.tree3.Group;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PatternList;
import descriptor2.PrimitiveType;

import descriptor2.TermList;
import descriptor2.Type;
import descriptor2.Term;

import app.frames.TypeResolver;

import holder.BaseVisitor;

import app.layout.tree.Block;
import app.layout.tree.Definition;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.layout.tree.ParameterNode;
import app.layout.tree.FragmentNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.VariableNode;

import nodes.Assignment;
import nodes.NullLiteral;
import nodes.Declaration;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.Expression;
import nodes.FloatLiteral;
import nodes.IntLiteral;
import nodes.Invocation;
import nodes.Label;
import nodes.LeafNode;
import nodes.Marker;
import nodes.Operand;
import nodes.Reference;
import nodes.ScopeNode;
import nodes.TaggedNode;
import nodes.Template;
import nodes.TernaryNode;
import nodes.TypedNode;
import nodes.VoidLiteral;
import nodes.WrapperNode;

import nodes2.NamedNode;
import nodes2.OwnedNode;
import nodes2.ScopedNode;

import app.tree3.Comment;
import app.tree3.Jump;
import app.tree3.Raw;
import app.tree3.Repeat;
import app.tree3.Sequence;
import app.tree3.Text;

import app.tree.BaseNode;
import app.tree.BranchNode;
import app.tree.CallNode;
import app.tree.ClassNode;
import app.tree.LinkNode;
import app.tree.LoopNode;
import app.tree.Node;
import app.tree.TextNode;
import app.tree.ValueNode;
import app.tree.Visitable;


import app.util7.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PathSimplifier extends BaseVisitor {
	// 0: inserts and removes casts, 1: moves static field assignments into field initializers
	public final int mode;
	/**
	 * Shared level counter: callers set position to -1, run it over a node and read position back
	 * as the level for new Reference and VariableNode nodes.
	 */
	public NodeUpdater tracker = new NodeUpdater(0);
	/**
	 * Holds a TypeResolver in mode 0 and an ExpressionScanner in mode 1, and is cast at each use,
	 * so running a mode with the other constructor's state fails with ClassCastException.
	 */
	public Object state;
	/**
	 * Mode 0: a Map handed to the resolver for type lookups. Mode 1: the String name of the class
	 * being processed, compared with invocation receivers.
	 */
	public Object context;
	/**
	 * Mode 0: the current method's superType Element, read by visitRaw. Mode 1: the Boolean that
	 * visitCallback leaves for the loop in visitValue.
	 */
	public Object pending;
	/**
	 * Mode 0: the Type the expression being visited must have. Mode 1: the definitions list of the
	 * current block, to which split-off statements are appended.
	 */
	public Object currentScope;
	/**
	 * Mode 1: a HashMap from declaration text to TextNode. Mode 0: the Type that Repeat bodies are
	 * resolved against, or null until a method or template sets it.
	 */
	public Object declarations;

	/**
	 * Mode 1 setup: only mode 1 reads the scanner and the declaration map, and context, pending
	 * and currentScope start null.
	 */
	public PathSimplifier() {
		mode = 1;
		state = new ExpressionScanner();
		declarations = new HashMap<>();
	}

	/**
	 * Mode 0 setup: declarations stays null until visitExpression or visitTemplate assigns it.
	 */
	public PathSimplifier(TypeResolver resolver) {
		mode = 0;
		state = resolver;
	}

	/**
	 * Most visitors follow this shape: mode 0 ignores the node's subtree because it holds nothing
	 * to retype, and every other mode descends into the children.
	 */
	@Override
	public void visitLabel(Label label) {
		switch (mode) {
		case 0:
			break;
		default:
			label.target.accept(this);
			break;
		}
	}

	@Override
	public void visitLambda(ScopeNode scopeNode) {
		// Mode 0 sets two flags for the argument list. If the target has at most one method of
		// this arity under the decoded name, hasDefault is true, which lets resolveExpr drop casts
		// that are merely assignable. Otherwise, if more than one method matches the actual
		// arguments, every argument is force-cast. Example: arity 2, three candidates, two
		// matching, gives hasDefault false and needsCast true.
		switch (mode) {
		case 0: {
			ExprNode scope = scopeNode.scope;
			if (scope != null && scope.size() > 0) {
				TypeResolver resolver = (TypeResolver) state;
				String internalName = scopeNode.target.internalName;
				int size = scope.size();
				boolean hasDefault;
				if (resolver.countMethodsWithArity(internalName, decode(0, 6, 2316), size, true) <= 1) {
					hasDefault = true;
				} else {
					hasDefault = false;
				}
				boolean needsCast = !hasDefault && ((TypeResolver) state).countMatchingMethods((Map) context,
						scopeNode.target.internalName, decode(6, 12, 5451), scope, true) > 1;
				// processList pairs the parameter types in scope2 with the arguments by index and
				// writes back the rewritten list.
				scopeNode.scope = processList(((nodes2.Reference) scopeNode).scope2, scope, needsCast, hasDefault);
			}
			return;
		}
		default: {
			scopeNode.target.accept(this);
			ExprNode scope = scopeNode.scope;
			if (scope != null) {
				scope.accept(this);
			}
			return;
		}
		}
	}

	@Override
	public void visitStatement(TaggedNode taggedNode) {
		switch (mode) {
		case 0: {
			// The left side is visited first, and its type() is the expected type for the right
			// side.
			taggedNode.left.accept(this);
			Expression right = taggedNode.right;
			// Only a right side that is not optional, or has no declarer, is resolved against the
			// left type when the label equals the decoded constant. Any other right side is only
			// walked.
			if (taggedNode.label.equals(decode(12, 13, 7175))
					&& (!right.isOptional() || ((nodes2.Declaration) right).declarer == null)) {
				taggedNode.right = resolveExpr(taggedNode.left.type(), right, false, true);
			} else {
				right.accept(this);
			}
			return;
		}
		default:
			taggedNode.left.accept(this);
			taggedNode.right.accept(this);
			return;
		}
	}

	@Override
	public void visitAssignment(Assignment assignment) {
		switch (mode) {
		// Same overload test as visitLambda, except that owner and name come from label and alias,
		// the last resolver flag is false, and parameter types come from the Declaration view's
		// scope.
		case 0: {
			ExprNode receiver = assignment.receiver;
			if (receiver != null && receiver.size() > 0) {
				TypeResolver resolver = (TypeResolver) state;
				String owner = assignment.label;
				String name = assignment.alias;
				int size = receiver.size();
				boolean hasDefault;
				if (resolver.countMethodsWithArity(owner, name, size, false) <= 1) {
					hasDefault = true;
				} else {
					hasDefault = false;
				}
				boolean needsUnwrap = !hasDefault && ((TypeResolver) state).countMatchingMethods((Map) context,
						assignment.label, assignment.alias, receiver, false) > 1;
				assignment.receiver = processList(((nodes2.Declaration) assignment).scope, receiver, needsUnwrap,
						hasDefault);
			}
			// The target is walked only after the arguments have been rewritten, including when
			// there are no arguments.
			assignment.target.accept(this);
			return;
		}
		default: {
			assignment.target.accept(this);
			Term resolved = assignment.resolved;
			if (resolved != null) {
				resolved.acceptVisitor(this);
			}
			ExprNode receiver = assignment.receiver;
			if (receiver != null) {
				receiver.accept(this);
			}
			return;
		}
		}
	}

	@Override
	public void visitMarker(Marker marker) {
		switch (mode) {
		// Annotation elements are checked against the marker's type, and visitBase removes one
		// dimension per element. Example: a marker of type int[][] makes each element expected to
		// be int[].
		case 0: {
			BaseNode annotation = marker.annotation;
			if (annotation != null) {
				Type previousScope = (Type) currentScope;
				currentScope = marker.type;
				visitBase(annotation);
				currentScope = previousScope;
			}
			return;
		}
		default:
			super.visitMarker(marker);
			return;
		}
	}

	@Override
	public void visitIntLiteral(IntLiteral intLiteral) {
		switch (mode) {
		case 0:
			break;
		default:
			intLiteral.type.accept(this);
			break;
		}
	}

	@Override
	public void visitDeclaration(Declaration declaration) {
		switch (mode) {
		// The same arity and overload test as visitLambda, applied to the owner list, with
		// parameter types taken from the ScopedNode view. The declaration's type node is not
		// walked in this mode.
		case 0: {
			ExprNode annotation = declaration.owner;
			if (annotation != null) {
				TypeResolver resolver = (TypeResolver) state;
				String internalName = declaration.type.internalName;
				int size = annotation.size();
				boolean hasDefault;
				if (resolver.countMethodsWithArity(internalName, decode(13, 19, 390), size, true) <= 1) {
					hasDefault = true;
				} else {
					hasDefault = false;
				}
				boolean needsUnwrap = !hasDefault && ((TypeResolver) state).countMatchingMethods((Map) context,
						declaration.type.internalName, decode(19, 25, 8090), annotation, true) > 1;
				declaration.owner = processList(((ScopedNode) declaration).scope, annotation, needsUnwrap,
						hasDefault);
			}
			return;
		}
		default: {
			declaration.type.accept(this);
			ExprNode annotation = declaration.owner;
			if (annotation != null) {
				annotation.accept(this);
			}
			return;
		}
		}
	}

	@Override
	public void visitInvocation(Invocation invocation) {
		switch (mode) {
		case 0: {
			// Only non-leaf targets are resolved, against the class named by receiver. If that
			// class resolves with a null kind, the target is neither rewritten nor walked.
			Expression target = invocation.target;
			if (target != null && !target.isLeaf()) {
				ClassType classType = ((TypeResolver) state).resolveClassName(invocation.receiver);
				if (classType.kind != null) {
					invocation.target = resolveExpr(classType, target, false, true);
				}
			}
			return;
		}
		default: {
			invocation.type.accept(this);
			ExprNode target = invocation.target;
			if (target != null) {
				target.accept(this);
			}
			return;
		}
		}
	}

	@Override
	public void visitWrapper(CallNode call) {
		switch (mode) {
		case 0: {
			// A block target is a Marker whose elements are checked against its own type.
			// requireNonNull makes a block without an annotation fail here. Any other target is
			// resolved against the type set by the enclosing branch, link or term.
			Expression target = call.target;
			if (target.isBlock()) {
				Marker marker = (Marker) target;
				Type previousScope = (Type) currentScope;
				currentScope = marker.type;
				BaseNode annotation = marker.annotation;
				Objects.requireNonNull(annotation);
				visitBase(annotation);
				currentScope = previousScope;
			} else {
				call.target = resolveExpr((Type) currentScope, target, false, true);
			}
			return;
		}
		default:
			call.target.accept(this);
			return;
		}
	}

	@Override
	public void visitCallback(VariableNode variableNode) {
		switch (mode) {
		// Mode 0 only swaps context to this callback's fields map while walking the body.
		case 0: {
			app.tree3.Element meta = variableNode.meta;
			if (meta != null) {
				Map originalScope = (Map) context;
				context = variableNode.fields;
				meta.accept(this);
				context = originalScope;
			}
			return;
		}
		default: {
			app.tree3.Element meta = variableNode.meta;
			if (meta != null) {
				if (meta.isList()) {
					// Any leading special assignment is dropped first. Then each statement that
					// inlineStaticFieldAssignment moves is removed from the list.
					ItemList<app.tree3.Node> list = meta.toList();
					if (list.size() > 0 && isSpecialFieldAssignment(list.getFirst())) {
						list.removeFirst();
					}
					int size = list.size();
					for (int i = 0; i < size; i++) {
						if (inlineStaticFieldAssignment(list.get(i))) {
							// Example: list [a, b, s, c] with s moved at i = 2. [a, b] becomes a
							// Sequence appended as a new VariableNode, the list becomes [s, c],
							// and i resets to 0. s is then removed, i becomes -1, and the loop's
							// increment brings the check to c at index 0.
							if (i > 0) {
								// statements before the moved assignment become a block of their own
								app.tree3.Element moved;
								if (i == 1) {
									moved = list.removeFirst();
								} else {
									List<app.tree3.Node> head = list.subList(0, i);
									Sequence sequence = new Sequence(head);
									head.clear();
									moved = sequence;
								}
								size -= moved.size();
								NodeUpdater nodeUpdater = tracker;
								nodeUpdater.position = -1;
								moved.accept(nodeUpdater);
								int tracked = tracker.position;
								((List) currentScope).add(new VariableNode(variableNode.block,
										variableNode.location, variableNode.source, variableNode.fields, variableNode.nestedTypes, tracked,
										moved));
								i = 0;
							}
							int previous = i - 1;
							list.remove(i);
							size--;
							i = previous;
						}
					}
				} else {
					// A single-statement body becomes null when that statement is the special
					// assignment or has been moved into an initializer.
					if (isSpecialFieldAssignment(meta.getFirst())) {
						meta = null;
					}
					if (meta != null && inlineStaticFieldAssignment(meta.getFirst())) {
						meta = null;
					}
				}
				// pending tells visitValue's loop what happened. TRUE means nothing is left and
				// the definition is removed. FALSE means it stays, with its level recomputed by
				// the tracker, where -1 becomes 0.
				Boolean skip;
				if (meta != null && meta.size() != 0) {
					NodeUpdater nodeUpdater = tracker;
					nodeUpdater.position = -1;
					meta.accept(nodeUpdater);
					int tracked = tracker.position;
					variableNode.level = tracked == -1 ? 0 : tracked;
					skip = Boolean.FALSE;
				} else {
					skip = Boolean.TRUE;
				}
				pending = skip;
			}
			return;
		}
		}
	}

	@Override
	public void visitMember(NamedNode namedNode) {
		switch (mode) {
		case 0: {
			// Same arity and overload test as visitLambda, with arguments in parent and parameter
			// types in source.
			ExprNode scope = namedNode.parent;
			if (scope != null && scope.size() > 0) {
				TypeResolver resolver = (TypeResolver) state;
				String internalName = namedNode.target.internalName;
				int size = scope.size();
				boolean hasDefault;
				if (resolver.countMethodsWithArity(internalName, decode(25, 31, 6159), size, true) <= 1) {
					hasDefault = true;
				} else {
					hasDefault = false;
				}
				boolean needsUnwrap = !hasDefault && ((TypeResolver) state).countMatchingMethods((Map) context,
						namedNode.target.internalName, decode(31, 37, 10466), scope, true) > 1;
				namedNode.parent = processList(namedNode.source, scope, needsUnwrap, hasDefault);
			}
			return;
		}
		default: {
			namedNode.target.accept(this);
			ExprNode scope = namedNode.parent;
			if (scope != null) {
				scope.accept(this);
			}
			return;
		}
		}
	}

	@Override
	public void visitWildcard(OptionalTerm optionalTerm) {
		switch (mode) {
		case 0:
			break;
		default:
			optionalTerm.inner.acceptVisitor(this);
			break;
		}
	}

	@Override
	public void visitIntersection(NegatedTerm negatedTerm) {
		switch (mode) {
		case 0:
			break;
		default:
			negatedTerm.inner.acceptVisitor(this);
			break;
		}
	}

	@Override
	public void visitClass(ClassNode classNode) {
		switch (mode) {
		// Mode 1 records the name as the class whose field assignments may be moved, then walks
		// info. visitLoop, visitElement and visitFragment do the same for their nodes.
		case 1: {
			context = classNode.name;
			ValueNode methods = classNode.info;
			if (methods != null) {
				methods.accept(this);
			}
			return;
		}
		default:
			super.visitClass(classNode);
			return;
		}
	}

	@Override
	public void visitBranch(BranchNode branchNode) {
		switch (mode) {
		case 0: {
			// The branch's condition serves as the expected type of its target and is restored
			// afterwards, so sibling nodes keep the outer type.
			Type previousScope = (Type) currentScope;
			currentScope = branchNode.condition;
			branchNode.target.accept(this);
			currentScope = previousScope;
			return;
		}
		default:
			super.visitBranch(branchNode);
			return;
		}
	}

	@Override
	public void visitRepeat(Repeat repeat) {
		switch (mode) {
		case 0:
			// The body is resolved against declarations, which holds the enclosing method's scope,
			// or ClassType.OBJECT inside a template.
			repeat.body = resolveExpr((Type) declarations, repeat.body, false, true);
			return;
		default:
			repeat.body.accept(this);
			return;
		}
	}

	@Override
	public void visitCast(LeafNode leafNode) {
		switch (mode) {
		case 0:
			break;
		default:
			leafNode.owner.accept(this);
			break;
		}
	}

	@Override
	public void visitLoop(LoopNode loopNode) {
		switch (mode) {
		case 1: {
			context = loopNode.name;
			ValueNode methods = loopNode.info;
			if (methods != null) {
				methods.accept(this);
			}
			return;
		}
		default:
			super.visitLoop(loopNode);
			return;
		}
	}

	@Override
	public void visitClass(ClassType classType) {
		switch (mode) {
		case 0:
			break;
		default:
			walk(classType.typeArgument);
			break;
		}
	}

	@Override
	public void visitTerm(Node node) {
		switch (mode) {
		case 0: {
			Visitable owner = node.owner;
			if (owner != null) {
				int index = node.index;
				// A nonzero index adds that many dimensions to the expected type. Example: an
				// expected String with index 2 makes the owner expected to be String[][].
				if (index == 0) {
					owner.accept(this);
				} else {
					Type previousScope = (Type) currentScope;
					currentScope = previousScope.withDimensions(previousScope.getDimensions() + index);
					owner.accept(this);
					currentScope = previousScope;
				}
			}
			return;
		}
		default: {
			Visitable owner = node.owner;
			if (owner != null) {
				owner.accept(this);
			}
			return;
		}
		}
	}

	@Override
	public void visitBound(BoundText boundText) {
		switch (mode) {
		case 0:
			break;
		default:
			boundText.binding.accept(this);
			break;
		}
	}

	@Override
	public void visitLink(LinkNode linkNode) {
		switch (mode) {
		case 0:
			// synthetic fields are left alone
			if ((linkNode.index & 0x1000) == 0) {
				Type previousScope = (Type) currentScope;
				currentScope = linkNode.label;
				linkNode.parent.accept(this);
				currentScope = previousScope;
			}
			return;
		default: {
			// Outside mode 0 the label, the owner and the parent are all walked in that order.
			linkNode.label.accept(this);
			walk(linkNode.owner);
			linkNode.parent.accept(this);
			return;
		}
		}
	}

	@Override
	public void visitValue(nodes.ValueNode classLiteral) {
		switch (mode) {
		case 0:
			break;
		default:
			classLiteral.owner.accept(this);
			break;
		}
	}

	@Override
	public void visitFloatLiteral(FloatLiteral floatLiteral) {
		switch (mode) {
		case 0:
			break;
		default:
			floatLiteral.type.accept(this);
			break;
		}
	}

	@Override
	public void visitBase(BaseNode node) {
		switch (mode) {
		case 0:
			// Requires currentScope to have been set by an enclosing visitor, because it is
			// dereferenced here.
			if (((Type) currentScope).getDimensions() == 0) {
				walk(node);
			} else {
				// elements of an array initializer have one dimension less
				Type previousScope = (Type) currentScope;
				currentScope = previousScope.withDimensions(previousScope.getDimensions() - 1);
				walk(node);
				currentScope = previousScope;
			}
			return;
		default:
			walk(node);
			return;
		}
	}

	@Override
	public void visitPatternList(PatternList patternList) {
		switch (mode) {
		case 0:
			break;
		default:
			super.visitPatternList(patternList);
			break;
		}
	}

	@Override
	public void visitElement(ElementNode element) {
		switch (mode) {
		case 1: {
			context = element.name;
			ValueNode methods = element.info;
			if (methods != null) {
				methods.accept(this);
			}
			return;
		}
		default:
			super.visitElement(element);
			return;
		}
	}

	@Override
	public void visitValue(ValueNode valueNode) {
		switch (mode) {
		// Mode 0 swaps context to the block's resolvedDefinitions while walking its type.
		case 0: {
			Visitable owner = valueNode.type;
			if (owner != null) {
				Map localScope = (Map) context;
				context = ((Block) valueNode).resolvedDefinitions;
				owner.accept(this);
				context = localScope;
			}
			return;
		}
		default: {
			// Mode 1: declarations is cleared and refilled by visitText while the parameters are
			// walked. Definitions are processed only when something was collected.
			Block block = (Block) valueNode;
			((HashMap) declarations).clear();
			walk(block.parameters);
			if (!((HashMap) declarations).isEmpty()) {
				List<Definition> terms = block.definitions;
				currentScope = terms;
				if (terms != null) {
					// pending is reset so a flag left by an earlier block cannot stop this loop.
					// The loop stops at the first definition whose visit sets pending, and that
					// definition is removed when the flag is TRUE.
					pending = null;
					int count = terms.size();
					for (int i = 0; i < count; i++) {
						((Definition) ((List) currentScope).get(i)).accept(this);
						Boolean skip = (Boolean) pending;
						if (skip != null) {
							if (skip) {
								((List) currentScope).remove(i);
							}
							break;
						}
					}
				}
			}
			// Aliases are walked whether or not any definitions were processed.
			walk(block.aliases);
			return;
		}
		}
	}

	@Override
	public void visitExpression(ExpressionNode expressionNode) {
		switch (mode) {
		case 0:
			// synthetic and bridge methods are left alone
			if ((expressionNode.position & 0x1040) == 0) {
				app.tree3.Element meta = expressionNode.meta;
				if (meta != null) {
					Map localScope = (Map) context;
					Type previousDeclarations = (Type) declarations;
					Element previousPending = (Element) pending;
					context = expressionNode.nestedTypes;
					declarations = expressionNode.scope;
					pending = expressionNode.superType;
					meta.accept(this);
					context = localScope;
					declarations = previousDeclarations;
					pending = previousPending;
				}
			}
			return;
		default:
			return;
		}
	}

	@Override
	public void visitFragment(FragmentNode fragmentNode) {
		switch (mode) {
		case 1: {
			context = fragmentNode.name;
			ValueNode methods = fragmentNode.info;
			if (methods != null) {
				methods.accept(this);
			}
			return;
		}
		default:
			super.visitFragment(fragmentNode);
			return;
		}
	}

	@Override
	public void visitTernary(TernaryNode ternaryNode) {
		switch (mode) {
		case 0: {
			// The condition is walked as is, and both branches are resolved against the ternary's
			// own type.
			Type type = ternaryNode.type;
			ternaryNode.left.accept(this);
			ternaryNode.middle = resolveExpr(type, ternaryNode.middle, false, true);
			ternaryNode.right = resolveExpr(type, ternaryNode.right, false, true);
			return;
		}
		default:
			ternaryNode.left.accept(this);
			ternaryNode.middle.accept(this);
			ternaryNode.right.accept(this);
			return;
		}
	}

	@Override
	public void visitJump(Jump jump) {
	}

	@Override
	public void visitDoubleLiteral(DoubleLiteral doubleLiteral) {
		switch (mode) {
		case 0:
			break;
		default:
			doubleLiteral.type.accept(this);
			break;
		}
	}

	@Override
	public void visitRaw(Raw raw) {
		switch (mode) {
		case 0: {
			Element base = (Element) pending;
			// Only when the method's superType has exactly one element, and that element is a type
			// variable different from the content's type, is the content cast to it.
			if (base != null && base.size() == 1) {
				Type first = ((Element) pending).getFirst();
				if (first.isTypeVariable() && !raw.content.type().equals(first)) {
					raw.content = rebindRef(first, raw.content);
				}
			}
			return;
		}
		default:
			raw.content.accept(this);
			return;
		}
	}

	@Override
	public void visitTemplate(Template template) {
		switch (mode) {
		case 0: {
			app.tree3.Element body = template.context;
			if (body != null) {
				// Inside a template body, repeat bodies are resolved against Object, and the
				// previous type is restored afterwards.
				Type previousDeclarations = (Type) declarations;
				declarations = ClassType.OBJECT;
				body.accept(this);
				declarations = previousDeclarations;
			}
			return;
		}
		default:
			super.visitTemplate(template);
			return;
		}
	}

	@Override
	public void visitWrapperNode(WrapperNode wrapperNode) {
		switch (mode) {
		case 0:
			break;
		default:
			wrapperNode.inner.accept(this);
			break;
		}
	}

	@Override
	public void visitText(TextNode textNode) {
		switch (mode) {
		case 0: {
			Visitable child = textNode.child;
			if (child != null) {
				child.accept(this);
			}
			return;
		}
		// Mode 1 indexes declarations by text. A later node with the same text replaces the
		// earlier entry.
		default:
			((HashMap) declarations).put(textNode.text, textNode);
			return;
		}
	}

	@Override
	public void visitOperand(Operand operand) {
		switch (mode) {
		case 0:
			break;
		default:
			operand.getChild().accept(this);
			break;
		}
	}

	@Override
	public void visitModelDefinition(ModelDefinition modelDefinition) {
		switch (mode) {
		// Like visitExpression, except that declarations keeps its current value.
		case 0:
			// synthetic and bridge methods are left alone
			if ((modelDefinition.position & 0x1040) == 0) {
				app.tree3.Element body = modelDefinition.meta;
				if (body != null) {
					Map localScope = (Map) context;
					Element previousPending = (Element) pending;
					context = modelDefinition.nestedTypes;
					pending = modelDefinition.superType;
					body.accept(this);
					context = localScope;
					pending = previousPending;
				}
			}
			return;
		default:
			return;
		}
	}

	@Override
	public void visitVoidLiteral(VoidLiteral voidLiteral) {
		switch (mode) {
		case 0:
			break;
		default:
			voidLiteral.type.accept(this);
			break;
		}
	}

	// Casts the expression to the given type, reusing an existing cast where there is one.
	public Expression rebindRef(Type type, Expression expression) {
		// An existing cast is reused. It is dropped when its child already has the target type,
		// and otherwise retyped in place, so no casts are nested.
		if (expression.isVariant()) {
			if (type.equals(expression.getChild().type())) {
				return expression.getChild();
			}
			TypedNode cast = (Reference) expression;
			cast.type = type;
			return cast;
		}
		NodeUpdater nodeUpdater = tracker;
		nodeUpdater.position = -1;
		expression.accept(nodeUpdater);
		// A new cast takes the level the tracker measures over the wrapped expression.
		return new Reference(tracker.position, type, expression);
	}

	/**
	 * True only when the left side is a boolean-typed invocation on the current class (context)
	 * whose name equals the decoded constant. This relies on context being a String, so it is
	 * meant for mode 1 only.
	 */
	public boolean isSpecialFieldAssignment(app.tree3.Node piece) {
		ExprNode expression = piece.getName();
		if (expression.getLeft().isEmptyNode()) {
			Invocation invocation = (Invocation) expression.getLeft();
			if (invocation.type == PrimitiveType.BOOLEAN && invocation.receiver.equals((String) context)
					&& invocation.name.equals(decode(37, 56, 11431))) {
				return true;
			}
		}
		return false;
	}

	// Moves an assignment to a static field of this class into the field's initializer.
	public boolean inlineStaticFieldAssignment(app.tree3.Node piece) {
		ExprNode expression = piece.getName();
		if (expression.getLeft().isEmptyNode()) {
			Invocation invocation = (Invocation) expression.getLeft();
			if (invocation.receiver.equals((String) context)) {
				TextNode declarator = (TextNode) ((HashMap) declarations).get(invocation.name);
				if (declarator != null && declarator.child == null) {
					LinkNode field = declarator.owner;
					if ((field.index & 8) != 0 && field.label.getDescriptor().equals(invocation.signature)) {
						Expression value = expression.getAlternate();
						ExpressionScanner scanner = (ExpressionScanner) state;
						scanner.level = -1;
						scanner.found = false;
						value.accept(scanner);
						if (!((ExpressionScanner) state).found) {
							declarator.child = new CallNode(value);
							((ParameterNode) declarator.owner).index2 = value.depth();
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	// Adds or removes casts so that the expression fits the expected type.
	public Expression resolveExpr(Type type, Expression expression, boolean force, boolean allowUnwrap) {
		Expression result = expression;
		if (expression.isComplete()) {
			if (force) {
				NodeUpdater nodeUpdater = tracker;
				nodeUpdater.position = -1;
				expression.accept(nodeUpdater);
				result = new Reference(tracker.position, type, expression);
			}
		} else {
			Element actual = expression.type();
			convert: {
				if (!actual.equals(type)) {
					if (type.isClass()) {
						if (actual.isClass()) {
							ClassType targetClass = (ClassType) type;
							ClassType actualClass = (ClassType) actual;
							// With force set, classes that differ in Java class, dimensions or
							// internal name always get a cast, after type arguments are stripped
							// from pure declarations. Matching classes fall through to the
							// assignability test below.
							if (force) {
								boolean same;
								if (targetClass == actualClass) {
									same = true;
								} else {
									same = false;
									if (targetClass.getClass() == actualClass.getClass()
											&& targetClass.dimensions == actualClass.dimensions) {
										same = targetClass.internalName.equals(actualClass.internalName);
									}
								}
								if (!same) {
									if (expression.isPure()) {
										Declaration declaration = (ScopedNode) expression;
										declaration.type = declaration.type.withTypeArgument(null);
									}
									result = rebindRef(targetClass, expression);
									break convert;
								}
							}
							// Example: expected List<String>, actual ArrayList<Integer>. If the
							// resolver reports them not assignable and their arguments don't
							// match, the cast is to List with no type argument.
							if (!ClassType.OBJECT.equals(type)
									&& !((TypeResolver) state).isAssignable((Map) context, targetClass, actualClass)) {
								Term targetArguments = targetClass.typeArgument;
								Term actualArguments = actualClass.typeArgument;
								result = rebindRef(targetArguments != null && actualArguments != null
										&& !targetArguments.matches((Map) context, actualArguments)
												? targetClass.withTypeArgument(null)
												: type,
										expression);
							}
						} else if (actual.isTypeVariable() && !ClassType.OBJECT.equals(type)) {
							result = rebindRef(type, expression);
						}
					} else if (type.isTypeVariable() && (actual.isClass() || actual.isTypeVariable())) {
						result = rebindRef(type, expression);
					}
				}
			}
			// A cast is removed when its inner type equals the target, or, with allowUnwrap, when
			// the inner type is assignable to it.
			if (result.isVariant()) {
				Element inner = result.getChild().type();
				if (type.isClass() && inner.isClass()) {
					ClassType targetClass = (ClassType) type;
					ClassType innerClass = (ClassType) inner;
					if (targetClass.equals(innerClass) || allowUnwrap
							&& ((TypeResolver) state).isAssignable((Map) context, targetClass, innerClass)) {
						result = result.getChild();
					}
				}
			}
			result.accept(this);
		}
		return result;
	}

	public Expression wrapIfNeeded(Type type, Expression expression, boolean force, boolean allowUnwrap) {
		Expression result = resolveExpr(type, expression, force, allowUnwrap);
		PrimitiveType byteType = PrimitiveType.BYTE;
		// For a byte target the result is wrapped in a further byte cast when it is a record, or a
		// group in which either side is a record or a group. A group whose two sides are neither
		// stays unwrapped.
		if (type == byteType) {
			if (result.isRecord()) {
				result = new Reference(byteType, result);
			} else if (result.isGroup()) {
				ExprNode left = result.getLeft();
				if (!left.isRecord() && !left.isGroup()) {
					ExprNode right = result.getRight();
					if (right.isRecord() || right.isGroup()) {
						result = new Reference(byteType, result);
					}
				} else {
					result = new Reference(byteType, result);
				}
			}
		}
		return result;
	}

	public ExprNode processList(Element types, ExprNode expressions, boolean force, boolean allowUnwrap) {
		ExprNode result = expressions;
		// In the list case expressions are replaced in place, from last to first, each paired with
		// the type at the same index, so types must have at least as many entries. In the single
		// case the wrapped first expression replaces the whole node.
		if (expressions.isList()) {
			ArrayList typeList = types.toList();
			ArrayList expressionList = expressions.toList();
			int size = expressionList.size();
			while (--size >= 0) {
				expressionList.set(size, wrapIfNeeded((Type) typeList.get(size),
						(Expression) expressionList.get(size), force, allowUnwrap));
			}
		} else {
			result = wrapIfNeeded(types.getFirst(), expressions.getFirst(), force, allowUnwrap);
		}
		return result;
	}

	/**
	 * Mode 0 skips this subtree, as it does for the other pass-through visits below, while other
	 * modes keep the base traversal.
	 */
	@Override
	public void visitNull(NullLiteral constantNode) {
		switch (mode) {
		case 0:
			break;
		default:
			super.visitNull(constantNode);
			break;
		}
	}

	@Override
	public void visitExpr(app.tree.ExprNode term) {
		switch (mode) {
		case 0:
			break;
		default:
			super.visitExpr(term);
			break;
		}
	}

	@Override
	public void visitSequence(nodes.TextNode variableRef) {
		switch (mode) {
		case 0:
			break;
		default:
			super.visitSequence(variableRef);
			break;
		}
	}

	@Override
	public void visitGroup(Group group) {
		switch (mode) {
		case 0:
			break;
		default:
			super.visitGroup(group);
			break;
		}
	}

	@Override
	public void visitOwned(OwnedNode ownedNode) {
		switch (mode) {
		case 0:
			break;
		default:
			super.visitOwned(ownedNode);
			break;
		}
	}

	/**
	 * Comments and text pieces need no work in either mode, and visitJump is likewise empty.
	 */
	@Override
	public void visitComment(Comment comment) {
	}

	@Override
	public void visitText(Text text) {
	}

	/**
	 * Builds a string of end - start chars, XOR-ing each table entry in the half-open range
	 * [start, end) with key.
	 */
	private static String decode(int start, int end, int key) {
		char[] chars = new char[end - start];
		for (int index = 0; index < end - start; index++) {
			chars[index] = (char) (encodedChars[start + index] ^ key);
		}
		return new String(chars);
	}

	/**
	 * Read only through decode. The calls above use consecutive ranges that together cover all 56
	 * entries exactly once.
	 */
	private static short[] encodedChars = { 2352, 2405, 2402, 2405, 2424, 2354, 5495, 5410, 5413, 5410,
			5439, 5493, 7226, 442, 495, 488, 495, 498, 440, 8102, 8179, 8180, 8179, 8174,
			8100, 6195, 6246, 6241, 6246, 6267, 6193, 10462, 10379, 10380, 10379, 10390, 10460,
			11395, 11462, 11476, 11476, 11458, 11477, 11475, 11470, 11464, 11465, 11476, 11491,
			11470, 11476, 11462, 11461, 11467, 11458, 11459 };
}
