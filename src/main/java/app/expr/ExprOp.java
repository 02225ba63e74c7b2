/*
 * Maps conditional-jump instructions to the comparison they test, carrying the printed symbol and
 * precedence. Each comparison also yields its complement.
 */
package app.expr;

import app.opcode.TokenType;
import text.codec.Order;

/**
 * The comparison operators (< > <= >= == !=) of conditional jumps. Other names the engine uses:
 * EQUALS and PLAIN (the null test) are EQ; NOT_EQUALS and CHECKED (the non-null test) are NE;
 * PRIMARY is EQ and SECONDARY NE.
 */
public enum ExprOp {
	LT("<", Order.RELATIONAL),
	GT(">", Order.RELATIONAL),
	LE("<=", Order.RELATIONAL),
	GE(">=", Order.RELATIONAL),
	EQ("==", Order.EQUALITY),
	NE("!=", Order.EQUALITY);

	public static final ExprOp EQUALS = EQ;
	public static final ExprOp NOT_EQUALS = NE;
	public static final ExprOp PLAIN = EQ;
	public static final ExprOp CHECKED = NE;
	public static final ExprOp PRIMARY = EQ;
	public static final ExprOp SECONDARY = NE;

	public final String symbol;
	public final Order precedence;

	ExprOp(String symbol, Order precedence) {
		this.symbol = symbol;
		this.precedence = precedence;
	}

	/** The opposite test: the one that holds exactly when this one does not. */
	public ExprOp negate() {
		switch (this) {
		case LT:
			return GE;
		case GT:
			return LE;
		case LE:
			return GT;
		case GE:
			return LT;
		case EQ:
			return NE;
		// Only NE reaches this case, so it maps to EQ. Negating twice always returns the starting
		// constant.
		default:
			return EQ;
		}
	}

	/** The test a conditional jump makes (if<cond>, if_icmp<cond>, if_acmp<cond>, ifnull, ifnonnull). */
	public static ExprOp fromOpcode(TokenType opcode) {
		String name = opcode.name();
		if (name.equals("IFNULL"))
			return EQ;
		if (name.equals("IFNONNULL"))
			return NE;
		// The last two letters name the test, so IF_ICMPGE and IFGE both end in GE and map to GE.
		// The null tests are matched before this because their names end in LL.
		switch (name.substring(name.length() - 2)) {
		case "LT":
			return LT;
		case "GT":
			return GT;
		case "LE":
			return LE;
		case "GE":
			return GE;
		case "EQ":
			return EQ;
		case "NE":
			return NE;
		default:
			throw new IllegalArgumentException("not a conditional jump: " + opcode);
		}
	}

	@Override
	public String toString() {
		return this.symbol;
	}
}
