/*
 * Chooses which declarations NameLookup.findNamedElements considers at each scope it walks.
 */
package ast;

/**
 * How a simple name is looked up: PLAIN where only a type can stand (a type name), QUALIFIED
 * where the name is the target of a member reference, so a variable, parameter or field of that
 * name hides a type.
 */
public enum LookupMode {
    PLAIN,
    QUALIFIED
}
