package app.rewrite4;

import app.layout.ClassInfo;
import renaming.Config;

import app.ast2.DeclNode;
import app.binding.StaticFieldRef;
import app.crypto3.TypeCache;
import app.expr.IndexedNode;
import app.graph3.Node;
import app.layout.ElementWriter;
import app.listener.Listener;
import app.model.ClassType;
import app.tree7.FlowNode;
import app.typemodel.Type;
import app.typeref.TypeRef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the class under analysis and the Config whose registry resolves call targets.
 */
public class AnalysisContext {

  public final ClassInfo classInfo;
  public final Config resolver;

  public AnalysisContext(ClassInfo classInfo, Config resolver) {
    this.classInfo = classInfo;
    this.resolver = resolver;
  }

  /** The class's own type (the enum rewrite's), and its inference as the class file declares it. */
  public Type type;
  public TypeRef typeRef;

  public AnalysisContext(ClassInfo classInfo, Type type, Config resolver) {
    this(classInfo, resolver);
    this.type = type;
    this.typeRef = new TypeRef(type, TypeRef.DEFAULT_FLAGS, true);
  }

  /** A statement an enum's static initializer pattern bound, and the value it assigns. */
  public static class Match {
    public final FlowNode flow;
    public final ClassType call;

    public Match(FlowNode flow, ClassType call) {
      this.flow = flow;
      this.call = call;
    }
  }

  /**
   * Collects what the enum initializer pattern matched: each constant's assignment (static field
   * of the enum = new instance), in order, and the head, the assignment of the array of all
   * constants; fields gathers the fields the rewrite hides.
   */
  public class SolverSink implements Listener {
    public final TypeCache cache;
    public final Map<StaticFieldRef, Match> matches = new LinkedHashMap<>();
    public final List<ElementWriter> fields = new ArrayList<>();
    public Match head;

    public SolverSink(TypeCache cache) {
      this.cache = cache;
    }

    @Override
    public void clear() {
      matches.clear();
      head = null;
    }

    @Override
    public void collectStatement(String name, Node statement) {
      if (!(statement instanceof DeclNode))
        return;
      DeclNode assignment = (DeclNode) statement;
      if (!(assignment.member instanceof StaticFieldRef))
        return;
      Match match = new Match(assignment.getKey(), assignment.enclosing);
      if (assignment.enclosing instanceof IndexedNode)
        head = match;
      else
        matches.put((StaticFieldRef) assignment.member, match);
    }
  }
}
