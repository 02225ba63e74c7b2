/*
 * Carries one link of the statement graph: a kind taken from KINDS, the statements at either end,
 * and for a break or continue the statement it leaves. An exception edge may also list the types
 * it catches.
 */
package decompile.fold;

import app.codegen.Node;

import java.util.List;

/**
 * A control edge between two statements. Kinds: 1 regular, 2 exception, 4 break, 8 continue,
 * 32 finally exit. A break or continue is owned by the statement it leaves (owner); flagged marks
 * a labeled jump and active one that is written out explicitly.
 */
public class Edge {
   /**
    * The kinds are distinct powers of two, so a set of kinds fits in one int mask.
    */
   public static final int[] KINDS = {1, 2, 4, 8, 32};

   public int kind;
   public Node source;
   public Node target;
   public Node owner;
   /** The exception types that an exception edge catches (null: any). */
   public List<String> flags;
   public boolean flagged;
   /**
    * Every edge starts active and stays so until some holder clears the flag.
    */
   public boolean active = true;

   public Edge(int kind, Node source, Node target) {
      this.kind = kind;
      this.source = source;
      this.target = target;
   }

   public Edge(int kind, Node source, Node target, Node owner) {
      this(kind, source, target);
      this.owner = owner;
   }
}
