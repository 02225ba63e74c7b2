/*
 * Holds a name and an int kind; there is no equals override, so two symbols are equal only when
 * they are the same object.
 */
package q5;

/**
 * A unique marker value with a name, compared by identity (a queue's CLOSED state, ...).
 */
public final class Symbol {

  public final String symbol;

  public final int kind;

  public Symbol(String symbol, int kind) {
    this.symbol = symbol;
    this.kind = kind;
  }

  @Override
  public String toString() {
    // Symbol("CLOSED", 0) prints as <CLOSED>; the kind never shows.
    return '<' + symbol + '>';
  }
}
