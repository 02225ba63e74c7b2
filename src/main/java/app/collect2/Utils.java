/*
 * Holds static helpers for graph rewriting, record reading and name handling: two passes that
 * shorten paths of GraphNodes by binding Key or Event members to constants, a sequential record
 * reader, qualified-name splitting and relative naming, Java string escaping, primitive-to-wrapper
 * mapping, and small list and integer helpers. Most fixed texts, from error messages to
 * separators, come from decodeChars slicing one shared table, so each call's start and end must
 * stay aligned with that table. The graph passes change nodes in place; simplifyGraph reports a
 * change by returning a reconnected list, simplifyChains by marking nodes finished.
 */
package app.collect2;

import analysis.Checks;
import analysis.Pair;
import analysis.VarCollector;
import app.io.ByteReader;
import app.io.ByteCursor;
import app.codec8.IntRange;
import app.coverage.Coverable;
import app.coverage.Coverage;
import app.element.Element;
import app.expr.ConstantNode;
import app.expr.RefNode;
import app.expr3.BaseNode;
import app.expr3.BinaryTerm;
import app.expr3.ChainNode;
import app.expr3.ColumnNode;
import app.expr3.EmptyNode;
import app.expr3.FilterNode;
import app.expr3.LeafNode;
import app.expr3.ListTerm;
import app.expr3.RootNode;
import app.expr3.SelectionNode;
import app.expr3.ValueNode2;
import app.functional.Function2;
import app.layout.ExecutionContext;
import app.model.MemberType;
import app.model.ClassNode;
import app.output.Strategy;
import app.records.Emitter;
import app.records.LabelRecord;
import app.records.RecordRegistry;
import app.records.TextRecord;
import app.reflect.Reified;
import app.rewrite.NodeRewriter;
import app.stream.ClassMeta;
import app.event.Event;
import app.binding.Key;
import app.text.StringUtils;
import app.tree7.GraphNode;
import app.typemodel.ClassType;
import app.typemodel.Scope;
import app.typemodel.Type;
import rewrite.GraphRewriter2;
import rewrite.NodeListUtils;
import util.collect.FlowTransforms;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * IterableUtils extends this class but declares its own private table and decoder, which hide
 * these, so the two classes never read each other's encoded text.
 */
public class Utils {

  /**
   * XOR-encoded string constants, read through decodeChars.
   */
  private static short[] encodedChars = {
      6962, 6933, 6926, 6932, 6921, 6925, 6917, 6966, 6921, 6931, 6921, 6914, 6924, 6917, 6945,
      6926, 6926, 6927, 6932, 6913, 6932, 6921, 6927, 6926, 6931, 2820, 2851, 2872, 2850, 2879,
      2875, 2867, 2847, 2872, 2848, 2879, 2853, 2879, 2868, 2874, 2867, 2839, 2872, 2872, 2873,
      2850, 2871, 2850, 2879, 2873, 2872, 2853, 6357, 4499, 4529, 4542, 4542, 4543, 4516, 4592,
      4531, 4543, 4533, 4514, 4531, 4533, 4592, 4518, 4529, 4540, 4517, 4533, 4592, 4516, 4543,
      4592, 4529, 4542, 4592, 4533, 4541, 4512, 4516, 4521, 4592, 4514, 4529, 4542, 4535, 4533,
      4586, 4592, 4541, 4529, 4520, 4537, 4541, 4517, 4541, 4592, 5051, 5106, 5096, 5051, 5111,
      5118, 5096, 5096, 5051, 5103, 5107, 5114, 5109, 5051, 5110, 5106, 5109, 5106, 5110, 5102,
      5110, 5051, 2431, 1006, 988, 6347, 6371, 7607, 7561, 1868, 1868, 8855, 8937, 8827, 8789,
      1419, 1457, 1812, 8638, 8686, 8690, 8691, 8681, 8638, 8688, 8699, 8684, 8699, 8661, 8696,
      8688, 8703, 8697, 8686, 8654, 8675, 8682, 8703, 1503, 1476, 1475, 1502, 1496, 411, 401,
      402, 412, 393, 104, 101, 101, 102, 111, 107, 100,
      872, 881, 887, 890,
      7478, 7477, 7476, 7485,
      159, 148, 157, 142,
      9007, 9012, 9017, 9000,
      2338, 2341, 2367,
      4406, 4413, 4391, 4400, 4414, 4407,
      7493, 7491,
      3670, 3688, 3707, 3707,
      8253, 8268, 8281, 8282, 8280, 8264, 8262, 8251,
      8347,
      1055, 1044, 1027, 1044,
      1115,
      1024, 1025, 1052, 1049,
      1115,
      1078, 1050, 1049, 1049, 1040, 1046, 1025, 1052, 1050, 1051, 1030,
      1115,
      1030, 1052, 1051, 1042, 1049,
      1040, 1025, 1050, 1051, 1081, 1052, 1030, 1025,
      1117,
      1040, 1049, 1040, 1048, 1040, 1051, 1025,
      1116,
      4554, 4589, 4583, 4582, 4603, 4515, 4588, 4597, 4582, 4593, 4581, 4591, 4588, 4596, 4515,
      4587, 4578, 4592, 4515, 4587, 4578, 4595, 4595, 4582, 4589, 4582, 4583, 4525,
      2665
  };


  public static List<Element> resolveSources(RecordRegistry records) {
    // Each lookup is cast to a specific record type, so a record of another type under the same
    // name throws ClassCastException; a missing record passes null in its place to concatLists.
    app.records.LabelState textRecord = (TextRecord) records.findByName(decodeChars(0, 25, 7008));
    app.records.LabelState labelRecord = (LabelRecord) records.findByName(decodeChars(25, 52, 2902));
    return FlowTransforms.concatLists(
        textRecord == null ? null : textRecord.entries,
        labelRecord == null ? null : labelRecord.entries);
  }

  /**
   * For each BinaryTerm node, walks on through single-predecessor nodes. On the way it binds Key
   * or Event members to constants and follows chains whose condition resolves. If the walk reaches
   * a leaf, or reconnects past one undecided chain, the node's content or inputs are rewritten.
   */
  public static List<GraphNode> simplifyGraph(ExecutionContext ctx, List<GraphNode> nodes) {

    // Set when any walk rewrites; it decides whether the list is filtered to connected nodes at
    // the end.
    boolean modified = false;

    Set launches = GraphRewriter2.collectKeys(nodes);

    for (GraphNode node : nodes) {
      // Only BinaryTerm nodes start a walk, and a node carrying any label from the collected key
      // set is left untouched.
      if (!(node.content instanceof BinaryTerm) || Checks.containsLabel(launches, node.labels)) continue;

      // Bindings and visited nodes are fresh for each start node, so constants bound on one walk
      // never affect another.
      HashMap<MemberType, ConstantNode> membership = new HashMap<>();
      HashSet<GraphNode> visited = new HashSet<>();

      GraphNode current = node;
      boolean hasRefinedNode = false;
      // len counts BinaryTerm bindings made on the walk; afterHead saves len at the moment the
      // first undecided chain is remembered, so the bridge below can tell whether any binding
      // happened after that chain.
      int afterHead = 0;
      int len = 0;
      boolean success = false;

      authorized:
      while (true) {
        // A node reached from several predecessors ends the walk, so a rewrite never reaches
        // through a node others depend on.
        if (current.predecessors.size() == 1) {
          // Reaching a node twice means the walk looped, and it ends with no rewrite, skipping the
          // refinement step.
          if (!visited.add(current)) {
            break;
          }

          // Tags are compared by exact class, so a subclass of any of these node kinds falls
          // through to the refinement step.
          Class<?> tag = current.content.getClass();
          List<GraphNode> parents = current.successors;
          int size = parents.size();
          // Pass-through nodes are followed only when they have exactly one successor; with more,
          // the walk falls to refinement.
          if (tag == RootNode.class) {
            if (size == 1) {
              current = parents.get(0);
              continue;
            }
          } else if (tag == ColumnNode.class || tag == ValueNode2.class || tag == ListTerm.class) {
            if (size == 1) {
              current = parents.get(0);
              continue;
            }
          } else if (tag == BinaryTerm.class) {
            BinaryTerm asEqual = (BinaryTerm) current.content;
            MemberType key = asEqual.key;
            // A Key or Event term whose value resolves to a constant under the bindings so far
            // adds its own binding and moves to its first successor; any other term falls to
            // refinement.
            if (key instanceof Key || key instanceof Event) {
              ConstantNode resolved = asEqual.value.lookupInstance(membership);
              if (resolved != null) {
                membership.put(key, resolved);
                current = parents.get(0);
                len++;
                continue;
              }
            }
          } else if (tag == ChainNode.class) {
            ConstantNode chainFilter = ((ChainNode) current.content).chain.lookupInstance(membership);
            // A resolved condition picks successor 1 for true and 0 for false; if no constant is
            // found or asBoolean gives null, the chain counts as undecided.
            Boolean filterValue = chainFilter == null ? null : chainFilter.value.asBoolean();
            if (filterValue != null) {
              current = parents.get(filterValue ? 1 : 0);
              continue;
            }

            // Only one undecided chain can be bridged per walk; a second one falls through to
            // refinement with the first still remembered.
            if (!hasRefinedNode) {
              // Remember the first undecided chain and follow its second input
              GraphNode next = parents.get(1);
              hasRefinedNode = true;
              afterHead = len;
              // From here on node names this chain, so insertNode and the bridge below rewrite the
              // chain rather than the BinaryTerm the walk started from.
              node = current;
              current = next;
              continue;
            }
          }
        }

        // Try refinement
        Coverable content = current.content;
        Class<?> tag = content.getClass();
        // A leaf ends the walk: insertNode either turns a remembered chain into a FilterNode over
        // the new leaf or gives node the leaf as content, then cuts one successor.
        if (content instanceof LeafNode) {
          if (tag == EmptyNode.class) {
            // A fresh leaf carrying the reached leaf's coverage is built because insertNode sets
            // the owner of whatever leaf it receives, which would otherwise re-own the reached
            // one.
            LeafNode replacement = new EmptyNode(content.getOwnCoverage());
            insertNode(node, hasRefinedNode, replacement);
            success = true;
            break authorized;
          } else if (tag == SelectionNode.class) {
            SelectionNode selection = (SelectionNode) current.content;
            VarCollector collector = new VarCollector(0);
            selection.expression.setEnclosing(collector);
            // The selection's members are collected first; if any of them was bound on this walk,
            // the selection is left alone and the walk ends without a rewrite.
            if (!Checks.containsLabel(membership.keySet(), collector.members)) {
              app.model.ClassType type = selection.expression;
              app.model.ClassType specialized = type.lookupInstance(membership);
              // When no specialized form is found, the original expression is kept in the new
              // SelectionNode.
              if (specialized != null) {
                type = specialized;
              }
              LeafNode replacement = new SelectionNode(content.getOwnCoverage(), type, selection.projection);
              insertNode(node, hasRefinedNode, replacement);
              success = true;
              break authorized;
            }
          }
        } else if (hasRefinedNode) {
          GraphNode secondParent = node.successors.get(1);
          // Connect the reached node directly to the remembered chain in place of its second input
          if (current != secondParent) {
            // Requires at least one binding before the chain and none after it. Example: two
            // bindings, chain remembered with afterHead 2, then two pass-through nodes leave len
            // at 2, so the link is made; a BinaryTerm after the chain raising len to 3 blocks it.
            if (len == afterHead && len != 0) {
              node.swapSuccessor(secondParent, current);
              secondParent.unlinkPredecessor(node);
              current.addPredecessor(node);
              success = true;
              break authorized;
            }
          }
        }
        // Any case not handled above ends this walk without a rewrite.
        break;
      }

      modified |= success;
    }

    if (modified) {
      // Filtering happens only after some rewrite; with no change the same list instance is
      // returned.
      return NodeListUtils.selectConnected(nodes, true);
    }
    return nodes;
  }

  /**
   * Reads count entries through one cursor starting at 0, adds each to cache and moves past its
   * length. A count of zero or less returns the cursor's initial position.
   */
  public static <X extends app.records.BaseNode> long readRecords(ByteReader byteReader, int count, List<X> cache, Function2<ByteCursor, X> mapPut) {
    // One cursor serves every entry, and skip adds each entry's reported length after mapPut
    // returns, so if mapPut also moves the cursor the two movements add up.
    ByteCursor recordContent = byteReader.cursorAt(0L);
    for (int i = 0; i < count; i++) {
      X entry = mapPut.apply(recordContent);
      cache.add(entry);
      recordContent.skip(entry.getLength());
    }
    // Example: three entries of lengths 4, 6 and 2, with mapPut not moving the cursor, give 12.
    return recordContent.getPosition();
  }


  /**
   * Produces shape's name as seen from name: when the textual prefix test and the scope walk agree
   * it joins simple names along the qualifier chain, otherwise it cuts name's prefix off the
   * renamed full name.
   */
  public static String relativeName(Strategy strategy, ClassType shape, ClassType name, boolean sabotaged) {
    ClassType node = shape;
    boolean reused = false;

    LinkedList<ClassType> labels = new LinkedList<>();
    // Textual nesting test: name's qualified name must be a prefix followed by '$' or '.'.
    // Example: name a.B and shape a.B$C leave "$C", so reused is true; shape a.BC leaves "C" and
    // reused stays false.
    if (shape.qualifiedName.startsWith(name.qualifiedName)) {
      String ownName = shape.qualifiedName.substring(name.qualifiedName.length());
      if (!ownName.isEmpty()) {
        char controlChar = ownName.charAt(0);

        reused = controlChar == '$' || controlChar == '.';
      }
    }

    // The first node is always recorded; each enclosing node is recorded only when its own
    // qualifier is unresolved, and addFirst keeps the outermost first.
    boolean first = true;
    do {
      Scope scope = node.qualifier;
      if (!scope.isResolved() || first) {
        labels.addFirst(node);
      }
      // The walk stops at an open scope, or when the parent is name itself, which also marks
      // reused.
      if (!scope.isClosed()) break;
      node = scope.getParent();
      if (node.equals(name)) {
        reused = true;
        break;
      }
      first = false;
    }
    while (true);

    // The joined form is used when both checks find name or neither does; any disagreement takes
    // the renamed-string path.
    if (reused == node.equals(name)) {
      StringBuilder builder = new StringBuilder();
      boolean needsSeparator = false;
      // The flag prefixes the result with name's own simple name, so the output reads from name
      // downward.
      if (sabotaged) {
        builder.append(strategy != null ? strategy.escape(name.simpleName) : name.simpleName);
        needsSeparator = true;
      }
      for (ClassType entry : labels) {
        if (needsSeparator) {
          // The separator goes only between parts, never before the first.
          builder.append(decodeChars(137, 138, 1850));
        }
        builder.append(strategy != null ? strategy.escape(entry.simpleName) : entry.simpleName);
        needsSeparator = true;
      }
      return builder.toString();
    } else {
      String result = shape.renameSimpleName(strategy);
      String nameStr = name.renameSimpleName(strategy);
      if (result.equals(nameStr)) {
        // Equal renamed names keep the part after the last '.', provided that dot is neither first
        // nor last; for example "a.B" gives "B".
        int i = result.lastIndexOf('.');
        if (i >= 1 && i < result.length() - 1) {
          result = result.substring(i + 1);
          return result;
        }
      }

      // A renamed name at least as long as result minus one leaves nothing to cut. Example: result
      // "a.B.C" and name "a.B" (3 is less than 4) cut from index 4 and give "C".
      if (nameStr.length() >= result.length() - 1) {
        return result;
      }
      return result.substring(name.qualifiedName.length() + 1);
    }
  }

  public static Pair<String, String> splitQualifiedName(String str) {
    // '/' and '.' count alike and the split is at the last one, so "java/util.Map" gives
    // ("java.util", "Map") with a dotted prefix; with no separator the prefix is empty.
    String transformed = str.replace('/', '.');
    int index = transformed.lastIndexOf('.');
    if (index == -1) {
      return new Pair<String, String>("", str);
    }
    String prefix = transformed.substring(0, index);
    String suffix = transformed.substring(index + 1);
    return new Pair<String, String>(prefix, suffix);
  }

  /**
   * For each unlabelled BinaryTerm with one successor that binds a Key or Event, walks forward
   * through pass-through nodes, resolvable terms and decided chains; reaching an EmptyNode or a
   * SelectionNode that can be specialized makes the start node take a new leaf as its content and
   * drop its only successor.
   */
  public static void simplifyChains(ExecutionContext ctx, List<GraphNode> graphNodes) {
    ArrayList<GraphNode> candidates = new ArrayList<>();
    for (GraphNode node : graphNodes) {
      // Candidates are gathered before any rewrite, so content swapped in during this pass does
      // not change which nodes are tried.
      if (true == BinaryTerm.class.isInstance(node.content)) candidates.add(node);
    }

    Set launches = GraphRewriter2.collectKeys(graphNodes);
    boolean modified = false;

    for (GraphNode node : candidates) {
      if (Checks.containsLabel(launches, node.labels)) continue;

      ClassNode content = node.content;
      if (node.successors.size() != 1) continue;

      BinaryTerm asEqual = (BinaryTerm) content;
      MemberType key = asEqual.key;
      app.model.ClassType value = asEqual.value;
      if (!(key instanceof Key || key instanceof Event)) continue;

      HashMap<MemberType, ConstantNode> membership = new HashMap<MemberType, ConstantNode>();
      // A constant value seeds the bindings; otherwise bindings start empty and only a direct
      // reference to key can be substituted.
      boolean hasConstantInstance = value instanceof ConstantNode;
      if (hasConstantInstance) {
        membership.put(key, (ConstantNode) value);
      }

      GraphNode successor = node.successors.get(0);
      GraphNode current = successor;

      HashSet<GraphNode> visited = new HashSet<GraphNode>();
      boolean success = false;
      while (true) {
        // A tag matching no branch below leaves current unchanged, so the next pass finds it
        // already visited and the walk stops without success.
        if (!visited.add(current)) {
          success = false;
          break;
        }

        Class<?> tag = current.content.getClass();
        List<GraphNode> parents = current.successors;
        int size = parents.size();
        if (tag == RootNode.class) {
          if (size != 1) break;
          current = parents.get(0);
          continue;
        } else if (tag == EmptyNode.class) {
          // An EmptyNode counts only when the start value was a constant.
          if (true != hasConstantInstance) break;
          // The start node itself becomes the empty leaf and loses its successor; nodes along the
          // walked path are not changed.
          EmptyNode empty = new EmptyNode(Coverage.ABSENT);
          empty.owner = node;
          node.content = empty;
          successor.unlinkPredecessor(node);
          node.removeSuccessor(successor);
          success = true;
          break;
        } else if (tag == SelectionNode.class) {
          SelectionNode selection = (SelectionNode) current.content;
          BaseNode replacement;
          if (hasConstantInstance) {
            // The selection's expression is resolved under every binding made so far; if that
            // fails, the graph is left as it is.
            ConstantNode resolved = selection.expression.lookupInstance(membership);
            if (resolved == null) break;
            replacement = new SelectionNode(Coverage.ABSENT, resolved, selection.projection);
          } else {
            app.model.ClassType unbound = selection.expression;
            // Only an expression that is a reference to key itself is rewritten, with the bound
            // value expression substituted for it.
            if (!(unbound instanceof RefNode)) break;
            RefNode refNode = (RefNode) unbound;
            if (!refNode.ref.equals(key)) break;
            replacement = new SelectionNode(Coverage.ABSENT, value, selection.projection);
          }

          replacement.owner = node;
          node.content = replacement;
          successor.unlinkPredecessor(node);
          node.removeSuccessor(successor);
          success = true;
          break;
        } else if (tag == ColumnNode.class || tag == ValueNode2.class) {
          if (size != 1) break;
          current = parents.get(0);
          continue;
        } else if (tag == BinaryTerm.class) {
          BinaryTerm asEqual2 = (BinaryTerm) current.content;
          MemberType key2 = asEqual2.key;
          if (!(key2 instanceof Key || key2 instanceof Event)) break;
          ConstantNode resolved = asEqual2.value.lookupInstance(membership);
          if (resolved == null) break;
          membership.put(key2, resolved);
          current = parents.get(0);
          continue;
        } else if (tag == ChainNode.class) {
          ConstantNode filter = ((ChainNode) current.content).chain.lookupInstance(membership);
          Boolean filterVar = filter == null ? null : filter.value.asBoolean();
          if (filterVar == null) break;
          // As in simplifyGraph, true selects the second successor and false the first.
          current = parents.get(filterVar ? 1 : 0);
          continue;
        }
      }

      modified |= success;
    }

    if (modified) {
      // The change is signalled by marking every node finished; the list itself keeps the same
      // nodes.
      graphNodes.forEach(n -> n.finished = true);
    }
  }

  /**
   * With the flag set, node must hold a ChainNode with at least two successors: its content
   * becomes a FilterNode over the chain's context, condition and leaf, and the second successor is
   * cut. Otherwise leaf replaces node's content and the first successor is cut. Both sides of the
   * cut link are removed.
   */
  public static void insertNode(GraphNode node, boolean sabotaged, LeafNode leaf) {
    GraphNode second;
    if (sabotaged) {
      second = node.successors.get(1);
      ChainNode spec = (ChainNode) node.content;
      BaseNode combined = new FilterNode(spec.context, spec.chain, leaf);
      node.content = combined;
      combined.owner = node;
      node.removeSuccessor(second);
      second.unlinkPredecessor(node);
    } else {
      second = node.successors.get(0);
      leaf.owner = node;
      node.content = leaf;
      second.unlinkPredecessor(node);
      node.removeSuccessor(second);
    }
  }

  /**
   * Builds a range whose end argument is one below sum; Integer.MIN_VALUE would wrap around on sum
   * - 1, so it gives EMPTY. Example: openRange(2, 5) gives IntRange(2, 4).
   */
  public static final IntRange openRange(int string, int sum) {
    if (sum <= Integer.MIN_VALUE) return IntRange.EMPTY;
    return new IntRange(string, sum - 1);
  }

  public static String quote(String key, boolean shouldDeref) {
    StringBuilder result;
    // A single-character key with the flag set goes to a helper with a decoded delimiter on each
    // side; every other key is wrapped in double quotes, so "ab" becomes "\"ab\"".
    if (shouldDeref && key.length() == 1) {
      String quotes = decodeChars(52, 53, 6386);
      result = androidx.activity.result.e_2.a(quotes, key, quotes);
    } else {
      result = new StringBuilder().append('"').append(key).append('"');
    }

    return result.toString();
  }

  /**
   * With no pending throwable a close failure propagates; with one, the close failure is added to
   * it as suppressed and swallowed, so the pending failure stays primary.
   */
  public static final void closeSafely(Closeable str, Throwable sum) throws IOException {
    if (str != null) {
      if (sum == null) {
        str.close();
      } else {
        try {
          str.close();
        } catch (Throwable header) {
          sum.addSuppressed(header);
        }
      }
    }
  }

  /**
   * Clamps str into the range from var to string; a lower bound above the upper one throws with
   * both bounds in the message. Example: coerceIn(12, 0, 10) gives 10 and coerceIn(-3, 0, 10)
   * gives 0.
   */
  public static final int coerceIn(int str, int var, int string) {
    if (var > string) {
      throw new IllegalArgumentException(
          decodeChars(53, 100, 4560) + string + decodeChars(100, 122, 5019) + var + ".");
    }
    if (str < var) return var;
    if (str > string) {
      return string;
    }
    return str;
  }

  public static String slashesToDots(String raw) {
    // Every occurrence is replaced, so "a/b/C" becomes "a.b.C"; dotsToSlashes below does the
    // reverse.
    return raw.replace('/', '.');
  }

  public static String dotsToSlashes(String raw) {
    return raw.replace('.', '/');
  }

  /**
   * Decodes a slice of encodedChars by XOR-ing each element with the key.
   *
   * @param start The starting position of the string in encodedChars.
   * @param end   The ending position of the string in encodedChars.
   * @param key   The XOR key.
   * @return The decoded string.
   */
  private static String decodeChars(int start, int end, int key) {
    // end must not be below start and both must lie within the table; each char is the element XOR
    // key, kept to its low 16 bits.
    char[] chars = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      chars[i] = (char) (encodedChars[start + i] ^ key);
    }
    return new String(chars);
  }

  /**
   * Wraps str in a decoded quote and replaces backslash, double quote, newline, carriage return,
   * backspace, form feed and tab with two-character decoded sequences; every other character
   * passes through unchanged.
   */
  public static String escapeJava(String str) {
    char[] chars = str.toCharArray();
    String quote = decodeChars(122, 123, 2397);

    StringBuilder builder = androidx.activity.result.a_2.a(quote);
    for (char ch : chars) {
      String esc;
      switch (ch) {
        case '\\':
          esc = decodeChars(129, 131, 1808);
          break;
        case '"':
          esc = decodeChars(131, 133, 8907);
          break;
        case '\n':
          esc = decodeChars(123, 125, 946);
          break;
        case '\r':
          esc = decodeChars(133, 135, 8743);
          break;
        case '\b':
          esc = decodeChars(127, 129, 7659);
          break;
        case '\f':
          esc = decodeChars(135, 137, 1495);
          break;
        case '\t':
          esc = decodeChars(125, 127, 6295);
          break;
        default:
          // Characters that need no escape are appended as their own one-character string.
          esc = ch + "";
          break;
      }
      builder.append(esc);
    }
    String result = builder.append(quote).toString();
    return result;
  }

  /**
   * Non-primitive classes come back unchanged; a primitive's name is switched on by hash code and
   * confirmed with equals, so a different name sharing a hash is not mistaken for it. An unmatched
   * name returns the primitive class itself.
   */
  public static final <T> Class<T> primitiveToWrapper(ClassMeta<T> type) {
    NodeRewriter.checkNotNullMessage(type, decodeChars(138, 158, 8602));
    // The argument must also be Reified, or the cast throws ClassCastException.
    Class<T> result = ((Reified) type).javaClass();
    if (!result.isPrimitive()) return result;

    String prim = ((Class<?>) result).getName();
    switch (prim.hashCode()) {
      case -1325958191:
        if (prim.equals(decodeChars(194, 200, 4434))) {
          return (Class<T>) Double.class;
        }
        break;
      case 104431:
        if (prim.equals(decodeChars(191, 194, 2379))) {
          return (Class<T>) Integer.class;
        }
        break;
      case 3039496:
        if (prim.equals(decodeChars(187, 191, 9037))) {
          return (Class<T>) Byte.class;
        }
        break;
      case 3052374:
        if (prim.equals(decodeChars(183, 187, 252))) {
          return (Class<T>) Character.class;
        }
        break;
      case 3327612:
        if (prim.equals(decodeChars(179, 183, 7514))) {
          return (Class<T>) Long.class;
        }
        break;
      case 3625364:
        if (prim.equals(decodeChars(175, 179, 798))) {
          return (Class<T>) Void.class;
        }
        break;
      case 64711720:
        if (prim.equals(decodeChars(168, 175, 10))) {
          return (Class<T>) Boolean.class;
        }
        break;
      case 97526364:
        if (prim.equals(decodeChars(163, 168, 509))) {
          return (Class<T>) Float.class;
        }
        break;
      case 109413500:
        if (prim.equals(decodeChars(158, 163, 1452))) {
          return (Class<T>) Short.class;
        }
        break;
    }
    return result;
  }

  public static Pair<String, String> splitFqName(Type value) {
    String name = value.getQualifiedName();
    return splitQualifiedName(name);
  }

  public static String normalizeName(Type type) {
    String resolved = type.getQualifiedName();
    // The first replacement is literal, the second treats its decoded pattern as a regular
    // expression, and the result is then passed with the replacement text to stripSuffix.
    resolved = resolved.replace(decodeChars(200, 202, 7454), decodeChars(202, 206, 3593));
    String sep = decodeChars(206, 214, 8294);
    String replacement = decodeChars(214, 215, 8388);
    return StringUtils.stripSuffix(
        resolved.replaceAll(sep, replacement),
        replacement);
  }

  public static final <T> List<T> singletonListOf(T element) {
    // Collections.singletonList always returns a one-element immutable list, which may hold a null
    // element; the check that follows applies to the list, not to the element.
    List<T> result = Collections.singletonList(element);
    NodeRewriter.checkNotNullParam(result, decodeChars(215, 259, 1141));
    return result;
  }

  public static final <T> List<T> listOfVarargs(T... elements) {
    // An empty argument array returns the shared EmptyList instance.
    return elements.length > 0 ? LabelState.of(elements) : (List<T>) EmptyList.INSTANCE;
  }

  /**
   * Turns an expected element count into a capacity at a 0.75 load factor.
   * Negative counts are returned unchanged.
   *
   * @param string Desired number of elements.
   * @return Capacity value.
   */
  public static final int calculateCapacity(int string) {
    if (string >= 0) {
      // Counts 0 to 2 get one extra slot, so 2 gives 3.
      if (string < 3) {
        return string + 1;
      }
      if (string < 1 << 30) {
        // Example: 12 gives 12 / 0.75 + 1 = 17; counts of 2^30 and above return Integer.MAX_VALUE.
        return (int) ((float) string / 0.75f + 1.0f);
      }
      return Integer.MAX_VALUE;
    } else {
      return string;
    }
  }

  public static final int floorModulo(int x, int y) {
    // Java's % keeps the dividend's sign, so for a positive y adding y to a negative remainder
    // gives a result from 0 to y - 1. Example: -7 % 3 is -1, plus 3 gives 2. A y of zero throws
    // ArithmeticException.
    int r = x % y;
    return r < 0 ? r + y : r;
  }

  public static final <T> List<T> toSafeList(List<? extends T> values) {
    List<T> result = (List<T>) values;

    int size = values.size();
    // Size 0 maps to the shared EmptyList and size 1 to a new singleton list holding the element;
    // larger lists come back as the same instance, uncopied.
    switch (size) {
      case 0:
        result = (List<T>) EmptyList.INSTANCE;
        break;
      case 1:
        result = singletonListOf(values.get(0));
        break;

      default:
        return result;
    }
    return result;
  }

  public static final void throwArithmetic() {
    // Always throws, so this method never returns normally.
    throw new ArithmeticException(decodeChars(259, 287, 4483));
  }

  public static String stripQuotes(String header) {
    String accepted = decodeChars(287, 288, 2635);
    // Strips one delimiter from each end only when both ends carry it; a header of just two
    // delimiters gives the empty string.
    return header.startsWith(accepted) && header.endsWith(accepted) ?
        header.substring(1, header.length() - 1) : header;
  }
}
