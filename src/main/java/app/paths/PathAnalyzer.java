package app.paths;

import app.ast2.DeclNode;
import app.event.Event;
import app.graph3.Node;
import app.graph4.GraphBuilder;
import app.layout.ExecutionContext;
import app.model.MemberType;
import app.resolve.Resolver;
import app.tree7.ByteReader;
import app.tree7.FlowNode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Places the declarations of the locals: a local that no statement declares is declared at its
 * first assignment in the order of the body (the parameters are declared by the method itself).
 */
public class PathAnalyzer {
  public final Resolver resolver;
  public final ExecutionContext context;
  public final GraphBuilder builder;
  public final Set<MemberType> declared = new HashSet<>();
  public final Set<DeclNode> firstAssignments = new java.util.LinkedHashSet<>();

  public PathAnalyzer(Resolver resolver, ExecutionContext context, GraphBuilder builder) {
    this.resolver = resolver;
    this.context = context;
    this.builder = builder;
  }

  public void analyze(FlowNode root) {
    declared.addAll(context.expression.parameters());
    List<Node> statements = ByteReader.flatten(root);
    for (Node statement : statements) {
      if (statement instanceof DeclNode && ((DeclNode) statement).hasDecl) {
        declared.add(((DeclNode) statement).member);
      }
    }
    Set<MemberType> seen = new HashSet<>();
    for (Node statement : statements) {
      if (statement instanceof DeclNode) {
        MemberType local = ((DeclNode) statement).member;
        if (local instanceof Event && !declared.contains(local) && seen.add(local)) {
          firstAssignments.add((DeclNode) statement);
        }
      }
    }
  }

  public void finish() {
    for (DeclNode assignment : firstAssignments) {
      assignment.hasDecl = true;
    }
    firstAssignments.clear();
  }
}
