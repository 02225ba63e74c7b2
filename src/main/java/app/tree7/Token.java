/*
 * Holds the instruction graph of one method and the passes that run over it. validate walks the
 * graph from the first token with a worklist and gives every reached token its entry stack and the
 * entries it consumes and produces. needsRetry tells whether that walk has to be repeated. finish
 * then counts how often each entry is used and splits the local slots into variables through
 * splitSlots. The build methods turn a token and its consumed entries into a statement, so they
 * and finish read what validate left in stackIn, consumed and produced.
 */
package app.tree7;

import analysis.PrioritizedItem;
import androidx.appcompat.widget.y_2;
import app.config.Directive;
import app.coverage.Coverage;
import app.collect.IntBox;
import app.config.DirectiveSet;
import app.expr.ColumnSpec;
import app.expr.ArgListExpr;
import app.expr.ExternalType;
import app.expr.ListNode2;
import app.expr3.BinaryTerm;
import app.expr3.ExpressionNode;
import app.graph4.IntRange;
import app.layout.ClassInfo;
import app.model.ClassNode;
import app.model.ClassType;
import app.serial.MemberRef;
import app.typemodel.Expression;
import app.typeref.TypeRef;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import renaming.Config;
import app.layout.ExecutionContext;
import app.model.MemberType;
import app.opcode.TokenType;
import app.serial.Operand;
import app.serial.Table;
import core.history.HistoryChain;
import core.history.SlotRef;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * An instruction in the method's flow graph: its kind, operand bytes and pool operands, its
 * position, its predecessors and successors, the try blocks it lies in (labels), and, once the
 * stack is worked out (validate), the stack entries it consumes and produces. HEAD and TAIL
 * tokens stand for the start of a try block and the entry of its handler.
 */
public class Token {
  public static final Logger LOG = Logger.getLogger(Token.class.getName());

  /**
   * Not final; readsLocal, storesLocal and objectArg match on its name, so they follow any change
   * to it.
   */
  public TokenType opcode;
  public final byte[] bytes;
  public Link instruction;
  public final Table context;
  public final Operand[] operands;
  /** The instruction's byte address (-1 for the analysis's own tokens). */
  public final int index;
  public final Coverage coverage;
  /** The try blocks the instruction lies in. */
  public final List<PrioritizedItem> labels = new ArrayList<>();
  /**
   * The two sides of an edge are kept apart: unlink and redirectTo each edit only one of these
   * lists.
   */
  public final List<Token> predecessors = new ArrayList<>();
  public final List<Token> successors = new ArrayList<>();
  /** The successors, as the translator's worklist walks them. */
  public final List<Token> children = this.successors;
  /** For a HEAD token: the try ranges it starts. */
  public final List<Object> sources = new ArrayList<>();
  /** The same list, read by the translator. */
  public final List<Object> dependencies = this.sources;
  /** For a TAIL token: the handler edges (caught types) it stands for. */
  public final List<Object> origins = new ArrayList<>();
  /** The same list, read by the translator. */
  public final List<Object> edges = this.origins;
  /** Set when the token loads a constant that a split range starts with. */
  public boolean wrapped;
  /** The stack before the instruction runs (null until reached). */
  public HistoryChain stackIn;
  /** The stack entries the instruction consumes, top first. */
  public final List<SlotRef> consumed = new ArrayList<>();
  /** The stack entries the instruction produces, top first. */
  public final List<SlotRef> produced = new ArrayList<>();

  public Token(TokenType kind, byte[] bytes, Link instruction, Table context, Operand[] operands, int index, Coverage coverage) {
    this.opcode = kind;
    this.bytes = bytes;
    this.instruction = instruction;
    this.context = context;
    this.operands = operands;
    this.index = index;
    this.coverage = coverage;
  }

  /** The value of the i-th consumed stack entry (0 is the top). */
  public ColumnSpec columnAt(int i) {
    // Reads consumed, so it only works after validate has reached this token; it pairs the entry's
    // handle with this token's coverage.
    return new ColumnSpec(this.coverage, this.consumed.get(i).slot.handle);
  }

  /** The label of the i-th produced stack entry (0 is the top). */
  public MemberType memberAt(int i) {
    return this.produced.get(i).slot.handle;
  }

  /** The signed 16-bit operand at byte i of the operands. */
  public int intAt(int i) {
    // Big-endian: the two bytes form one 16-bit value and the short cast sign-extends it, so 0xFF
    // 0xFE gives -2 and 0x00 0x10 gives 16.
    return (short) (((this.bytes[i] & 0xff) << 8) | (this.bytes[i + 1] & 0xff));
  }

  /** The unsigned 8-bit operand at byte i (a local slot). */
  public int indexAt(int i) {
    // The mask undoes Java's signed byte, so 0xFF gives 255 rather than -1.
    return this.bytes[i] & 0xff;
  }

  /** Drops a predecessor. */
  public void unlink(Token predecessor) {
    // List.remove(Object) drops only the first match, by identity since Token keeps Object's
    // equals; the predecessor's successors list is left as it is.
    this.predecessors.remove(predecessor);
  }

  /** Makes this token's jumps to old go to replacement instead. */
  public void redirectTo(Token old, Token replacement) {
    // Replaces every occurrence by identity, so a token that lists old twice is redirected on both
    // edges; the predecessor lists of old and replacement are not touched here.
    for (int i = 0; i < this.successors.size(); i++) {
      if (this.successors.get(i) == old) {
        this.successors.set(i, replacement);
      }
    }
  }

  /** The token index of a code offset; the end of the code maps past the last token. */
  public static int endOffsetOf(TreeMap<Integer, Integer> offsetToIndex, int nodeCount, long length, int offset) {
    // An offset at or past the code length maps to nodeCount, one past the last token index.
    if (offset >= length) {
      return nodeCount;
    }
    Integer index = offsetToIndex.get(offset);
    if (index == null) {
      // An offset that starts no instruction falls to the next one that does: with {0→0, 3→1,
      // 5→2}, offset 4 gives 2. This relies on some key lying at or above the offset.
      index = offsetToIndex.ceilingEntry(offset).getValue();
    }
    return index;
  }

  /**
   * Works out the stack from the entry: each token's stack effect is applied to the stack it is
   * reached with, and the result is handed to its successors; where two paths meet, their entries
   * are merged. Returns the first problem found (entries of different kinds merged, or stacks of
   * different depths meeting), or null.
   */
  public static Directive validate(List<?> nodes, ExecutionContext method) {
    Set<Directive> problems = new LinkedHashSet<>();
    // Clears any earlier walk, so a rerun starts fresh and tokens that are no longer reached keep
    // a null stackIn.
    for (Object node : nodes) {
      Token token = (Token) node;
      token.stackIn = null;
      token.consumed.clear();
      token.produced.clear();
    }
    // The list must not be empty; its first token is the method entry, which starts with an empty
    // stack.
    Token entry = (Token) nodes.get(0);
    entry.stackIn = new HistoryChain();
    ArrayDeque<Token> work = new ArrayDeque<>();
    work.add(entry);
    Set<Token> done = new HashSet<>();
    while (!work.isEmpty()) {
      Token token = work.poll();
      // Each token's effect is applied once, with the first stack that reached it; later arrivals
      // are only compared and merged below, never pushed further.
      if (!done.add(token)) {
        continue;
      }
      y_2 effect = token.opcode.stackEffect(token.bytes, token.operands, token.stackIn, method);
      // pushTypes fills this token's consumed and produced lists and returns the stack that its
      // successors see.
      HistoryChain out = token.stackIn.pushTypes(effect, token.consumed, token.produced, token);
      for (Token next : token.successors) {
        // A handler entry (TAIL) does not inherit the stack of the token before it; it starts
        // empty.
        HistoryChain in = next.opcode == TokenType.TAIL ? handlerStack(next) : out;
        if (next.stackIn == null) {
          next.stackIn = in;
          work.add(next);
        } else if (next.stackIn.length != in.length) {
          // A depth mismatch is recorded as strict, and those stacks are not merged.
          problems.add(Directive.strict);
        } else {
          HistoryChain a = next.stackIn;
          HistoryChain b = in;
          // Walks both chains from the top down in step and merges each pair of entries whose
          // slots differ; mergeInto may record a problem of its own.
          for (long i = 0; i < a.length; i++) {
            if (a.node.slot != b.node.slot) {
              a.node.mergeInto(b.node, problems);
            }
            a = a.parent;
            b = b.parent;
          }
        }
      }
    }
    // The LinkedHashSet keeps insertion order, so the problem returned is the first one the walk
    // found.
    return problems.isEmpty() ? null : problems.iterator().next();
  }

  /** A handler starts with an empty stack. */
  private static HistoryChain handlerStack(Token tail) {
    // Returns a new empty chain on every call, so handlers never share one.
    return new HistoryChain();
  }

  /** A try entry or handler entry token added for a range, keyed by the token it leads to. */
  public static class Candidate {
    public final Token token;
    public final resolver.DependencyNode node;
    /** True when the token it leads to lies in the range. */
    public final boolean valid;

    public Candidate(Token token, resolver.DependencyNode node, boolean valid) {
      this.token = token;
      this.node = node;
      this.valid = valid;
    }
  }

  /**
   * Records that added (a HEAD or TAIL token of the range) leads to target, in the group of target's
   * candidates, and returns the token added must go to. When several ranges start at one token,
   * the head made later takes over the earlier head's predecessors, so the heads chain outermost
   * last.
   */
  @SuppressWarnings("unchecked")
  public static Token splitFrom(util.collect.LoadingMap candidates, Token target, resolver.DependencyNode range, Token added) {
    ((List<Candidate>) candidates.get(target)).add(new Candidate(added, range, target.labels.contains(range.scope)));
    // Always returns target itself; the only effect is the added candidate, whose valid flag says
    // whether target's labels already hold range.scope. The map must yield a list for every key,
    // since its result is cast to one.
    return target;
  }

  /** True when the stack walk has to run again: a token was left unreached though a predecessor was reached. */
  public static boolean needsRetry(List<?> nodes) {
    for (Object node : nodes) {
      Token token = (Token) node;
      // A token with a null stackIn only counts when a predecessor was reached: with A→B, where A
      // has a stack and B has none, the result is true. A token with no predecessors never forces
      // a retry.
      if (token.stackIn != null)
        continue;
      for (Token pred : token.predecessors)
        if (pred.stackIn != null)
          return true;
    }
    return false;
  }

  /**
   * Ends the token stage: each stack entry learns how many instructions consume it, a token
   * that something jumps to but the stack walk never reached is noted as undecoded code, and the
   * local slots are split into their variables (splitSlots).
   */
  public static void finish(ExecutionContext method, app.config.DirectiveSet directives, List<?> nodes, app.rules.Limits limits) {
    boolean unreached = false;
    for (Object node : nodes) {
      Token token = (Token) node;
      // Each consuming token adds one to the entry's slot weight, so an entry consumed by two
      // tokens ends with weight 2.
      for (SlotRef used : token.consumed)
        used.slot.weight++;
      // The entry token has no predecessors and so is never flagged; a flagged token is one that a
      // jump leads to but that the walk never gave a stack.
      if (token.stackIn == null && !token.predecessors.isEmpty())
        unreached = true;
    }
    // Recorded once, however many tokens were unreached.
    if (unreached)
      directives.directives.add(Directive.lenient);
    splitSlots(method, nodes);
  }

  /**
   * Gives each load, store and increment the version of the slot it names (ranges): the stores
   * whose values meet at one read are one variable, so a slot the code reuses for another value
   * becomes a variable of its own (varN_1, ...). A handler is reached with what any instruction of
   * its try blocks has seen. Version 0 is the value a parameter (or this) has on entry; in a slot
   * that holds none, it is the first variable stored.
   */
  static void splitSlots(ExecutionContext method, List<?> nodes) {
    // Like validate, this takes the first node as the entry.
    Token entry = (Token) nodes.get(0);
    Map<PrioritizedItem, List<Token>> handlers = new HashMap<>();
    // The stores that reach each instruction, by slot; the entry token stands for the value on entry.
    Map<Token, Map<Integer, Set<Token>>> in = new HashMap<>();
    Map<Integer, Set<Token>> start = new HashMap<>();
    for (Object node : nodes) {
      Token token = (Token) node;
      // Every slot that any instruction names starts out held by the entry token, so every reached
      // read sees at least one definition even before any store.
      if (token.localSlot() >= 0)
        start.computeIfAbsent(token.localSlot(), k -> new HashSet<>()).add(entry);
      // Groups the handler entries by the try block they catch for, so that each instruction
      // inside the block can flow into all of them.
      if (token.opcode == TokenType.TAIL)
        for (Object edge : token.origins)
          handlers.computeIfAbsent(((resolver.DependencyNode.Edge) edge).outer.scope, k -> new ArrayList<>()).add(token);
    }
    in.put(entry, start);
    // Iterates to a fixed point: the sets only grow and are bounded by the set of stores, so the
    // loop ends after a full pass that adds nothing.
    for (boolean changed = true; changed; ) {
      changed = false;
      for (Object node : nodes) {
        Token token = (Token) node;
        Map<Integer, Set<Token>> before = in.get(token);
        // Tokens not yet reached are skipped and are picked up on a later pass, once a predecessor
        // has filled their map.
        if (before == null)
          continue;
        // This copies the map but not its sets; a store replaces its slot's set with itself alone,
        // which hides the stores before it.
        Map<Integer, Set<Token>> after = new HashMap<>(before);
        if (token.storesLocal())
          after.put(token.localSlot(), Collections.singleton(token));
        // Besides the jumps, every handler of every try block the token lies in is a target, since
        // an exception can leave from any instruction in the block.
        List<Token> targets = new ArrayList<>(token.successors);
        for (PrioritizedItem label : token.labels)
          targets.addAll(handlers.getOrDefault(label, Collections.emptyList()));
        for (Token next : targets) {
          Map<Integer, Set<Token>> into = in.computeIfAbsent(next, k -> new HashMap<>());
          // A handler receives the state both before and after the instruction, because the throw
          // may come before the store takes effect; an ordinary successor sees only the state
          // after. changed records whether any set gained a store.
          for (Map<Integer, Set<Token>> from : next.opcode == TokenType.TAIL ? List.of(before, after) : List.of(after))
            for (Map.Entry<Integer, Set<Token>> slot : from.entrySet())
              changed |= into.computeIfAbsent(slot.getKey(), k -> new HashSet<>()).addAll(slot.getValue());
        }
      }
    }
    // The stores that meet at a read (an increment reads what it writes) are one variable.
    Map<Integer, Map<Token, Token>> webs = new HashMap<>();
    for (Object node : nodes) {
      Token token = (Token) node;
      // Only reads reached by the flow join webs; an increment both reads and stores, so it is
      // joined with the stores that reach it.
      if (!token.readsLocal() || !in.containsKey(token))
        continue;
      Map<Token, Token> web = webs.computeIfAbsent(token.localSlot(), k -> new HashMap<>());
      Set<Token> defs = new HashSet<>(in.get(token).get(token.localSlot()));
      if (token.storesLocal())
        defs.add(token);
      // Union-find: every definition's root is pointed at the first one's root. A read reached by
      // stores A and B joins them, and a later read reached by B and C adds C to the same web.
      Token first = rootOf(web, defs.iterator().next());
      for (Token def : defs)
        web.put(rootOf(web, def), first);
    }
    // Parameters, and slot 0 of an instance method, hold a value on entry, so the entry token's
    // web in those slots is numbered 0 before any other.
    Set<Integer> onEntry = new HashSet<>();
    for (app.event.Event parameter : method.expression.parameters())
      onEntry.add(parameter.slot);
    if (method.expression.isInstance)
      onEntry.add(0);
    Map<Integer, Map<Token, Integer>> versions = new HashMap<>();
    for (int slot : onEntry)
      versions.computeIfAbsent(slot, k -> new HashMap<>()).put(rootOf(webs.getOrDefault(slot, new HashMap<>()), entry), 0);
    for (Object node : nodes) {
      Token token = (Token) node;
      int slot = token.localSlot();
      if (slot < 0 || !in.containsKey(token))
        continue;
      Map<Token, Token> web = webs.getOrDefault(slot, new HashMap<>());
      Map<Token, Integer> numbers = versions.computeIfAbsent(slot, k -> new HashMap<>());
      // A store or increment takes its own web; a plain read takes the web of any one reaching
      // store, since all of those were joined above.
      Token root = rootOf(web, token.storesLocal() ? token : in.get(token).get(slot).iterator().next());
      // Versions count up in the order the node list first meets each web. In a slot with no
      // parameter, the first web seen is 0 and the next is 1; in a parameter's slot, 0 already
      // belongs to the entry value, so the first other web gets 1.
      if (!numbers.containsKey(root))
        numbers.put(root, numbers.size());
      token.ranges.put(slot, new IntRange(slot, numbers.get(root)));
    }
  }

  private static Token rootOf(Map<Token, Token> web, Token def) {
    // Follows the parent links until a token points at itself or has no entry, so a token never
    // put in the web is its own root.
    while (web.containsKey(def) && web.get(def) != def)
      def = web.get(def);
    return def;
  }

  /** The local slot a load, store, increment or ret names; -1 for other instructions. */
  public int localSlot() {
    // Both tests run on the opcode name, so any kind outside the two patterns gives -1.
    return readsLocal() || storesLocal() ? objectArg().value : -1;
  }

  /**
   * IINC is in both patterns, so an increment reads and writes its slot; RET only reads.
   */
  private static final java.util.regex.Pattern READS = java.util.regex.Pattern.compile("[ADFIL]LOAD(_WIDE|_[0-3])?|IINC(_WIDE)?|RET(_WIDE)?");
  private static final java.util.regex.Pattern STORES = java.util.regex.Pattern.compile("[ADFIL]STORE(_WIDE|_[0-3])?|IINC(_WIDE)?");

  /** True for the loads, increments and ret (which read a local slot). */
  public boolean readsLocal() {
    return READS.matcher(opcode.name()).matches();
  }

  /** True for the stores and increments (which write a local slot). */
  public boolean storesLocal() {
    return STORES.matcher(opcode.name()).matches();
  }

  /**
   * The version of each local slot the instruction reads or writes, by slot (set by finish, see
   * splitSlots). A slot left without one (an instruction the entry does not reach) is version 0,
   * the one its parameter has.
   */
  public final Map<Integer, IntRange> ranges = new HashMap<Integer, IntRange>() {
    // Only get is overridden, so a missing slot reads as version 0 of that slot while containsKey
    // still reports it as absent.
    @Override
    public IntRange get(Object slot) {
      IntRange range = super.get(slot);
      return range != null ? range : new IntRange((Integer) slot, 0);
    }
  };

  /** The local slot a load names: implicit in the _0.._3 forms, two bytes in the wide form. */
  public IntBox objectArg() {
    IntBox slot = new IntBox(0);
    String name = opcode.name();
    char last = name.charAt(name.length() - 1);
    // A name that ends in an underscore and a digit carries the slot itself: ALOAD_3 gives 3.
    if (Character.isDigit(last) && name.charAt(name.length() - 2) == '_') {
      slot.value = last - '0';
    } else if (name.endsWith("_WIDE")) {
      // The wide form reads bytes 1 and 2 as an unsigned 16-bit value; the mask undoes intAt's
      // sign extension, so 0xFF 0xFF gives 65535 rather than -1.
      slot.value = intAt(1) & 0xffff;
    } else {
      // Otherwise the slot is the single unsigned byte at position 0.
      slot.value = indexAt(0);
    }
    return slot;
  }

  /** The local slot a store names (read as for a load). */
  public IntBox intArg() {
    return objectArg();
  }

  /** The top count stack values, in argument order (the deepest first). */
  public List<ClassType> collectItems(int count) {
    List<ClassType> items = new ArrayList<>(count);
    // consumed is top first, so reading it from the back yields the deepest first: with consumed
    // [c, b, a], a count of 3 gives [a, b, c].
    for (int i = count - 1; i >= 0; i--) {
      items.add(columnAt(i));
    }
    return items;
  }

  /** The statement for a value: stored into the produced entry, or standing alone when none. */
  public ClassNode statementOf(ClassType value) {
    // With a produced entry the value is assigned to the top one; without one, the value stands
    // alone as a statement.
    return produced.isEmpty() ? new ExpressionNode(value) : new BinaryTerm(coverage, memberAt(0), value);
  }

  /**
   * An instance call (invokevirtual, invokeinterface, invokespecial): the deepest consumed value
   * is the object, the others the arguments; a constructor call is the constructor-call node.
   */
  public ClassNode buildDefault(ExecutionContext method) {
    List<ClassType> items = collectItems(consumed.size());
    // The deepest value is the receiver; consumed must hold at least one entry, since removing
    // from an empty list fails.
    ClassType object = items.remove(0);
    // One false flag for each remaining argument.
    List<Boolean> flags = new ArrayList<>(Collections.nCopies(items.size(), Boolean.FALSE));
    MemberRef member = (MemberRef) operands[0];
    member.resolve().bindArgs(object, items);
    // Only an invokespecial of a method named <init> builds the constructor node; any other
    // invokespecial takes the ordinary call path below.
    if (opcode == TokenType.INVOKESPECIAL && "<init>".equals(member.getName())) {
      // A constructor run on an object: super(args) or this(args) when it is the object being
      // built (the construction passes join it with its new where it made a fresh object).
      return statementOf(new ExternalType(coverage, context, member, object, items, flags, items.isEmpty(),
          member.getClassRef().resolve()));
    }
    return statementOf(new ArgListExpr(coverage, context, member, object, false, items, flags));
  }

  /**
   * A call site bound at run time (invokedynamic, or a dynamic constant when constant is set):
   * written as a call of the site's name on the consumed values, typed by the site's result.
   */
  public ClassNode buildReference(ClassInfo owner, Config config, String name, Expression site, int bootstrap,
      boolean constant, DirectiveSet directives) {
    List<ClassType> items = collectItems(consumed.size());
    // site.result serves both as the TypeRef's type and as the node's kind.
    SiteCall call = new SiteCall(coverage, new TypeRef(site.result, 10), site.result, name, items);
    // A dynamic constant always assigns into the top produced entry, so the token must produce
    // one; a call site goes through statementOf and may stand alone.
    if (constant) {
      return new BinaryTerm(coverage, memberAt(0), call);
    }
    return statementOf(call);
  }

  /** The call of a site bound at run time, written as the site's name applied to its operands. */
  public static class SiteCall extends ListNode2 {
    public SiteCall(Coverage context, TypeRef info, app.typemodel.Type kind, String name, List<ClassType> elements) {
      super(context, info, kind, name, elements);
    }

    @Override
    public app.output.CodeWriter writeBody(app.output.CodeWriter writer) {
      // Writes name(a, b), telling the separator helper for each element whether it is the first.
      writer.write(name).write("(");
      boolean first = true;
      for (ClassType element : elements) {
        analysis.Checks.writeSeparator(first, writer);
        first = false;
        writer.apply(element);
      }
      return writer.write(")");
    }

    @Override
    public boolean matches(Object other, analysis.EqualityChecker checker) {
      // Ignores the checker: two site calls match only when equals holds, that is, when they share
      // a name and have equal element lists.
      return equals(other);
    }

    @Override
    public boolean equals(Object other) {
      return other instanceof SiteCall && name.equals(((SiteCall) other).name)
          && elements.equals(((SiteCall) other).elements);
    }

    @Override
    public int hashCode() {
      // Built from the same two fields as equals, so equal calls hash alike.
      return name.hashCode() * 31 + elements.hashCode();
    }

    @Override
    public ClassType copy(app.model7.CopyContext copier) {
      // The elements are copied through the copier; the context, type, kind and name are reused as
      // they are.
      return new SiteCall(context, info, kind, name, copier.copyAll(elements));
    }

    @Override
    public Coverage getCoverage() {
      return Coverage.combine(this, elements);
    }

    @Override
    public text.codec.Order getStyle() {
      return text.codec.Order.PRIMARY;
    }
  }
}
