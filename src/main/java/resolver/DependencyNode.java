/*
 * Holds one guarded range, its block label and the handlers that share that range, kept in the
 * order add is called. Each Edge is an inner instance tied to the node that made it. It resolves
 * its caught class when built, through that node's session.
 */
package resolver;

import analysis.PrioritizedItem;
import app.serial.Table;
import app.typemodel.ClassType;
import java.util.ArrayList;
import java.util.List;

/**
 * A try block of the code: the code range [level, offset) it guards, its block label (scope),
 * and its handlers (edges), one per exception table entry with that range.
 */
public class DependencyNode {
  public final PrioritizedItem scope;
  /**
   * Start offset of the guarded range; unlike scope it can be changed after construction.
   */
  public int level;
  public int offset;
  public final List<Edge> edges = new ArrayList<>();
  /** The constant pool the handlers' caught classes are named in. */
  public final Table session;

  public DependencyNode(PrioritizedItem scope, int level, int offset, Table session) {
    this.scope = scope;
    this.level = level;
    this.offset = offset;
    this.session = session;
  }

  /** Adds a handler of this block for the exception table entry. */
  public Edge add(Version version) {
    Edge edge = new Edge(version);
    this.edges.add(edge);
    return edge;
  }

  @Override
  public String toString() {
    // Prints, for example, try <scope> [4, 10) [java.lang.Exception at 20] for one handler at
    // offset 20.
    return "try " + this.scope + " [" + this.level + ", " + this.offset + ") " + this.edges;
  }

  /** One handler of a try block: the exception table entry and the class it catches. */
  public class Edge {
    public final Version version;
    public final DependencyNode owner = DependencyNode.this;
    /** The try block the handler belongs to (the same as owner). */
    public final DependencyNode outer = DependencyNode.this;
    /** The caught class. */
    public final ClassType node;

    public Edge(Version version) {
      this.version = version;
      // The name comes from the entry's pool index, or java.lang.Throwable for index 0, and the
      // session's settings turn it into a class node.
      this.node = session.settings.getClassNode(version.resolve(session).major);
    }

    @Override
    public String toString() {
      return this.node.qualifiedName + " at " + this.version.patch;
    }
  }
}
