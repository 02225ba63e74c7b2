/*
 * Turns expression trees into a flat stream of output tokens. Each visit method appends keywords,
 * punctuation, labels and literals to the shared current fragment, and reaches child nodes through
 * accept. emitOperand and emitLeftOperand add parentheses by comparing the kind or precedence of
 * the parent and child nodes. Declarations with an annotation, and templates whose context is not
 * a value, break the stream: the pending fragment moves into buffer, counter and stepper entries
 * are added around the nested output, and a fresh fragment starts. saveState and restoreState
 * bracket such nested visits so the current name, owner and local-name set come back afterwards.
 * DelegatingVisitor sends most nodes back to this compiler but prints int and long literals in
 * hexadecimal; in this class only emitLeftOperand uses it.
 */
package codegen;


import c.Handler;

import nodes.LeafNode;
import nodes.NamedNode;
import nodes.TextNode;
import nodes.ScopeNode;
import nodes.TernaryNode;
import nodes.WrapperNode;
import nodes.ValueNode;
import nodes.Label;
import nodes.Expression;
import nodes.Invocation;
import nodes.FloatLiteral;
import nodes.IntLiteral;
import nodes.Template;
import nodes.Wrapper;
import nodes.LongLiteral;
import nodes.Assignment;
import nodes.Binding;
import nodes.Grouping;
import nodes.Declaration;
import nodes.Marker;
import nodes.NullLiteral;
import nodes.VoidLiteral;
import nodes.BinaryNode;
import nodes.BoolNode;
import nodes.DoubleLiteral;
import nodes.ExprNode;
import nodes.ExpressionList;
import nodes.Operand;
import nodes.Reference;
import nodes.TaggedNode;
import nodes.Visitor;

import app.tree3.Element;

import descriptor2.ClassType;
import descriptor2.EmptyTerm;
import descriptor2.PrimitiveType;
import descriptor2.Type;
import descriptor2.Visitable2;

import app.ast.Break;
import app.ast.EndOp;
import app.ast.FlagTag;
import app.ast.Instr;
import app.ast.FlagOp;
import app.ast.Text;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nodes2.OwnedNode;

import util.collect.FlowTransforms;

import menu.MenuItemsBuilder;

import app.io.ResourceSource;

import app.node2.Node;

import app.util7.ItemList;

import app.core.BoundedCounter;
import app.core.Counter;
import app.core.EntryCollector;
import app.core.FontSet;
import app.core.FragmentEntry;
import app.core.SimpleCounter;
import app.core.SkippingCounter;
import app.core.Stepper;
import app.core.TerminalCounter;

public class ExpressionCompiler extends BaseCompiler
{
	/**
	 * Ordered list of finished output entries; the compiler flushes its current fragment here
	 * before it adds counter and stepper entries, so fragments and counters keep their source
	 * order.
	 */
	public static class InstructionBuffer extends ItemList<Node>
	{
		public void addFragment(Fragment fragment)
		{
			// Empty fragments are dropped, so flushing twice in a row, or flushing before anything
			// was written, adds no entry.
			if (!fragment.isEmpty())
			{
				// The fragment's kind picks the wrapper: kind 0 gives a FontSet entry, and any
				// other kind gives a FragmentEntry.
				this.add(fragment.kind == 0 ? new FontSet(fragment) : new FragmentEntry(fragment));
			}
		}
	}

	/**
	 * Second visitor used for operator operands; it writes into this compiler's current fragment,
	 * so both visitors share one output.
	 */
	public DelegatingVisitor delegate = new DelegatingVisitor();
	public InstructionBuffer buffer = new InstructionBuffer();
	/**
	 * Replaced wholesale by restoreState, so code should read this field again after a nested
	 * visit rather than keep an earlier reference.
	 */
	public HashSet<String> localNames = new HashSet();
	/**
	 * True while the non-final items of an ExpressionList are visited. visitDeclaration and
	 * visitTemplate read it to choose which closing counters to add, and visitAssignment clears it
	 * while it visits its right-hand side.
	 */
	public boolean inArgumentList = false;
	public boolean modernBytecode;
	/**
	 * Set from the declared type's kind while an annotation body is visited, and restored
	 * afterwards by restoreState.
	 */
	public String currentOwner;
	/**
	 * LIFO stack of snapshots; each saveState push must be matched by exactly one restoreState
	 * pop.
	 */
	public LinkedList<SavedState> stateStack = new LinkedList();

	public ExpressionCompiler(ResourceSource sourceExpr, String name, int flags, EntryCollector entryCollector)
	{
		super(sourceExpr, name, flags, entryCollector);
		// The flag threshold is a plain comparison: flags of 51 or more turn the option on, and 50
		// or less leave it off. It only decides whether visitDeclaration drops a type argument.
		modernBytecode = flags >= 51;
	}

	/**
	 * Writes an operand of a ternary. Any expression whose kind is greater than 3 is wrapped in
	 * parentheses; for example, kind 5 gets parentheses while kind 3 does not.
	 */
	public void emitArgument(Expression expr)
	{
		if (expr.kind() > 3)
		{
			this.current.append(Instr.OPEN_PAREN);
			expr.accept(this);
			this.current.append(Instr.CLOSE_PAREN);
		}
		else
		{
			expr.accept(this);
		}
	}

	/**
	 * Writes an optional qualifier, an optional bracketed marker, a kind-3 label, then the
	 * right-hand side between DELTA and FIELD.
	 */
	@Override
	public void visitAssignment(Assignment assignmentExpr)
	{
		Expression lhsExpr = assignmentExpr.target;
		Visitable2 optionalMarkerExpr = assignmentExpr.resolved;
		ExprNode rhsExpr = assignmentExpr.receiver;
		boolean statementSkipped = false;
		// A wrapper target, or a leaf whose type is the class currently being compiled, gets no
		// qualifier and no DOT, and also suppresses the bracketed marker below.
		if (!lhsExpr.isWrapper())
		{
			if (lhsExpr.isLeaf())
			{
				if (lhsExpr.getKind().internalName.equals(this.currentName))
				{
					statementSkipped = true;
				}
				else
				{
					this.emitOperand(assignmentExpr, lhsExpr);
					this.current.startNode(assignmentExpr);
					this.current.append(Instr.DOT);
				}
			}
			else
			{
				// The order of startNode and the operand output depends on the target's state;
				// only a non-empty target that is not yet ready emits its operand before the node
				// starts.
				if (!lhsExpr.isEmptyNode() && !lhsExpr.isReady())
				{
					this.emitOperand(assignmentExpr, lhsExpr);
					this.current.startNode(assignmentExpr);
				}
				else
				{
					this.current.startNode(assignmentExpr);
					this.emitOperand(assignmentExpr, lhsExpr);
				}

				this.current.append(Instr.DOT);
			}
		}
		else
		{
			statementSkipped = true;
		}

		// Called on every path, so the label below is always attributed to the assignment node,
		// even when a qualifier was written first.
		this.current.startNode(assignmentExpr);
		if (optionalMarkerExpr != null && !statementSkipped)
		{
			this.current.append(Instr.OPEN_BRACKET);
			optionalMarkerExpr.acceptVisitor(this);
			this.current.append(Instr.CLOSE_BRACKET);
		}

		this.current.append(new app.ast.Label(3, assignmentExpr.label, assignmentExpr.alias, assignmentExpr.annotationName, this.currentName));
		this.current.append(FlagOp.DELTA);
		if (rhsExpr != null)
		{
			// The right-hand side is a standalone value, not a list item, so the flag is cleared
			// for it. The saved value is put back so that an enclosing list still sees its own
			// setting.
			boolean saved = this.inArgumentList;
			this.inArgumentList = false;
			rhsExpr.accept(this);
			this.inArgumentList = saved;
		}

		this.current.append(EndOp.FIELD);
	}

	/**
	 * Emits the target expression first, then END_TOKEN and a kind-3 label built from the
	 * binding's label, alias and annotation name.
	 */
	@Override
	public void visitBinding(Binding bindingExpr)
	{
		Expression valueExpr = bindingExpr.target;
		valueExpr.accept(this);
		this.current.startNode(bindingExpr);
		this.current.append(Instr.END_TOKEN);
		this.current.append(new app.ast.Label(3, bindingExpr.label, bindingExpr.alias, bindingExpr.annotationName, this.currentName));
	}

	/**
	 * Writes the left side with precedence parentheses, then the right side between BETA and
	 * GLOBAL; the right side never gets precedence parentheses.
	 */
	@Override
	public void visitBlock(BinaryNode blockExpr)
	{
		Expression lhsExpr = blockExpr.left;
		Expression rhsExpr = blockExpr.right;
		this.emitOperand(blockExpr, lhsExpr);
		this.current.append(FlagOp.BETA);
		rhsExpr.accept(this);
		this.current.append(EndOp.GLOBAL);
	}

	/**
	 * Writes an allocation token, the declared type and an optional owner between DELTA and FIELD.
	 * An annotation body, if present, is then compiled as a separate section of the buffer.
	 */
	@Override
	public void visitDeclaration(Declaration declExpr)
	{
		app.tree.ValueNode annotationExpr = declExpr.annotation;
		this.current.startNode(declExpr);
		this.current.append(ALLOCATION_TOKEN);
		this.current.append(Instr.SPACE);
		ClassType declaredType = declExpr.type;
		// With the modern option on and no annotation, a type argument on the declared type is
		// replaced by EmptyTerm.INSTANCE. With an annotation present the full type is kept.
		if (declaredType.typeArgument != null && annotationExpr == null && this.modernBytecode)
		{
			declaredType = declaredType.withTypeArgument(EmptyTerm.INSTANCE);
		}

		declaredType.accept(this);
		this.current.append(FlagOp.DELTA);
		ExprNode scopeExpr = declExpr.owner;
		if (scopeExpr != null)
		{
			scopeExpr.accept(this);
		}

		this.current.append(EndOp.FIELD);
		if (annotationExpr != null)
		{
			// The declaration written so far must reach the buffer before the stepper, so the
			// buffer order is declaration, stepper, annotation output, closing counters.
			this.buffer.addFragment(this.current);
			Stepper annotationArgs = MenuItemsBuilder.addThirdStepper(buffer);
			ClassType type = declExpr.type;
			// The annotation is compiled under its own name and with the declared type's kind as
			// owner. saveState keeps the outer values, and restoreState below brings them back.
			this.saveState();
			this.currentName = annotationExpr.name;
			this.currentOwner = type.kind;
			annotationExpr.accept(this);
			// Anything the annotation body left in the current fragment is replaced by a fresh
			// fragment here, before the outer state returns.
			if (!this.current.isEmpty())
			{
				this.current = new Fragment();
			}

			this.restoreState();
			// Inside a non-final list item, a bounded counter linked to the stepper plus an
			// unlimited terminal counter close the section; otherwise a single Counter linked to
			// the stepper closes it.
			if (this.inArgumentList)
			{
				this.buffer.add(new BoundedCounter(0, 1, 1, 10, decode(66, 96, 5112), annotationArgs));
				this.buffer.add(new TerminalCounter(0, 0, 2147483647, 13, decode(96, 133, 935)));
			}
			else
			{
				this.buffer.add(new Counter(0, 1, 1, 10, decode(133, 150, 1411), annotationArgs, (Handler) null));
			}

			// A fresh fragment makes the output after the declaration start a new buffer entry
			// rather than join the flushed one.
			this.current = new Fragment();
		}
	}

	/**
	 * Writes the owner expression with no precedence check, then DOT and the value suffix token.
	 */
	@Override
	public void visitValue(ValueNode expr)
	{
		this.current.startNode(expr);
		expr.owner.accept(this);
		this.current.append(Instr.DOT);
		this.current.append(VALUE_SUFFIX_TOKEN);
	}

	/**
	 * Writes a conditional. When both branches are boolean literals it shortens the output: cond ?
	 * true : false becomes just cond, and cond ? false : true becomes NOT_OP followed by cond.
	 */
	@Override
	public void visitTernary(TernaryNode phiExpr)
	{
		Expression condExpr = phiExpr.left;
		Expression leftExpr = phiExpr.middle;
		Expression rightExpr = phiExpr.right;
		this.current.startNode(condExpr);
		// Branches of true : true or false : false match neither shortcut and fall through to the
		// full form below.
		if (leftExpr.isBool() && rightExpr.isBool())
		{
			BoolNode leftBool = (BoolNode) leftExpr;
			BoolNode rightBool = (BoolNode) rightExpr;
			if (leftBool.value && !rightBool.value)
			{
				this.emitArgument(condExpr);
				return;
			}

			if (!leftBool.value && rightBool.value)
			{
				this.current.append(Instr.NOT_OP);
				this.emitArgument(condExpr);
				return;
			}
		}

		// Full form: each of the three parts goes through emitArgument, so any part of kind
		// greater than 3 gets its own parentheses.
		this.emitArgument(condExpr);
		this.current.append(Instr.QUESTION);
		this.emitArgument(leftExpr);
		this.current.append(Instr.COLON);
		this.emitArgument(rightExpr);
	}

	/**
	 * Writes an allocation, the type and one BETA ... GLOBAL section per given dimension
	 * expression, then passes the number of dimensions not yet written to popArgs.
	 */
	@Override
	public void visitGrouping(Grouping groupExpr)
	{
		this.current.startNode(groupExpr);
		this.current.append(ALLOCATION_TOKEN);
		this.current.append(Instr.SPACE);
		groupExpr.type.accept(this);
		int groupBrackets = groupExpr.type.getDimensions();
		// For an array type, the last token the type visit appended is removed, so that the sized
		// dimensions below can take its place.
		if (groupBrackets > 0)
		{
			this.current.remove(this.current.size() - 1);
		}

		// groupBrackets counts down once per inner expression. For example, a 3-dimensional type
		// with a single size expression ends at 2, which popArgs receives.
		if (groupExpr.inner != null)
		{
			if (groupExpr.inner.isList())
			{
				Iterator<Expression> iterator = groupExpr.inner.iterator();
				while (iterator.hasNext())
				{
					this.current.append(FlagOp.BETA);
					iterator.next().accept(this);
					this.current.append(EndOp.GLOBAL);
					--groupBrackets;
				}
			}
			else
			{
				this.current.append(FlagOp.BETA);
				groupExpr.inner.accept(this);
				this.current.append(EndOp.GLOBAL);
				--groupBrackets;
			}
		}

		this.popArgs(groupBrackets);
	}

	@Override
	public void visitVoidLiteral(VoidLiteral nullExpr)
	{
		this.current.startNode(nullExpr);
		this.current.append(VOID_LITERAL_TOKEN);
	}

	/**
	 * Appends one of the two shared constants; this method makes no startNode call.
	 */
	@Override
	public void visitBool(BoolNode boolExpr)
	{
		this.current.append(boolExpr.value ? TRUE_CONST : FALSE_CONST);
	}

	/**
	 * The suffix is added to Java's default double-to-string form; for example, 1.5 becomes 1.5D
	 * and 1e10 becomes 1.0E10D.
	 */
	@Override
	public void visitDoubleLiteral(DoubleLiteral doubleExpr)
	{
		this.current.startNode(doubleExpr);
		this.current.append(new FlagTag(doubleExpr.value + "D", 1));
	}

	/**
	 * Writes items separated by commas. Every item except the last is visited with inArgumentList
	 * set to true, and the last with it set to false. The caller's value is restored afterwards. A
	 * null or empty list writes nothing.
	 */
	@Override
	public void visitExpressionList(ExpressionList listExpr)
	{
		if (listExpr != null)
		{
			int itemCount = listExpr.size();
			if (itemCount > 0)
			{
				// Holds the caller's flag value, which is restored once the last item has been
				// written.
				boolean sawLastItem = this.inArgumentList;
				Iterator iter = listExpr.iterator();

				// With 3 items this loop runs twice, for items one and two, and the final item is
				// handled after the loop.
				while (itemCount > 1)
				{
					this.inArgumentList = true;
					((Expression) iter.next()).accept(this);
					// A comma goes in only if the current fragment holds something; an item that
					// flushed its output to the buffer and left a fresh, empty fragment gets no
					// leading comma.
					if (!this.current.isEmpty())
					{
						this.current.append(Instr.COMMA);
					}

					--itemCount;
				}

				this.inArgumentList = false;
				((Expression) iter.next()).accept(this);
				this.inArgumentList = sawLastItem;
			}
		}
	}

	@Override
	public void visitWrapperNode(WrapperNode wrapperExpr)
	{
		this.current.startNode(wrapperExpr);
		this.current.append(WRAPPER_TOKEN);
	}

	/**
	 * Same scheme as for doubles: 2.0f becomes 2.0F.
	 */
	@Override
	public void visitFloatLiteral(FloatLiteral floatExpr)
	{
		this.current.startNode(floatExpr);
		this.current.append(new FlagTag(floatExpr.value + "F", 1));
	}

	/**
	 * Like {@link #emitOperand}, but compares against the statement's own precedence and visits the
	 * operand with the {@link DelegatingVisitor}.
	 */
	public void emitLeftOperand(Expression outerExpr, Expression innerExpr)
	{
		// Throws ClassCastException unless the outer expression is a TaggedNode. Operand kinds are
		// compared with the node's precedence field rather than with its kind().
		TaggedNode statementExpr = (TaggedNode) outerExpr;
		// No parentheses when precedence is at least the operand's kind, except for the pair
		// precedence 14 with kind 13. For example, 14 with 13 is wrapped, 14 with 12 is not, and 5
		// with 7 is wrapped.
		if (statementExpr.precedence >= innerExpr.kind() && (statementExpr.precedence != 14 || innerExpr.kind() != 13))
		{
			innerExpr.accept(this.delegate);
		}
		else
		{
			this.current.append(Instr.OPEN_PAREN);
			innerExpr.accept(this.delegate);
			this.current.append(Instr.CLOSE_PAREN);
		}
	}

	/**
	 * Writes an int-valued literal according to its primitive sort: sort 1 gives a Break with
	 * value != 0 (so 0 is false and 5 is true), sort 2 gives an escaped character, and any other
	 * sort gives the decimal value.
	 */
	@Override
	public void visitIntLiteral(IntLiteral intExpr)
	{
		this.current.startNode(intExpr);
		switch (((PrimitiveType) intExpr.type).getSort())
		{
			case 1:
				this.current.append(new Break(intExpr.value != 0));
				break;
			case 2:
				char character = (char) intExpr.value;
				String characterText;
				switch (character)
				{
					case 8:
						characterText = decode(56, 58, 7254);
						break;
					case 9:
						characterText = decode(54, 56, 11019);
						break;
					case 10:
						characterText = decode(52, 54, 7704);
						break;
					case 12:
						characterText = decode(64, 66, 7265);
						break;
					case 13:
						characterText = decode(62, 64, 12182);
						break;
					case 39:
						characterText = decode(60, 62, 241);
						break;
					case 92:
						characterText = decode(58, 60, 7128);
						break;
					case 173:
						// Character 173 is sent to FlowTransforms.toUnicodeEscape together with
						// the range 127 to 160 handled below.
						characterText = FlowTransforms.toUnicodeEscape(character);
						break;
					default:
						// Any other control character below 32 becomes a prefix plus two octal
						// digits: (c >> 3) + 48 and (c & 7) + 48. For example, 27 gives 3 and 3,
						// and 7 gives 0 and 7. Two digits are enough because 31 is 37 in octal.
						if (character < 32)
						{
							characterText = androidx.activity.result.a_2.a(decode(50, 52, 3365))
									.append((char) ((character >> 3) + 48)).append((char) ((character & 7) + 48))
									.toString();
						}
						else if (character >= 127 && character < 161)
						{
							characterText = FlowTransforms.toUnicodeEscape(character);
						}
						else
						{
							characterText = String.valueOf(character);
						}
				}

				// Character literals are written as Text with mode 0; string literals in
				// visitSequence use mode 1.
				this.current.append(new Text(characterText, this.currentName, 0));
				break;
			default:
				// String.valueOf gives the plain signed decimal form, so -42 is written as -42.
				this.current.append(new FlagTag(String.valueOf(intExpr.value), 1));
		}

	}

	/**
	 * Emits a kind-2 label made from the operand type's internal name, the field name and the
	 * type's descriptor, resolved against the current class name.
	 */
	@Override
	public void visitOperandOne(Operand fieldExpr)
	{
		this.current.startNode(fieldExpr);
		ClassType ownerType = fieldExpr.getKind();
		this.current.append(new app.ast.Label(2, ownerType.internalName, fieldExpr.getName(), ownerType.descriptor, this.currentName));
	}

	/**
	 * Without a receiver, only the bare name is written. With a receiver, the receiver is written
	 * with precedence parentheses, and a DOT follows only if that changed the fragment's size.
	 */
	@Override
	public void visitInvocation(Invocation invocationExpr)
	{
		Expression receiverExpr = invocationExpr.target;
		if (receiverExpr == null)
		{
			this.current.startNode(invocationExpr);
			this.current.append(new Instr(invocationExpr.name));
		}
		else
		{
			this.current.startNode(receiverExpr);
			int prevSize = this.current.size();
			this.emitOperand(invocationExpr, invocationExpr.target);
			// The difference is nonzero whenever the receiver appended tokens. For example, 4
			// before and 7 after gives -3, which is nonzero, so a DOT is added. A receiver that
			// appends nothing gives 0, and the label is written with no DOT.
			int operandSize = prevSize - this.current.size();
			this.current.startNode(invocationExpr);
			if (operandSize != 0)
			{
				this.current.append(Instr.DOT);
			}

			this.current.append(new app.ast.Label(2, invocationExpr.receiver, invocationExpr.name, invocationExpr.signature, this.currentName));
		}
	}

	/**
	 * Writes the wrapper token, then the optional parent expression between DELTA and FIELD, so an
	 * absent parent still yields an empty DELTA ... FIELD pair.
	 */
	@Override
	public void visitMember(nodes2.NamedNode operandExpr)
	{
		this.current.startNode(operandExpr);
		this.current.append(WRAPPER_TOKEN);
		this.current.append(FlagOp.DELTA);
		ExprNode callExpr = operandExpr.parent;
		if (callExpr != null)
		{
			callExpr.accept(this);
		}

		this.current.append(EndOp.FIELD);
	}

	@Override
	public void visitOwned(OwnedNode ownedExpr)
	{
		this.current.startNode(ownedExpr);
		this.current.append(this.identifierToken(ownedExpr.owner.label));
	}

	/**
	 * Writes the target type resolved against the current name, then END_TOKEN and the allocation
	 * token.
	 */
	@Override
	public void visitLabel(Label labelExpr)
	{
		ClassType labelType = labelExpr.target;
		this.current.startNode(labelExpr);
		this.current.append(this.typeToken(labelType, this.currentName));
		this.current.append(Instr.END_TOKEN);
		this.current.append(ALLOCATION_TOKEN);
	}

	/**
	 * Writes SEPARATOR, then the optional scope between DELTA and FIELD.
	 */
	@Override
	public void visitLambda(ScopeNode lambdaExpr)
	{
		this.current.startNode(lambdaExpr);
		this.current.append(SEPARATOR);
		this.current.append(FlagOp.DELTA);
		ExprNode bodyExpr = lambdaExpr.scope;
		if (bodyExpr != null)
		{
			bodyExpr.accept(this);
		}

		this.current.append(EndOp.FIELD);
	}

	@Override
	public void visitLongLiteral(LongLiteral longExpr)
	{
		// Decimal form with an L suffix; for example, 10 becomes 10L. DelegatingVisitor writes
		// longs in hex instead.
		this.current.startNode(longExpr);
		this.current.append(new FlagTag(longExpr.value + "L", 1));
	}

	/**
	 * A cast that is not visible writes nothing at all, not even startNode; a visible one is
	 * written as its owner expression alone.
	 */
	@Override
	public void visitCast(LeafNode castExpr)
	{
		if (castExpr.visible)
		{
			this.current.startNode(castExpr);
			castExpr.owner.accept(this);
		}

	}

	/**
	 * Postfix order: the operand, with precedence parentheses, comes before the operator name.
	 */
	@Override
	public void visitUnary(NamedNode prefixExpr)
	{
		Expression operandExpr = prefixExpr.child;
		this.emitOperand(prefixExpr, operandExpr);
		this.current.append(this.identifierToken(prefixExpr.name));
	}

	@Override
	public void visitMarker(Marker markerExpr)
	{
		this.current.startNode(markerExpr);
		this.current.append(ALLOCATION_TOKEN);
		this.current.append(Instr.SPACE);
		markerExpr.type.accept(this);
		this.current.append(Instr.SPACE);
		markerExpr.annotation.accept(this);
	}

	/**
	 * Writes the child, the operand-type token and the second part cast to Type, separated by
	 * spaces. A second part that is not a Type throws ClassCastException.
	 */
	@Override
	public void visitOperand(Operand operator)
	{
		Expression left = operator.getChild();
		left.accept(this);
		this.current.append(Instr.SPACE);
		this.current.append(OPERAND_TYPE_TOKEN);
		this.current.append(Instr.SPACE);
		((Type) operator.second).accept(this);
	}

	/**
	 * Prefix order: the label token comes before the child, which is written with precedence
	 * parentheses.
	 */
	@Override
	public void visitOperandKind(Operand accessExpr)
	{
		Expression prefixExpr = accessExpr.getChild();
		this.current.startNode(prefixExpr);
		this.current.append(this.identifierToken(accessExpr.getLabel()));
		this.emitOperand(accessExpr, accessExpr.getChild());
	}

	@Override
	public void visitReference(Reference reference)
	{
		this.current.startNode(reference);
		// When enabled, the parenthesized type is written ahead of the target.
		if (reference.enabled)
		{
			this.current.append(Instr.OPEN_PAREN);
			reference.type.accept(this);
			this.current.append(Instr.CLOSE_PAREN);
		}

		Expression value = reference.target;
		// The target gets precedence parentheses of its own, after the optional type prefix.
		this.emitOperand(reference, value);
	}

	/**
	 * Writes a string literal, escaping backslash, double quote and control characters. Text that
	 * needs no escaping is passed through unchanged, without building a copy.
	 */
	@Override
	public void visitSequence(TextNode expr)
	{
		this.current.startNode(expr);
		String text = expr.text;
		int pos;
		int length = text.length();
		String replacement;

		for (pos = 0; pos < length; ++pos)
		{
			char ch = text.charAt(pos);
			// Only the first character that needs escaping starts the rebuild; the characters
			// before it are copied as a block, and the inner loop handles all the rest.
			if (ch == 92 || ch == 34 || (ch < 32))
			{
				// The capacity of twice the length is just an initial size; StringBuilder grows if
				// octal escapes make the result longer.
				StringBuilder buffer = new StringBuilder(length * 2);
				buffer.append(text.substring(0, pos));

				for (; pos < length; ++pos)
				{
					ch = text.charAt(pos);
					switch (ch)
					{
						case 8:
							replacement = decode(156, 158, 2633);
							break;
						case 9:
							replacement = decode(154, 156, 1962);
							break;
						case 10:
							replacement = decode(152, 154, 6318);
							break;
						case 12:
							replacement = decode(164, 166, 4630);
							break;
						case 13:
							replacement = decode(162, 164, 2488);
							break;
						case 34:
							replacement = decode(160, 162, 5861);
							break;
						case 92:
							replacement = decode(158, 160, 2006);
							break;
						default:
							// Other control characters use the same prefix-plus-two-octal-digits
							// scheme as character literals, so 1 becomes the prefix followed by 0
							// and 1. Characters that need no escaping are appended unchanged, and
							// continue skips the replacement append below.
							if ((ch < 32))
							{
								buffer.append(decode(150, 152, 3642));
								buffer.append((char) ((ch >> 3) + 48));
								ch = (char) ((ch & 7) + 48);
							}

							buffer.append(ch);
							continue;
					}

					buffer.append(replacement);
				}

				text = buffer.toString();
				// The inner loop has already consumed the whole string, so the outer scan stops
				// here.
				break;
			}
		}

		this.current.append(new Text(text, this.currentName, 1));
	}

	/**
	 * Writes a binary operator with spaces around it. Six specific labels send both operands
	 * through emitLeftOperand and DelegatingVisitor; every other label uses emitOperand and this
	 * compiler.
	 */
	@Override
	public void visitStatement(TaggedNode statement)
	{
		Expression leftExpr = statement.left;
		Expression rightExpr = statement.right;
		String operator = statement.label;
		short operatorIndex = -1;
		// The hash code only narrows the candidates, and equals confirms the match. A label that
		// fails both checks keeps index -1 and takes the default branch.
		switch (operator.hashCode())
		{
			case 38:
				if (operator.equals(decode(49, 50, 301)))
				{
					operatorIndex = 0;
				}
				break;
			case 94:
				if (operator.equals(decode(48, 49, 4870)))
				{
					operatorIndex = 1;
				}
				break;
			case 124:
				if (operator.equals(decode(47, 48, 4394)))
				{
					operatorIndex = 2;
				}
				break;
			case 1239:
				if (operator.equals(decode(45, 47, 9174)))
				{
					operatorIndex = 3;
				}
				break;
			case 2975:
				if (operator.equals(decode(43, 45, 6286)))
				{
					operatorIndex = 4;
				}
				break;
			case 3905:
				if (operator.equals(decode(41, 43, 2816)))
				{
					operatorIndex = 5;
				}
		}

		switch (operatorIndex)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Both operands are checked against the statement's precedence field, and their
				// int and long literals come out in hexadecimal.
				this.emitLeftOperand(statement, leftExpr);
				this.current.append(Instr.SPACE);
				this.current.append(this.identifierToken(statement.label));
				this.current.append(Instr.SPACE);
				this.emitLeftOperand(statement, rightExpr);
				break;
			default:
				this.emitOperand(statement, leftExpr);
				this.current.append(Instr.SPACE);
				this.current.append(this.identifierToken(statement.label));
				this.current.append(Instr.SPACE);
				this.emitOperand(statement, rightExpr);
		}

	}

	/**
	 * Static fields initialize in textual order. This table must stay above the constants below,
	 * because their initializers call decode, which reads it; moving it below them would make
	 * decode fail on a null table.
	 */
	private static short[] encodedStrings = new short[] { 5773, 5762, 5775, 5789, 5789, 2743, 2736, 2749, 2722, 2740, 3699, 3700, 3689, 3694, 3707, 3700, 3705, 3711, 3701, 3708, 2901, 2908, 2903, 2910, 2893, 2897, 7736, 7731, 7713, 7357, 7334, 7359, 7359, 7274, 7286, 7287, 7277, 3463, 3457, 3462, 3478, 2940, 2877, 6352, 6323, 9200, 9195, 4438, 4952, 267, 3449, 3349, 7748, 7798, 11095, 11135, 7178, 7220, 7044, 7044, 173, 214, 12234, 12260, 7229, 7175, 5053, 5014, 5020, 5080, 5003, 5005, 5018, 5080, 5004, 4993, 5000, 5021, 5080, 5018, 5015, 5020, 4993, 5080, 5009, 5014, 5080, 5000, 5017, 5002, 5017, 5013, 5021, 5004, 5021, 5002, 994, 969, 963, 903, 980, 978, 965, 903, 979, 990, 983, 962, 903, 965, 968, 963, 990, 903, 980, 983, 966, 964, 962, 981, 903, 974, 969, 903, 983, 966, 981, 966, 970, 962, 979, 962, 981, 1478, 1517, 1511, 1443, 1520, 1526, 1505, 1443, 1527, 1530, 1523, 1510, 1443, 1505, 1516, 1511, 1530, 3686, 3594, 6386, 6336, 2038, 2014, 2581, 2603, 1930, 1930, 5817, 5831, 2532, 2506, 4682, 4720, 1457, 1430, 1411, 1424, 1430, 1474, 1425, 1430, 1411, 1430, 1415, 1423, 1415, 1420, 1430, 1425, 1474, 1419, 1420, 1474, 1422, 1411, 1423, 1408, 1414, 1411, 1474, 1408, 1422, 1421, 1409, 1417, 3286, 3313, 3300, 3319, 3313, 3237, 3318, 3313, 3300, 3313, 3296, 3304, 3296, 3307, 3313, 3318, 3237, 3308, 3307, 3237, 3305, 3300, 3304, 3303, 3297, 3300, 3237, 3303, 3305, 3306, 3302, 3310, 3237, 3318, 3317, 3300, 3302, 3296, 3319, 8385, 8426, 8416, 8356, 8439, 8432, 8421, 8432, 8417, 8425, 8417, 8426, 8432, 8439, 8356, 8429, 8426, 8356, 8424, 8421, 8425, 8422, 8416, 8421, 8356, 8422, 8424, 8427, 8423, 8431, 8356, 8439, 8436, 8421, 8423, 8417, 8438, 8356, 8429, 8426, 8356, 8436, 8421, 8438, 8421, 8425, 8417, 8432, 8417, 8438, 8799, 8820, 8830, 8762, 8809, 8814, 8827, 8814, 8831, 8823, 8831, 8820, 8814, 8809, 8762, 8819, 8820, 8762, 8822, 8827, 8823, 8824, 8830, 8827, 8762, 8824, 8822, 8821, 8825, 8817, 8762, 8809, 8810, 8827, 8825, 8831, 8808, 8762, 8819, 8820, 8762, 8810, 8827, 8808, 8827, 8823, 8831, 8814, 8831, 8808, 1680, 1723, 1713, 1781, 1702, 1697, 1716, 1697, 1712, 1720, 1712, 1723, 1697, 1702, 1781, 1724, 1723, 1781, 1721, 1716, 1720, 1719, 1713, 1716, 1781, 1719, 1721, 1722, 1718, 1726, 1781, 1702, 1701, 1716, 1718, 1712, 1703, 7043, 7080, 7074, 7142, 7093, 7090, 7079, 7090, 7075, 7083, 7075, 7080, 7090, 7093, 7142, 7087, 7080, 7142, 7082, 7079, 7083, 7076, 7074, 7079, 7142, 7076, 7082, 7081, 7077, 7085, 7142, 7093, 7094, 7079, 7077, 7075, 7092 };

	public static final FlagTag VALUE_SUFFIX_TOKEN = new FlagTag(decode(0, 5, 5870), 0);

	public static final FlagTag FALSE_CONST = new FlagTag(decode(5, 10, 2769), 0);

	public static final FlagTag OPERAND_TYPE_TOKEN = new FlagTag(decode(10, 20, 3610), 0);

	public static final FlagTag WRAPPER_SUFFIX_TOKEN = new FlagTag(decode(20, 26, 2873), 0);

	public static final FlagTag ALLOCATION_TOKEN = new FlagTag(decode(26, 29, 7766), 0);

	public static final FlagTag VOID_LITERAL_TOKEN = new FlagTag(decode(29, 33, 7379), 0);

	public static final FlagTag WRAPPER_TOKEN = new FlagTag(decode(33, 37, 7198), 0);

	public static final FlagTag TRUE_CONST = new FlagTag(decode(37, 41, 3571), 0);

	// Decodes a slice of the XOR-encoded string table.
	private static String decode(int start, int end, int key)
	{
		// Start is inclusive and end is exclusive, so decode(0, 5, k) returns 5 characters. The
		// same key is applied to every entry in the slice.
		int len = end - start;
		char[] dest = new char[len];

		for (int i = 0; i < len; i++)
		{
			int index = start + i;
			short ch = encodedStrings[index];
			dest[i] = (char) ((ch ^ key));
		}

		return new String(dest);
	}

	/**
	 * Pops the most recent snapshot and reinstalls its name, owner and label set. With no matching
	 * saveState, removeLast throws NoSuchElementException.
	 */
	public void restoreState()
	{
		SavedState state = this.stateStack.removeLast();
		this.currentName = state.name;
		this.currentOwner = state.owner;
		this.localNames = state.labels;
	}

	public void saveState()
	{
		// SavedState copies the set, so names added to localNames during the nested visit are
		// dropped when restoreState installs the copy.
		this.stateStack.add(new SavedState(this.currentName, this.currentOwner, this.localNames));
	}

	// Visits the inner expression, in parentheses when it binds more loosely than the outer one.
	public void emitOperand(Expression outerExpr, Expression innerExpr)
	{
		// Same rule as emitLeftOperand, but using the outer node's kind(). Equal kinds stay
		// unwrapped (kind 5 inside kind 5), and the 14-over-13 pair is always wrapped.
		if (outerExpr.kind() >= innerExpr.kind() && (outerExpr.kind() != 14 || innerExpr.kind() != 13))
		{
			innerExpr.accept(this);
		}
		else
		{
			this.current.append(Instr.OPEN_PAREN);
			innerExpr.accept(this);
			this.current.append(Instr.CLOSE_PAREN);
		}
	}

	@Override
	public void visitWrapper(Wrapper expr)
	{
		this.current.startNode(expr);
		this.current.append(SEPARATOR);
	}

	/**
	 * Writes the child with precedence parentheses, then DOT and the wrapper suffix token.
	 */
	@Override
	public void visitWrapperTyped(Wrapper expr)
	{
		Expression valueExpr = expr.getChild();
		this.emitOperand(expr, valueExpr);
		this.current.append(Instr.DOT);
		this.current.append(WRAPPER_SUFFIX_TOKEN);
	}

	/**
	 * Writes the parameter list, then the optional context after AT_SIGN. No parameters gives
	 * EMPTY_ARGS, one parameter is written bare, and two or more are written as a parenthesized,
	 * comma-separated list.
	 */
	@Override
	public void visitTemplate(Template templateExpr)
	{
		List paramNames = templateExpr.names;
		if (paramNames != null && paramNames.size() != 0)
		{
			if (paramNames.size() == 1)
			{
				this.current.append(this.identifierToken((String) paramNames.get(0)));
			}
			else
			{
				this.current.append(Instr.OPEN_PAREN);
				this.current.append(this.identifierToken((String) paramNames.get(0)));

				for (int i = 1; i < paramNames.size(); ++i)
				{
					this.current.append(Instr.COMMA);
					this.current.append(this.identifierToken((String) paramNames.get(i)));
				}

				this.current.append(Instr.CLOSE_PAREN);
			}
		}
		else
		{
			this.current.append(Instr.EMPTY_ARGS);
		}

		Element valueExpr = templateExpr.context;
		if (valueExpr != null)
		{
			this.current.append(Instr.AT_SIGN);
			// A value context is written inline. Any other context is compiled as a separate
			// buffer section, with a stepper and a skipping counter before it and closing counters
			// after it.
			if (valueExpr.isValue())
			{
				valueExpr.accept(this);
			}
			else
			{
				// The parameter list must be flushed before the stepper is added, so the buffer
				// order stays: parameters, stepper, body, closing entries.
				this.buffer.addFragment(this.current);
				Stepper stepper = new Stepper(0, 1, 2, 14, decode(166, 198, 1506), 0);
				this.buffer.add(stepper);
				this.buffer.add(new SkippingCounter(0, 0, 2147483647, 14, decode(198, 237, 3205)));
				this.current = new Fragment();
				valueExpr.accept(this);
				// The closing entries depend on list position: a non-final list item gets a
				// SimpleCounter linked to the stepper plus a terminal counter, and any other
				// position gets a skipping counter plus a Counter linked to the stepper.
				if (this.inArgumentList)
				{
					this.buffer.add(new SimpleCounter(0, 1, 2, 15, decode(237, 287, 8324), stepper));
					this.buffer.add(new TerminalCounter(0, 0, 2147483647, 15, decode(287, 337, 8730)));
				}
				else
				{
					this.buffer.add(new SkippingCounter(0, 0, 2147483647, 15, decode(337, 374, 1749)));
					this.buffer.add(new Counter(0, 1, 2, 15, decode(374, 411, 7110), stepper));
				}

				this.current = new Fragment();
			}
		}

	}

	/**
	 * {@link Visitor} for the operands of some operators: int and long literals are written in
	 * hexadecimal, everything else is handled as by the enclosing {@link ExpressionCompiler}.
	 */
	public class DelegatingVisitor implements Visitor
	{
		/**
		 * Same slice rule as the outer decode, but it reads this class's own four-entry table,
		 * which shadows the outer static one.
		 */
		private String decode(int start, int end, int key)
		{
			char[] dest = new char[end - start];

			for (int i = 0; i < end - start; i++)
			{
				dest[i] = (char) (encodedStrings[start + i] ^ key);
			}

			return new String(dest);
		}

		private short[] encodedStrings = {5009, 5081, 6537, 6593};

		@Override
		public void visitLabel(Label labelExpr)
		{
			ExpressionCompiler.this.visitLabel(labelExpr);
		}

		@Override
		public void visitLambda(ScopeNode expr)
		{
			ExpressionCompiler.this.visitLambda(expr);
		}

		@Override
		public void visitStatement(TaggedNode statementExpr)
		{
			ExpressionCompiler.this.visitStatement(statementExpr);
		}

		@Override
		public void visitAssignment(Assignment assignmentExpr)
		{
			ExpressionCompiler.this.visitAssignment(assignmentExpr);
		}

		@Override
		public void visitMarker(Marker markerExpr)
		{
			ExpressionCompiler.this.visitMarker(markerExpr);
		}

		@Override
		public void visitReference(Reference operatorExpr)
		{
			ExpressionCompiler.this.visitReference(operatorExpr);
		}

		@Override
		public void visitOperandKind(Operand accessExpr)
		{
			ExpressionCompiler.this.visitOperandKind(accessExpr);
		}

		@Override
		public void visitDeclaration(Declaration declExpr)
		{
			ExpressionCompiler.this.visitDeclaration(declExpr);
		}

		@Override
		public void visitInvocation(Invocation invocationExpr)
		{
			ExpressionCompiler.this.visitInvocation(invocationExpr);
		}

		/**
		 * Sort 1 gives a Break that is true only when the value equals 1. Every other sort, chars
		 * included, is written as a prefix plus uppercase hex; for example, 255 gives FF, and -1
		 * gives FFFFFFFF from Integer.toHexString's two's-complement form.
		 */
		@Override
		public void visitIntLiteral(IntLiteral intExpr)
		{
			ExpressionCompiler.this.current.startNode(intExpr);
			switch (((PrimitiveType) intExpr.type).getSort())
			{
				case 1:
					ExpressionCompiler.this.current.append(new Break(intExpr.value == 1));
					break;
				default:
					ExpressionCompiler.this.current.append(new FlagTag(androidx.activity.result.a_2.a(decode(0, 2, 5025))
							.append(Integer.toHexString(intExpr.value).toUpperCase()).toString(), 1));
			}

		}

		@Override
		public void visitMember(nodes2.NamedNode operandExpr)
		{
			ExpressionCompiler.this.visitMember(operandExpr);
		}

		@Override
		public void visitBool(BoolNode boolExpr)
		{
			if (boolExpr.value)
			{
				ExpressionCompiler.this.current.append(ExpressionCompiler.TRUE_CONST);
			}
			else
			{
				ExpressionCompiler.this.current.append(ExpressionCompiler.FALSE_CONST);
			}

		}

		/**
		 * Null literals write nothing when reached through this visitor.
		 */
		@Override
		public void visitNull(NullLiteral nullExpr)
		{
		}

		@Override
		public void visitExpressionList(ExpressionList listExpr)
		{
			ExpressionCompiler.this.visitExpressionList(listExpr);
		}

		@Override
		public void visitUnary(NamedNode prefixExpr)
		{
			ExpressionCompiler.this.visitUnary(prefixExpr);
		}

		@Override
		public void visitCast(LeafNode castExpr)
		{
			ExpressionCompiler.this.visitCast(castExpr);
		}

		@Override
		public void visitOwned(OwnedNode operandExpr)
		{
			ExpressionCompiler.this.visitOwned(operandExpr);
		}

		@Override
		public void visitWrapperNode(WrapperNode prefixExpr)
		{
			ExpressionCompiler.this.visitWrapperNode(prefixExpr);
		}

		@Override
		public void visitGrouping(Grouping groupExpr)
		{
			ExpressionCompiler.this.visitGrouping(groupExpr);
		}

		@Override
		public void visitBinding(Binding bindingExpr)
		{
			ExpressionCompiler.this.visitBinding(bindingExpr);
		}

		@Override
		public void visitBlock(BinaryNode blockExpr)
		{
			ExpressionCompiler.this.visitBlock(blockExpr);
		}

		@Override
		public void visitWrapper(Wrapper expr)
		{
			ExpressionCompiler.this.visitWrapper(expr);
		}

		@Override
		public void visitWrapperTyped(Wrapper expr)
		{
			ExpressionCompiler.this.visitWrapperTyped(expr);
		}

		@Override
		public void visitValue(ValueNode expr)
		{
			ExpressionCompiler.this.visitValue(expr);
		}

		@Override
		public void visitVoidLiteral(VoidLiteral nullExpr)
		{
			ExpressionCompiler.this.current.startNode(nullExpr);
			ExpressionCompiler.this.current.append(ExpressionCompiler.VOID_LITERAL_TOKEN);
		}

		@Override
		public void visitSequence(TextNode expr)
		{
			ExpressionCompiler.this.visitSequence(expr);
		}

		@Override
		public void visitTernary(TernaryNode phiExpr)
		{
			ExpressionCompiler.this.visitTernary(phiExpr);
		}

		@Override
		public void visitDoubleLiteral(DoubleLiteral doubleExpr)
		{
			ExpressionCompiler.this.visitDoubleLiteral(doubleExpr);
		}

		@Override
		public void visitTemplate(Template templateExpr)
		{
			ExpressionCompiler.this.visitTemplate(templateExpr);
		}

		@Override
		public void visitFloatLiteral(FloatLiteral floatExpr)
		{
			ExpressionCompiler.this.visitFloatLiteral(floatExpr);
		}

		/**
		 * Uppercase hex with a prefix and an L suffix; for example, 255 gives FF then L, and -1
		 * gives sixteen F digits.
		 */
		@Override
		public void visitLongLiteral(LongLiteral longExpr)
		{
			ExpressionCompiler.this.current.startNode(longExpr);
			ExpressionCompiler.this.current.append(new FlagTag(androidx.activity.result.a_2.a(decode(2, 4, 6585))
					.append(Long.toHexString(longExpr.value).toUpperCase()).append('L').toString(), 1));
		}

		@Override
		public void visitOperand(Operand operator)
		{
			ExpressionCompiler.this.visitOperand(operator);
		}

		@Override
		public void visitOperandOne(Operand accessor)
		{
			ExpressionCompiler.this.visitOperandOne(accessor);
		}
	}

	/**
	 * Snapshot pushed by saveState. The label set is copied on construction, so later changes to
	 * the live set do not affect the snapshot.
	 */
	public static class SavedState
	{
		public final String name;
		public final String owner;
		public final HashSet<String> labels;

		public SavedState(String name, String owner, HashSet<String> labels)
		{
			this.name = name;
			this.owner = owner;
			this.labels = new HashSet<>(labels);
		}
	}
}
