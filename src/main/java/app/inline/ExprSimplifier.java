/*
 * Rewrites a type-term tree through visitor callbacks and leaves the outcome of each visit in the
 * shared result field, which the caller reads after acceptVisitor. Mode 0 reduces a term to one
 * representative: the first bound of a bounded type, the inner term of a wildcard or negated term,
 * ClassType.OBJECT for arrays, unbounded wildcards and empty bounds, and the term itself
 * otherwise. Any other mode rebuilds the tree bottom-up, returning the same node object when no
 * child changed and a new node otherwise, so change is detected by reference comparison. Every
 * nested visit overwrites result, so each method copies it right after visiting a child and before
 * visiting the next.
 */
package app.inline;

import holder.BaseVisitor;
import descriptor2.ClassType;
import descriptor2.Descriptive;
import descriptor2.EmptyTerm;
import descriptor2.Group;
import descriptor2.Literal;
import descriptor2.NegatedTerm;
import descriptor2.OptionalTerm;
import descriptor2.PrimitiveType;
import descriptor2.Term;
import descriptor2.TermList;
import descriptor2.Type;
import descriptor2.Visitable2;
import descriptor2.WildcardTerm;

public class ExprSimplifier extends BaseVisitor {

	/**
	 * Set by every visit and read both by the caller and by parent visits; clearResult resets it
	 * to null.
	 */
	public Object result;
	/**
	 * 0 selects reduction to one representative term; any other value selects the
	 * structure-preserving rewrite.
	 */
	public final int mode;

	public ExprSimplifier(int pMode) {
		super(10);
		this.mode = pMode;
	}

	@Override
	public void visitBoundedType(TermList pTypes) {
		switch (mode) {
		case 0:

			if (pTypes.isEmpty()) {
				result = ClassType.OBJECT;
			} else {
				pTypes.getFirst().acceptVisitor(this);
			}
			return;

		default:
			int c = pTypes.size();
			int p;
			for (p = 0; p < c; ++p) {
				Visitable2 visitable = pTypes.get(p);
				visitable.acceptVisitor(this);
				// Reference comparison: the loop stops at the first element whose rewrite is a
				// different object.
				if ((Term) result != visitable) {
					break;
				}
			}
			// A child that produced null ends the rewrite with a null result.
			if ((Term) result == null) {
				return;
			}
			if (p == c) {
				result = pTypes;
			} else {
				// Example: with three bounds where only the second changes, p is 1, the first
				// bound is copied as is, then the new second and the rewritten third are appended.
				TermList list = new TermList(c);
				list.addAll(pTypes.subList(0, p));
				while (true) {
					list.add((Descriptive) (Term) result);
					if (++p >= c) {
						break;
					}
					pTypes.get(p).acceptVisitor(this);
				}
				result = list;
			}
			return;

		}

	}

	@Override
	public void visitWildcard(OptionalTerm pWildcard) {
		switch (mode) {
		case 0:

			pWildcard.inner.acceptVisitor(this);
			return;

		default:
			Visitable2 type = pWildcard.inner;
			type.acceptVisitor(this);
			Term result2 = (Term) result;
			// pWildcard itself is reused when its inner term came back as the same object.
			result = result2 != type ? new OptionalTerm((Type) result2) : pWildcard;
			return;

		}

	}

	@Override
	public void visitIntersection(NegatedTerm pType) {
		switch (mode) {
		case 0:

			pType.inner.acceptVisitor(this);
			return;

		default:
			Visitable2 type = pType.inner;
			type.acceptVisitor(this);
			Term result2 = (Term) result;
			result = result2 != type ? new NegatedTerm((Type) result2) : pType;
			return;

		}

	}

	@Override
	public void visitArrayType(EmptyTerm pArrayType) {
		switch (mode) {
		case 0:

			result = ClassType.OBJECT;
			return;

		default:
			result = pArrayType;
			return;

		}

	}

	@Override
	public void visitTypeVariable(Literal pType) {
		switch (mode) {
		case 0:

			result = pType;
			return;

		default:
			result = pType;
			return;

		}

	}

	@Override
	public void visitPrimitive(PrimitiveType pType) {
		switch (mode) {
		case 0:

			result = pType;
			return;

		default:
			result = pType;
			return;

		}

	}

	@Override
	public void visitClass(ClassType pType) {
		switch (mode) {
		case 0:

			result = pType;
			return;

		default:
			Term typeArg = pType.typeArgument;
			if (typeArg == null) {
				// A raw class whose name matches ClassType.CLASS is replaced by CLASS_WILDCARD.
				if (pType.internalName.equals(ClassType.CLASS.internalName)) {
					pType = ClassType.CLASS_WILDCARD;
				}
			} else {
				typeArg.acceptVisitor(this);
				Term tr = (Term) result;
				if (tr != typeArg) {
					pType = pType.withTypeArgument(tr);
				}
			}
			result = pType;
			return;

		}

	}

	@Override
	public void visitInnerClass(Group pType) {
		switch (mode) {
		case 0:

			result = pType;
			return;

		default:
			pType.inner.acceptVisitor(this);
			Term typeArg = pType.typeArgument;
			ClassType type = pType.inner;
			// Captured before the type argument is visited, since that visit overwrites result.
			Term tr = (Term) result;
			if (type == tr) {
				ClassType simplified = pType;
				if (typeArg != null) {
					typeArg.acceptVisitor(this);
					Term argResult = (Term) result;
					if (argResult != typeArg) {
						simplified = pType.withTypeArgument(argResult);
					}
				}
				result = simplified;
			} else {
				// The outer class changed, so a new Group is built around it, carrying the
				// rewritten type argument or null.
				ClassType outer = (ClassType) tr;
				if (typeArg != null) {
					typeArg.acceptVisitor(this);
					typeArg = (Term) result;
				}
				result = new Group(pType.internalName, pType.prefix, pType.kind, typeArg, pType.dimensions, outer);
			}
			return;

		}

	}

	@Override
	public void visitUnbounded(WildcardTerm pWildcard) {
		switch (mode) {
		case 0:

			result = ClassType.OBJECT;
			return;

		default:
			result = pWildcard;
			return;

		}

	}

	public void clearResult() {
		switch (mode) {
		case 0:

			result = null;
			return;

		default:
			result = null;
			return;

		}

	}

}
