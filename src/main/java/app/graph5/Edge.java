/*
 * Links two graph nodes with a kind; toString prints their indices and the kind, for example "3 ->
 * 7 (NORMAL)".
 */
package app.graph5;

/**
 * An edge of the control-flow graph.
 */
public final class Edge {

   public final GraphNode source;
   public final GraphNode target;
   public final EdgeKind kind;

   public Edge(GraphNode source, GraphNode target, EdgeKind kind) {
      this.source = source;
      this.target = target;
      this.kind = kind;
   }

   @Override
   public String toString() {
      return this.source.index + " -> " + this.target.index + " (" + this.kind + ")";
   }
}
