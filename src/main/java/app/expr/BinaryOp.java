/*
 * Maps bytecode arithmetic, bitwise, shift and compare instructions to operators. Each carries its
 * printed symbol, its precedence, and two flags read when printing and typing. fromOpcode decides
 * by instruction name: the five compare instructions are matched whole, and every other name is
 * matched after dropping its first character. The aliases are the same instances as the base
 * constants, so == against either name gives the same result.
 */
package app.expr;

import app.opcode.TokenType;
import text.codec.Order;

/**
 * The arithmetic, bitwise and comparison operators of the bytecode: the five compare
 * instructions first (they become comparisons, not operators), then + - * / % | & >> << >>> ^
 * and ~ (NEG). Other names the engine uses: SUB, NEGATED and NEGATE are MINUS, DEFAULT is PLUS,
 * EQUAL is XOR (x ^ -1 is ~x), NOT is NEG, CHECKED is DIVIDE (the integer operator that can throw).
 */
public enum BinaryOp {
	LCMP("compare", Order.RELATIONAL, true, false),
	DCMPL("compare", Order.RELATIONAL, true, false),
	DCMPG("compare", Order.RELATIONAL, true, false),
	FCMPL("compare", Order.RELATIONAL, true, false),
	FCMPG("compare", Order.RELATIONAL, true, false),
	PLUS("+", Order.ADDITIVE, false, false),
	MINUS("-", Order.ADDITIVE, false, false),
	MULTIPLY("*", Order.MULTIPLICATIVE, false, false),
	DIVIDE("/", Order.MULTIPLICATIVE, false, false),
	REM("%", Order.MULTIPLICATIVE, false, false),
	OR("|", Order.BIT_OR, false, true),
	AND("&", Order.BIT_AND, false, true),
	SHR(">>", Order.SHIFT, false, false),
	SHL("<<", Order.SHIFT, false, false),
	SHRU(">>>", Order.SHIFT, false, false),
	XOR("^", Order.BIT_XOR, false, true),
	NEG("~", Order.UNARY, false, false);

	public static final BinaryOp SUB = MINUS;
	public static final BinaryOp NEGATED = MINUS;
	public static final BinaryOp NEGATE = MINUS;
	public static final BinaryOp DEFAULT = PLUS;
	public static final BinaryOp EQUAL = XOR;
	public static final BinaryOp NOT = NEG;
	public static final BinaryOp CHECKED = DIVIDE;

	public final String symbol;
	public final Order precedence;
	/** True for the compare instructions. */
	public final boolean comparison;
	/** True for | & ^, which keep boolean operands boolean. */
	public final boolean keepsBoolean;

	BinaryOp(String symbol, Order precedence, boolean comparison, boolean keepsBoolean) {
		this.symbol = symbol;
		this.precedence = precedence;
		this.comparison = comparison;
		this.keepsBoolean = keepsBoolean;
	}

	/** The operator of an arithmetic, bitwise, shift or compare instruction (any operand type). */
	public static BinaryOp fromOpcode(TokenType opcode) {
		String name = opcode.name();
		switch (name) {
		case "LCMP":
			return LCMP;
		case "DCMPL":
			return DCMPL;
		case "DCMPG":
			return DCMPG;
		case "FCMPL":
			return FCMPL;
		case "FCMPG":
			return FCMPG;
		default:
			break;
		}
		// Dropping the first letter strips the operand-type prefix. IADD, LADD and DADD all become
		// ADD and map to PLUS, and IUSHR becomes USHR and maps to SHRU. A name whose remainder
		// matches nothing, such as a load or a jump, throws.
		switch (name.substring(1)) {
		case "ADD":
			return PLUS;
		case "SUB":
			return MINUS;
		case "MUL":
			return MULTIPLY;
		case "DIV":
			return DIVIDE;
		case "REM":
			return REM;
		case "OR":
			return OR;
		case "AND":
			return AND;
		case "SHR":
			return SHR;
		case "SHL":
			return SHL;
		case "USHR":
			return SHRU;
		case "XOR":
			return XOR;
		case "NEG":
			return NEG;
		default:
			throw new IllegalArgumentException("not an operator instruction: " + opcode);
		}
	}

	@Override
	public String toString() {
		// Printing yields the symbol, so concatenating an operator gives "+" for PLUS, while all
		// five compare instructions give "compare".
		return this.symbol;
	}
}
