/*
 * A named variable whose type stays null until type analysis fills it, and which prints as its
 * name alone. JavaWriter also finds it as the value of a jump node and takes name as the label
 * jumped to.
 */
package app.node;

import app.types.TypeNode;

/**
 * A variable of a method body's bytecode tree: its name and, once type analysis has run, its type.
 */
public final class Context2 {

   public String name;
   public TypeNode type;

   public Context2(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
