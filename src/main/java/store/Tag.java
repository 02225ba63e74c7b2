/*
 * An enum with a single constant, so DEFAULT is the only possible mark.
 */
package store;

/**
 * Marks of an output command; DEFAULT is the mark of plain commands.
 */
public enum Tag {
  DEFAULT
}
