/*
 * Lists the kinds a simulated slot can hold. isWide is the one helper: slot counting must ask it
 * rather than assume one slot per value, since only LONG and DOUBLE take two slots.
 */
package analysis.frame;

/**
 * The kind of a value in a stack slot or local variable while a method body is simulated. TYPE
 * values carry their type, INSTRUCTION values the instruction that made them (a return address or
 * an object not yet initialized).
 */
public enum ValueKind {
   DEFAULT,
   ROOT,
   ERROR,
   PARENT,
   WILD,
   ANY,
   UNRESOLVED,
   SUPER,
   VOID,
   INT,
   FLOAT,
   LONG,
   DOUBLE,
   NULL,
   TYPE,
   INSTRUCTION,
   UNINITIALIZED,
   UNINITIALIZED_THIS;

   /** Long and double values take two slots. */
   public boolean isWide() {
      return this == LONG || this == DOUBLE;
   }
}
