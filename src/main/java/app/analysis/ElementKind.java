/*
 * Pairs each newarray element kind with its primitive type.
 */
package app.analysis;

import app.typemodel.ColumnRef;

/** The element kinds newarray names by its type code (4 to 11), each with its primitive type. */
public enum ElementKind {
  /**
   * Declared in type-code order, so code minus 4 gives the ordinal: code 10 is INT.
   */
  BOOLEAN(ColumnRef.BOOLEAN), CHAR(ColumnRef.CHAR), FLOAT(ColumnRef.FLOAT), DOUBLE(ColumnRef.DOUBLE),
  BYTE(ColumnRef.BYTE), SHORT(ColumnRef.SHORT), INT(ColumnRef.INT), LONG(ColumnRef.LONG);

  public final ColumnRef type;

  ElementKind(ColumnRef type) {
    this.type = type;
  }
}
