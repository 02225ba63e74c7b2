package app.types;

/**
 * Where a type is declared: inside a method body, inside another type, or at the top of its file.
 * The order is from innermost to outermost.
 */
public enum NodeOrder {
   LOCAL,
   MEMBER,
   FILE_LEVEL
}
