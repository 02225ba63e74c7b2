package app.tree7;

import app.coverage.Coverage;
import app.opcode.TokenType;
import app.serial.Operand;
import app.serial.Table;

public class Token {
  public TokenType kind;
  public final byte[] bytes;
  public Link instruction;
  public final Table pool;
  public final Operand[] operands;
  public final int index;
  public final Coverage coverage;

  public Token(TokenType kind, byte[] bytes, Link instruction, Table pool, Operand[] operands, int index, Coverage coverage) {
    this.kind = kind;
    this.bytes = bytes;
    this.instruction = instruction;
    this.pool = pool;
    this.operands = operands;
    this.index = index;
    this.coverage = coverage;
  }
}
