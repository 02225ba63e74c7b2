/*
 * Models a two-operand operator node. It derives its result type from the operand kinds, writes
 * both sides at the operator's precedence, and folds constant operands into one ConstantNode. It
 * also turns a comparison of an Accessor against a constant -1, 0 or 1 into a new Accessor. The
 * operands first and second are replaced in place by rewrite, substitute and withArguments, while
 * op stays fixed. matches demands the exact class and uses the EqualityChecker, whereas equals
 * accepts subclasses and uses plain equals.
 */
package app.expr;

import app.access.AccessMode;
import app.access.AccessVisitor;
import app.access.TypeKey;
import analysis.ConstraintMap;
import analysis.EqualityChecker;
import analysis.Environment2;
import analysis.RefCollector;
import androidx.activity.result.d_2;
import app.config.Collation;
import app.config.LoadException;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.fold.ConstantFolder;
import app.fold.Literal;
import app.matching.DashStyleCollector;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.typemodel.Kind;
import app.typemodel.ColumnRef;
import app.visit.Rewritable;
import math.expr.ExpressionRewriter;
import resolver.FeatureFilter;
import resolver.ProviderRegistry;
import text.codec.Order;
import app.typeref.TypeRef;
import app.text.StringConcat;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class BinaryExpr extends Node implements Rewritable {
	/**
	 * Mutable; reassigned by rewrite, substitute and withArguments, so a node may hold different
	 * operands after those passes.
	 */
	public ClassType first;
	public final BinaryOp op;
	public ClassType second;
	
	/**
	 * resolveType runs before the fields are set and reads both operands' declared kinds, so
	 * neither operand may be null.
	 */
	public BinaryExpr(Coverage source, ClassType first, ClassType second, BinaryOp op) {
		super(source, resolveType(first, second, op));
		this.first = first;
		this.second = second;
		this.op = op;
	}
	
	/**
	 * Only the kind of the first operand's TypeRef is read after TypeRef.unify is called on both.
	 * For an INT_LIKE kind the column becomes INT, unless the op ordinal is 10, 11 or 15 and the
	 * column is BOOLEAN. Ordinal 10 with BOOLEAN stays BOOLEAN; ordinal 5 with BOOLEAN becomes
	 * INT.
	 */
	private static TypeRef resolveType(ClassType first, ClassType second, BinaryOp op) {
		TypeRef ref = first.getDeclaredKind();
		TypeRef other = second.getDeclaredKind();
		TypeRef.unify(ref, other, op);
		ColumnRef column = ref.getKind();
		boolean isForced = column.kind.equals(Kind.INT_LIKE);
		
		if (isForced) {
			int code = op.ordinal();
			boolean useNonNull = code == 10 || code == 11 || code == 15;
			if (!useNonNull || !column.equals(ColumnRef.BOOLEAN)) column = ColumnRef.INT;
		}
		
		return new TypeRef(column, 9);
	}
	
	@Override
	public <T> T resolve(TypeKey<T> key) {
		// Any key other than a DashBoundsProbe fails the cast. A probe whose outer target is
		// BOOLEAN, combined with an op lacking keepsBoolean, is marked invisible. Every other
		// probe has its outer visitor run over both operands. The method returns null in all
		// cases.
		DashStyleCollector.DashStateTracker.DashBoundsProbe probe = (DashStyleCollector.DashStateTracker.DashBoundsProbe)key;
		Objects.requireNonNull(probe);
		boolean shouldReject = true;
		
		if (this.op.keepsBoolean || probe.outer.target != ColumnRef.BOOLEAN) {
			shouldReject = false;
		}
		
		if (shouldReject) {
			probe.outer.visible = false;
			return null;
		}
		
		withArguments(probe.outer, null, null, null);
		return null;
	}
	
	@Override
	public Order getStyle() {
		return op.precedence;
	}

	@Override
	public CodeWriter writeBody(CodeWriter writer) {
		// Each operand is written against op.precedence with the side it sits on, LEFT or RIGHT.
		first.wrapWith(writer, op.precedence, Collation.LEFT);
		// The operator symbol is framed by two copies of the same one-char token decoded from
		// index 0.
		writer.writeToken(decodeChars(0, 1, 2003) + op.symbol + decodeChars(0, 1, 2003));
		second.wrapWith(writer, op.precedence, Collation.RIGHT);
		return writer;
	}
	
	@Override
	public boolean isAbstract() {
		boolean result = op.comparison;
		return result;
	}
	
	/**
	 * Returns null unless the type is a ColumnRef, both operands fold to constants, and, for
	 * convertible types, both convert to that type. Folding then switches on the primitive
	 * ordinal. Any case that yields no literal also returns null.
	 */
	@Override
	public ConstantNode lookupInstance(Map<MemberType, ConstantNode> context) {
		if (!(info.getType() instanceof ColumnRef)) return null;
		ConstantNode f = first.lookupInstance(context);
		if (f == null) return null;
		ConstantNode s = second.lookupInstance(context);
		if (s == null) return null;
		ColumnRef operation = (ColumnRef) info.getType();
		Literal literal = null;
		BinaryOp op = this.op;
		
		if (operation.convertible) {
			ConstantNode left = ConstantFolder.convertConstant(f, operation);
			if (left == null) return null;
			ConstantNode right = ConstantFolder.convertConstant(s, operation);
			if (right == null) return null;
			Literal leftLit = left.value;
			Literal rightLit = right.value;
			Integer result;
			
			// cases are ordinals of the primitive type
			switch (operation.ordinal()) {
				case 1:
					result = ConstantFolder.foldBinary(leftLit.asInt(), rightLit.asInt(), op);
					// foldBinary works on ints and the result is then narrowed, so a folded 200
					// becomes (byte) 200 = -56.
					if (result != null) literal = Literal.ofIntOfType((byte) result.intValue(), operation);
					break;
				case 3:
					result = ConstantFolder.foldBinary(leftLit.asInt(), rightLit.asInt(), op);
					if (result != null) literal = Literal.ofIntOfType((short) result.intValue(), operation);
					break;
				case 4:
					result = ConstantFolder.foldBinary(leftLit.asInt(), rightLit.asInt(), op);
					if (result != null) literal = Literal.ofIntOfType(result.intValue(), operation);
					break;
				case 5:
					long lf = leftLit.asLong();
					long ls = rightLit.asLong();
					Long lVal;
					
					switch (op.ordinal()) {
						case 5: lVal = lf + ls; break;
						case 6: lVal = lf - ls; break;
						case 7: lVal = lf * ls; break;
						// A zero divisor yields null, so the expression is left unfolded instead
						// of throwing ArithmeticException.
						case 8: lVal = ls == 0L ? null : lf / ls; break;
						case 9: lVal = ls == 0L ? null : lf % ls; break;
						// The shift count is cast to int, and Java uses only its low 6 bits for a
						// long shift, so a count of 65 shifts by 1.
						case 12: lVal = lf >> (int) ls; break;
						case 13: lVal = lf << (int) ls; break;
						case 14: lVal = lf >>> (int) ls; break;
						case 15: lVal = lf ^ ls; break;
						default: lVal = null;
					}
					
					if (lVal != null) literal = Literal.ofLong(lVal);
					break;
				case 6:
					float dlf = leftLit.asFloat();
					float dls = rightLit.asFloat();
					Float dlVal;
					
					switch (op.ordinal()) {
						case 5: dlVal = dlf + dls; break;
						case 6: dlVal = dlf - dls; break;
						case 7: dlVal = dlf * dls; break;
						// Float and double division are not guarded, so a zero divisor folds to
						// infinity or NaN under IEEE 754 rules.
						case 8: dlVal = dlf / dls; break;
						case 9: dlVal = dlf % dls; break;
						default: dlVal = null;
					}
					
					if (dlVal != null) literal = Literal.ofFloat(dlVal);
					break;
				case 7:
					double ddlf = leftLit.asDouble();
					double ddls = rightLit.asDouble();
					Double ddlVal;
					
					switch (op.ordinal()) {
						case 5: ddlVal = ddlf + ddls; break;
						case 6: ddlVal = ddlf - ddls; break;
						case 7: ddlVal = ddlf * ddls; break;
						case 8: ddlVal = ddlf / ddls; break;
						case 9: ddlVal = ddlf % ddls; break;
						default: ddlVal = null;
					}
					
					if (ddlVal != null) literal = Literal.ofDouble(ddlVal);
					break;
				// Any other primitive ordinal leaves literal null, so the method returns null.
				default:
					break;
			}
		}
		
		if (literal != null) return new ConstantNode(literal);
		return null;
	}

	@Override
	public boolean isSubclassOf(FeatureFilter filter) {
		// Either operand accepting the filter is enough. Otherwise the registered providers
		// decide, unless the result kind ordinal is 0, 1, 5 or 6 and the operator is not CHECKED,
		// in which case the answer is false.
		if (this.first.isSubclassOf(filter) || this.second.isSubclassOf(filter)) {
			return true;
		}
		
		BinaryOp operator = this.op;
		TypeRef current = this.info;
		Set<app.typemodel.Type> modulePaths = ProviderRegistry.providers;
		Objects.requireNonNull(operator);
		int ordinal = current.getKind().kind.ordinal();
		boolean exemptKind = ordinal == 0 || ordinal == 1 || ordinal == 5 || ordinal == 6;
		
		if (!exemptKind || operator == BinaryOp.CHECKED) {
			return filter.acceptsProviders(modulePaths);
		}
		
		return false;
	}

	@Override
	public ClassType copy(CopyContext context) {
		// The four-argument constructor recomputes the type from the mapped operands rather than
		// copying info.
		ClassType leftMapped = context.mapElement(this.first);
		ClassType rightMapped = context.mapElement(this.second);
		return new BinaryExpr(this.context, leftMapped, rightMapped, this.op);
	}
	
	/**
	 * Applies only when column is an Accessor and op is a comparison; otherwise it returns null.
	 * value must be a ConstantNode whose literal has kind 1 and value -1, 0 or 1, or a
	 * LoadException is thrown. The new node is built from this node's own operands, with an
	 * operator derived from the Accessor's operator.
	 */
	@Override
	public ClassType intersect(final ClassType value, final ClassType column) {
		if (!(column instanceof Accessor)) return null;
		if (!this.op.comparison) return null;
		
		if (!(value instanceof ConstantNode)) {
			throw new LoadException(decodeChars(89, 126, 1329));
		}
		
		ExprOp preexisting = ((Accessor) column).op;
		Literal literal = ((ConstantNode) value).value;
		
		if (literal.kind != 1) {
			throw new LoadException(decodeChars(68, 89, 12274));
		}
		
		final int compareResult = (int) literal.value;
		
		if (compareResult != -1 && compareResult != 0 && compareResult != 1) {
			throw new LoadException(StringConcat.concat(decodeChars(1, 23, 4192), compareResult, decodeChars(23, 31, 1926)));
		}
		
		boolean negate = false;
		boolean accessorFlag;
		
		// Op ordinal 0 always sets the flag. Ordinals 1 and 3 test backward, 2 and 4 forward, and
		// any other ordinal throws.
		switch (this.op.ordinal()) {
			case 0:
				accessorFlag = true;
				break;
			case 1:
			case 3:
				negate = isCompareOp(preexisting, compareResult, false);
				accessorFlag = isShiftOp(preexisting, compareResult);
				break;
			case 2:
			case 4:
				negate = isCompareOp(preexisting, compareResult, true);
				accessorFlag = isShiftOp(preexisting, compareResult);
				break;
			default:
				throw new LoadException(decodeChars(31, 49, 8062));
		}
		
		final Accessor left;
		ExprOp result = preexisting;
		// A zero comparison keeps the preexisting operator. For -1, preexisting ordinal 1 becomes
		// GE and ordinal 2 becomes LT. For 1, ordinal 0 becomes LE and ordinals 3 and 4 become GT.
		if (compareResult != 0) {
			String fallbackMessage = decodeChars(49, 61, 1554);
			String rejectMessage = decodeChars(61, 68, 3345);
			
			if (compareResult < 0) {
				switch (preexisting.ordinal()) {
					case 0: throw new IllegalStateException(rejectMessage);
					case 1: result = ExprOp.GE; break;
					case 2: result = ExprOp.LT; break;
					case 3: throw new IllegalStateException(rejectMessage);
					case 4: result = ExprOp.LT; break;
					case 5: result = ExprOp.GE; break;
					default: throw new IllegalStateException(fallbackMessage);
				}
			} else {
				switch (preexisting.ordinal()) {
					case 0: result = ExprOp.LE; break;
					case 1: throw new IllegalStateException(rejectMessage);
					case 2: throw new IllegalStateException(rejectMessage);
					case 3: case 4: result = ExprOp.GT; break;
					case 5: result = ExprOp.LE; break;
					default: throw new IllegalStateException(fallbackMessage);
				}
			}
		}
		
		// Example: op ordinal 1, preexisting ordinal 2, compareResult 0. negate is true, so an
		// Accessor with the negated operator and flag false comes back wrapped in a ListWrapExpr.
		if (negate) {
			left = new Accessor(this.context, this.first,
					this.second, result.negate(), false);
			return new ListWrapExpr(this.context, left);
		}
		
		left = new Accessor(this.context, this.first,
				this.second, result, accessorFlag);
		return left;
	}
	
	/**
	 * True for any non-zero compareType; for zero it is true only when the operator ordinal is 4
	 * or 5.
	 */
	public static boolean isShiftOp(ExprOp operation, int compareType) {
		if (compareType == 0) {
			int ordinal = operation.ordinal();
			if (ordinal != 4 && ordinal != 5) return false;
		}
		return true;
	}

	/**
	 * Only a zero compareType can give true: forward accepts ordinals 1 and 3, backward accepts
	 * ordinals 0 and 2.
	 */
	public static boolean isCompareOp(ExprOp operator, int compareType, boolean forward) {
		if (compareType == 0) {
			int ordinal = operator.ordinal();
			if (forward) {
				if (ordinal == 1 || ordinal == 3) return true;
			} else if (ordinal == 0 || ordinal == 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Throws unless matchesKey holds. A non-BOOLEAN first operand with a unit second operand under
	 * op ordinal 5 or 6 becomes a TableRef without a value. Every other case becomes a KeyedExpr
	 * that keeps second as its value.
	 */
	public GuardedNode toSubExpr(MemberType key) {
		if (!matchesKey(key)) {
			throw new LoadException(decodeChars(126, 164, 4097));
		}
				
		if (this.first.getDeclaredKind().getType() != ColumnRef.BOOLEAN && ConstantNode.isUnit(this.second)) {
			int type_id = this.op.ordinal();
			if (type_id == 5 || type_id == 6) {
				return new TableRef(this.context,
						key, this.op);
			}
		}
		
		return new KeyedExpr(this.context, key, this.second, this.op);
	}
	
	@Override
	public Coverage getCoverage() {
		Coverable[] parts = {this.first, this.second};
		// Coverage combines this node with both operands, in order first then second.
		Coverage source = Coverage.factory.combine(this, parts);
		
		return source;
	}

	/**
	 * True only when first is a RefNode referring to key and op is not a comparison.
	 */
	public boolean matchesKey(MemberType key) {
		ClassType a = this.first;
		if (!(a instanceof RefNode)) return false;
		if (!key.equals(((RefNode) a).ref)) return false;
		if (this.op.comparison) return false;
		
		return true;
	}
	
	/**
	 * Uses the given info directly and skips resolveType, so the caller supplies the result type.
	 */
	public BinaryExpr(Coverage source,
		final TypeRef info,
		ClassType a,
		ClassType b,
		BinaryOp operation) {
		
		super(source, info);
		this.first = a;
		this.second = b;
		this.op = operation;
	}
	
	@Override
	public final boolean matches(Object object, EqualityChecker context) {
		
		if (object == null)
			return false;
		
		if (object == this)
			return true;
		
		Class<?> _class = object.getClass();
		
		// The exact class is required, so a subclass instance never matches, unlike equals.
		if (BinaryExpr.class != _class)
			return false;
		
		BinaryExpr other = (BinaryExpr) object;
		
		if (this.op != other.op)
			return false;
		
		if (!context.equalMatchers(this.first, other.first))
			return false;
		
		if (!context.equalMatchers(this.second, other.second))
			return false;
		
		return true;
	}
	
	@Override
	public void process(AccessVisitor handler, ConstraintMap unresolved, TypeMembers enclosing, AccessMode mode) {
	}
	
	@Override
	public boolean rewrite(ExpressionRewriter visitor) {
		// Both operands are passed through lowerCast; the method returns false whatever the
		// visitor changes.
		first = visitor.lowerCast(first);
		second = visitor.lowerCast(second);
		return false;
	}

	@Override
	public void setEnclosing(RefCollector handler) {
		first.setEnclosing(handler);
		second.setEnclosing(handler);
	}
	
	@Override
	public ClassType substitute(Environment2 types, ConstraintMap unresolved, TypeMembers enclosing) {
		// Both operands are substituted in either branch; only the order differs,
		// first-then-second for an empty environment and second-then-first otherwise.
		if (types.isEmpty()) {
			first = first.substitute(types, unresolved, enclosing);
			second = second.substitute(types, unresolved, enclosing);
		} else {
			second = second.substitute(types, unresolved, enclosing);
			first = first.substitute(types, unresolved, enclosing);
		}
		return this;
	}
	
	@Override
	public boolean equals(Object object) {
		
		if (object == this)
			return true;
		
		// instanceof admits subclasses here, while matches rejects them.
		if (!(object instanceof BinaryExpr))
			return false;
		
		BinaryExpr other = (BinaryExpr) object;
		
		if (this.op != other.op)
			return false;
		
		if (!this.first.equals(other.first))
			return false;
		
		if (!this.second.equals(other.second))
			return false;
		
		return true;
	}
	
	@Override
	public ClassType withArguments(AccessVisitor handler, ConstraintMap types, TypeMembers enclosing, AccessMode mode) {
		// Rewrites in place, first operand before second, and returns this node rather than a
		// copy.
		first = handler.rewriteExpression(first, types, enclosing, mode);
		second = handler.rewriteExpression(second, types, enclosing, mode);
		return this;
	}
	
	@Override
	public void onResult(d_2 consumer) {
		first.onResult(consumer);
		second.onResult(consumer);
	}

	/**
	 * Table read by decodeChars; writeBody and the LoadException messages in intersect and
	 * toSubExpr take slices of it up to index 164.
	 */
	private static final short arr[] = {
			2035,4137,4110,4118,4097,4108,4105,4100,4160,4108,4105,4116,4101,4114,4097,4108,4160,4118
,4097,4108,4117,4101,4160,1958,2031,2024,1958,2046,1989,1995,2006,7981,7958,7953,7947,7954
,7962,7952,8025,7946,8030,7964,7963,8030,7958,7963,7948,7963,8016,1607,1660,1657,1660,1661
,1637,1660,1586,1655,1660,1639,1663,3411,3440,3445,3377,3410,3420,3393,12238,12170,12209,12223,12194
,12236,12242,12254,12242,12188,12189,12188,12242,12187,12188,12166,12183,12181,12183,12160,12243,1377,1348,1346
,1369,1368,1375,1366,1297,1350,1368,1349,1369,1297,1360,1297,1375,1374,1375,1308,1373,1368,1349
,1364,1347,1360,1373,1297,1360,1346,1297,1345,1348,1346,1369,1364,1364,1311,4162,4192,4207,4134,4213
,4129,4198,4196,4213,4129,4192,4129,4204,4212,4213,4192,4213,4200,4206,4207,4129,4214,4201,4196
,4211,4196,4129,4207,4206,4207,4196,4129,4196,4217,4200,4210,4213,4210 
	};
	/**
	 * Each result char is arr[start + i] XORed with the key, for start inclusive to end exclusive.
	 */
	private static String decodeChars(int start, int end, int securityKey) {
		int l = end - start;
		char s[] = new char[l];
	
		for (int i = 0; i < l; ++i)
			s[i] = (char)(arr[start + i] ^ securityKey);
		
		return new String(s);
	}
}
