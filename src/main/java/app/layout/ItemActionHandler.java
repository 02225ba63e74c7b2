/*
 * A visitor applied to a ClassInfo that runs four passes in a fixed order. When
 * REMOVE_DEAD_METHODS is on, reachable method flows are pruned. When HIDE_LONG_STRINGS is on,
 * methods whose bodies hold only text nodes are given state 4. Type references whose names collide
 * with types qualified by the class itself are then rewritten, and finally labels are assigned
 * across every reachable flow. Resolver options come from host, while the Linker supplies name
 * usage and is passed to both rewriters; the constructor keeps only host and styles.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.ast2.SequenceNode2;
import app.ast2.TextNode;
import app.layout.ExecutionContext;
import functional.Visitor;
import app.location.TaggedNode;
import app.records.RecordRegistry;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rewrite4.LabelAssigner;
import app.rewrite4.NodeTriple;
import app.rewrite4.Linker;
import app.rewrite4.Pruner;
import app.rewrite4.SkipRewriter;
import app.rules.ModuleRewriter;
import app.tree7.FlowNode;
import app.typemodel.ClassType;
import app.typemodel.Expression;
import app.tree7.ByteReader;
import app.walk.FlowWalker;
import renaming.Config;
import renaming.NameAssigner;
import renaming.Context2;

public class ItemActionHandler implements Visitor {
  private static short[] encodedStrings = {5929, 5902, 5909, 5903, 5906, 5910, 5918, 5933, 5906, 5896, 5906, 5913, 5911, 5918, 5946, 5909, 5909, 5908, 5903, 5914, 5903, 5906, 5908, 5909, 5896, 9076, 9043, 9032, 9042, 9039, 9035, 9027, 9071, 9032, 9040, 9039, 9045, 9039, 9028, 9034, 9027, 9063, 9032, 9032, 9033, 9042, 9031, 9042, 9039, 9033, 9032, 9045, 2767, 2792, 2803, 2793, 2804, 2800, 2808, 2763, 2804, 2798, 2804, 2815, 2801, 2808, 2761, 2788, 2797, 2808, 2780, 2803, 2803, 2802, 2793, 2812, 2793, 2804, 2802, 2803, 2798, 4640, 4615, 4636, 4614, 4635, 4639, 4631, 4667, 4636, 4612, 4635, 4609, 4635, 4624, 4638, 4631, 4646, 4619, 4610, 4631, 4659, 4636, 4636, 4637, 4614, 4627, 4614, 4635, 4637, 4636, 4609, 7615, 7576, 7555, 7577, 7556, 7552, 7560, 7611, 7556, 7582, 7556, 7567, 7553, 7560, 7613, 7564, 7583, 7564, 7552, 7560, 7577, 7560, 7583, 7596, 7555, 7555, 7554, 7577, 7564, 7577, 7556, 7554, 7555, 7582, 6152, 6191, 6196, 6190, 6195, 6199, 6207, 6163, 6196, 6188, 6195, 6185, 6195, 6200, 6198, 6207, 6154, 6203, 6184, 6203, 6199, 6207, 6190, 6207, 6184, 6171, 6196, 6196, 6197, 6190, 6203, 6190, 6195, 6197, 6196, 6185};

  public final Config host;

  public final Linker styles;

  @Override
  public void accept(Object target) {
      ClassInfo emitter = (ClassInfo) target;
      Config host = this.host;
      Linker updater = this.styles;
      Resolver res = host.resolver;
      // Pruning runs only when REMOVE_DEAD_METHODS resolves true, and only on marked nodes, each with a fresh
      // Pruner.
      if (res.resolveVoid(Option.REMOVE_DEAD_METHODS).booleanValue()) {
          for (ExecutionContext node : emitter.getMethods()) {
              if (node.isReachable()) {
                  FlowNode trigger = node.getFlow();
                  new Pruner().prune(trigger);
              }
          }
      }

      if (res.resolveVoid(Option.HIDE_LONG_STRINGS).booleanValue()) {
          // Only the first method is checked here, and only when its flow payload is a
          // SequenceNode2; an empty sequence still counts as text-only and gets state 4.
          ExecutionContext first = ModuleRewriter.findFirstMethod(emitter);
          if (first != null) {
              app.graph3.Node payload = first.getFlow().payload;
              if (payload instanceof SequenceNode2) {
                  // a body made only of text nodes is marked with status 4
                  boolean onlyText = true;
                  for (Object item : ((SequenceNode2) payload).items) {
                      if (!(((FlowNode) item).payload instanceof TextNode)) {
                          onlyText = false;
                          break;
                      }
                  }
                  if (onlyText) {
                      first.state = 4;
                  }
              }
          }

          // The next check applies only when exactly one method has state 1; zero or several such
          // methods leave every state unchanged.
          List<ExecutionContext> nodes = emitter.getMethods();
          ArrayList filtered = new ArrayList<>();
          for (ExecutionContext node : nodes) {
              if (node.state == 1) {
                  filtered.add(node);
              }
          }

          if (filtered.size() == 1) {
              ExecutionContext single = (ExecutionContext) filtered.get(0);
              Expression signature = single.expression;
              // The method must have no visible parameters (hidden arguments subtracted) and must
              // not be PRIMARY, and it must have class access or be SECONDARY.
              if (signature.arguments.size() - signature.hidden.size() <= 0
                      && !single.flags.contains(StyleFlag.PRIMARY)
                      && (single.hasClassAccess() || single.flags.contains(StyleFlag.SECONDARY))) {
                  List<FlowNode> children = ByteReader.blockStatements(single.getFlow());
                  boolean onlyText = false;
                  // A null statement list leaves onlyText false, so nothing is marked; an empty
                  // list marks it.
                  if (children != null) {
                      onlyText = true;
                      for (FlowNode child : children) {
                          if (!(child.payload instanceof TextNode)) {
                              onlyText = false;
                              break;
                          }
                      }
                  }

                  if (onlyText) {
                      RecordRegistry table = single.attributes;
                      // Six attribute names; if the method carries any one of them, its state is
                      // left as it was.
                      String[] keys = {decode(0, 25, 6011), decode(25, 52, 8998), decode(52, 81, 2717), decode(81, 112, 4722), decode(112, 146, 7661), decode(146, 182, 6234)};
                      // Throws if the method has no attribute registry, before any key is checked.
                      Objects.requireNonNull(table);
                      boolean found = false;

                      for (int k = 0; k < 6; k++) {
                          if (table.recordsByName.containsKey(keys[k])) {
                              found = true;
                              break;
                          }
                      }

                      if (!found) {
                          single.state = 4;
                      }
                  }
              }
          }
      }

      // The usage object is cast to NameAssigner; its sortedNodes are split into types whose
      // qualifier contains the owner and all the others.
      Context2 names = updater.getUsage();
      ClassType owner = emitter.getSelfNode();
      if (owner != null) {
          Collection sorted = ((NameAssigner) names).sortedNodes;
          ArrayList classes = new ArrayList<>();
          ArrayList others = new ArrayList<>();
          for (Object item : sorted) {
              if (((ClassType) item).qualifier.contains(owner)) {
                  classes.add(item);
                  continue;
              }
              others.add(item);
          }

          // Types qualified by the owner are keyed by their qualifier text followed by their
          // simple name.
          HashMap insideMap = new HashMap<>();
          for (ClassType type : (ArrayList<ClassType>) classes) {
              StringBuilder builder = new StringBuilder();
              type.qualifier.appendTo(builder);
              insideMap.put(builder.append(type.simpleName).toString(), type);
          }

          HashMap resultMap = new HashMap<>();
          for (ClassType type : (ArrayList<ClassType>) others) {
              // An outside type is recorded only when both its qualified name and its simple name
              // match keys in insideMap; a match on just one leaves it alone.
              ClassType byQualified = (ClassType) insideMap.get(type.qualifiedName);
              ClassType bySimple = (ClassType) insideMap.get(type.simpleName);
              if (byQualified != null && bySimple != null) {
                  resultMap.put(type, new NodeTriple(type, bySimple, byQualified));
              }
          }

          // The SkipRewriter is built only when at least one collision was found, and it walks
          // only reachable flows.
          if (!resultMap.isEmpty()) {
              SkipRewriter rewriter = new SkipRewriter(owner, updater, resultMap, null);
              FlowWalker walker = new FlowWalker(rewriter);
              for (ExecutionContext node : emitter.methods) {
                  if (node.isReachable()) {
                      walker.visitWith(node.getFlow());
                  }
              }
          }
      }

      // Label assignment always runs, after any rewriting, with one walker shared by every
      // reachable method.
      FlowWalker walker = new FlowWalker(new LabelAssigner(emitter, updater));
      for (ExecutionContext node : emitter.methods) {
          if (node.isReachable()) {
              walker.visitWith(node.getFlow());
          }
      }
  }


  public ItemActionHandler(ClassInfo emitter, Config host, Linker styles) {
      super();
      this.host = host;
      this.styles = styles;
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
      char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
          buf[i] = (char)(encodedStrings[start + i] ^ key);
      }
      return new String(buf);
  }
}
