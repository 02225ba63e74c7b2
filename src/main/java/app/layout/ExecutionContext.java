/*
 * Parses one method entry from a class file through a ByteCursor. It resolves the name and
 * descriptor in the constant pool, gathers the attributes into a RecordRegistry and picks out the
 * Body code attribute. It then builds the prototype from the descriptor, or from the generic
 * Signature attribute when that lists the same parameters. Analysis is lazy: prepare runs the
 * body's flow analysis once and keeps any RuntimeException, and isReady, getBody, getRoot, write
 * and onResult all go through it. write prints the directives, modifiers, header, parameters and
 * throws clause, followed by either ';' or the braced statement tree.
 */
package app.layout;

import app.collect2.Utils;
import app.config.DirectiveSet;
import app.config.Kind;
import app.io.ByteCursor;
import app.output.CodeWriter;
import app.records.BaseNode;
import app.records.Body;
import app.records.RecordRegistry;
import app.request.RequestFactory;
import app.serial.SignatureParser;
import app.serial.Table;
import app.serial.Utf8Entry;
import app.tree7.FlowNode;
import app.typemodel.ClassType;
import app.typemodel.Expression;
import app.typemodel.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import renaming.Config;

/**
 * A method of a class file: its flags, name, prototype and attributes, read from the method's
 * entry (u2 flags, u2 name, u2 descriptor, u2 attribute count, attributes), and its code, analysed
 * on first use into a statement tree that the emitters write.
 */
public class ExecutionContext implements app.config.ResultListener {
  /** The class the method belongs to. */
  public final ClassInfo classInfo;
  /** The same class, read by the rewriters as the method's declaring class. */
  public final ClassInfo declaringClass;
  /** The access bits, then the flags the analysis adds (see StyleFlag). */
  public final Set<StyleFlag> modifiers;
  /** The same set, read under this name by the rewriters and emitters. */
  public final Set<StyleFlag> flags;
  /**
   * Every attribute record read from the entry, in read order; onResult walks them through
   * recordsByName.
   */
  public final RecordRegistry attributes;
  public final Table pool;
  public final Config config;
  /** The prototype (name, parameters, result, generics, thrown types). */
  public final Expression expression;
  /** The prototype, read under this name where its parameters are asked for. */
  public final Expression signature;
  /** The prototype, read under this name by the class-level rewrites. */
  public final Expression info;
  /** The access word as read; the rewrites may change its visibility bits (written from here). */
  public int accessFlags;
  /** The code attribute; null for an abstract or native method. */
  public final Body body;
  /** The code attribute, read under this name where only its presence counts. */
  public final Body code;
  /** Number of parameters the descriptor declares. */
  public final int arity;
  /** How the method is written: 1 shown, 2 a helper the rewrites inlined, 4 implied (left out). */
  public int state = 1;
  /** Set when a method of a supertype is found that this one overrides. */
  public boolean overridden;
  /** Directives (comments, warnings) that the analysis left for this method. */
  public DirectiveSet directiveSet;
  /** Classes the method body names, with the names it uses for them. */
  public final Map<ClassType, String> references = new LinkedHashMap<>();
  /** The exception types the method declares, gathered on first use (see ClassFilter). */
  public Set<Type> referencedTypes;
  /**
   * The entry's size in bytes: the 8-byte header plus the byte count readRecords returns for the
   * attributes.
   */
  private final long length;
  /**
   * Only ever set to true, so analysis runs at most once per method, whether it succeeds or fails.
   */
  private boolean prepared;
  /**
   * The analysis exception, if any. write prints it ahead of the header, and getBody rethrows this
   * same object on every call.
   */
  private RuntimeException failure;

  public ExecutionContext(ByteCursor reader, ClassInfo owner, Table pool, Config cfg, Kind kind) {
    this.classInfo = owner;
    this.declaringClass = owner;
    this.pool = pool;
    this.config = cfg;
    // The header layout is flags at 0, name index at 2, descriptor index at 4, attribute count at
    // 6, and attributes from 8 onward.
    this.accessFlags = reader.readUnsignedShort(0L);
    this.modifiers = StyleFlag.fromFlags(this.accessFlags);
    this.flags = this.modifiers;
    String name = pool.constAt(reader.readUnsignedShort(2L)).text;
    Utf8Entry descriptor = pool.constAt(reader.readUnsignedShort(4L));
    int count = reader.readUnsignedShort(6L);
    ArrayList<BaseNode> records = new ArrayList<>(count);
    // readRecords reads from a slice that starts at offset 8, so its offsets count from the first
    // attribute; adding 8 to what it returns gives the entry's full length.
    this.length = 8L + Utils.readRecords(reader.sliceAt(8L), count, records, new RequestFactory(pool, kind));
    this.attributes = new RecordRegistry(records);
    Body found = null;
    // There is no break, so if several Body records appear, the last one is used.
    for (BaseNode record : records) {
      if (record instanceof Body) {
        found = (Body) record;
      }
    }
    this.body = found;
    this.code = found;
    // The code attribute is pointed back at this method before the prototype is built and before
    // any analysis.
    if (found != null) {
      found.method = this;
    }
    // Both <init> and <clinit> start with '<', so both get CONSTRUCTOR; write tells <clinit> apart
    // by its name before it looks at that flag.
    if (name.startsWith("<")) {
      this.modifiers.add(StyleFlag.CONSTRUCTOR);
    }
    // A method is an instance method when KEY is absent. That decides whether slot 0 becomes the
    // receiver when no local table exists, and it is passed on to the signature parser.
    boolean isInstance = !this.modifiers.contains(StyleFlag.KEY);
    // The descriptor form is always built first and serves as the fallback. With no owner, null is
    // passed in place of the self type.
    Expression prototype = SignatureParser.parseMethodSignature(cfg, this, owner == null ? null : owner.getSelf(), name,
        isInstance, 1, descriptor, pool, this.modifiers.contains(StyleFlag.VARARGS),
        this.modifiers.contains(StyleFlag.BETA), localNamer(found, pool, isInstance), descriptor.text);
    // The Signature attribute gives the generic form. It is taken only when it lists the same
    // parameters (an inner class's constructor may leave its synthetic ones out of it).
    for (BaseNode record : records) {
      if (record instanceof app.records.ReferenceRecord) {
        try {
          // The generic parse reuses the descriptor form's owner type, variadic and synthetic
          // flags and namer, so those settings are the same in both forms.
          Expression generic = SignatureParser.parseMethodSignature(cfg, this, prototype.ownerType, name, isInstance, 1,
              ((app.records.ReferenceRecord) record).text, pool, prototype.variadic, prototype.synthetic,
              prototype.namer, descriptor.text);
          // Example: an inner class constructor with descriptor (LOuter;I)V and Signature (I)V
          // gives 1 argument against 2, so the descriptor form is kept.
          if (generic.arguments.size() == prototype.arguments.size()) {
            prototype = generic;
          }
        } catch (RuntimeException e) {
          // A signature that does not parse leaves the descriptor's form.
        }
      }
    }
    this.expression = prototype;
    this.signature = this.expression;
    this.info = this.expression;
    // After the size check, this always equals the number of parameters the descriptor declares.
    this.arity = this.expression.arguments.size();
  }

  /** Bytes the method's entry takes in the class file. */
  public long getLength() {
    return this.length;
  }

  public boolean hasBody() {
    return this.body != null;
  }

  /** True when the method has code to analyse. */
  public boolean isReachable() {
    return this.body != null;
  }

  /** Analyses the code once; a failure is kept and the method is written with its bytecode note. */
  public void prepare() {
    if (this.prepared) {
      return;
    }
    // The flag is set before analysing, so a call made while the analysis is running returns at
    // once.
    this.prepared = true;
    if (this.body == null) {
      return;
    }
    try {
      // The returned tree is dropped here; only whether the call throws is recorded.
      this.body.getFlow();
    } catch (RuntimeException e) {
      this.failure = e;
    }
  }

  /** True once the code was analysed without failure. */
  public boolean isReady() {
    this.prepare();
    return this.body != null && this.failure == null;
  }

  /** The analysed statement tree, or null without code. */
  public FlowNode getFlow() {
    // This does not go through prepare, so nothing is recorded in failure by this call.
    return this.body == null ? null : this.body.getFlow();
  }

  /** The statement tree, analysing on first use (throws when the analysis fails). */
  public FlowNode getBody() {
    this.prepare();
    if (this.failure != null) {
      throw this.failure;
    }
    return this.getFlow();
  }

  /** The statement tree's root, or null when the analysis failed or there is no code. */
  public FlowNode getRoot() {
    return this.isReady() ? this.getFlow() : null;
  }

  public FlowNode getCode() {
    return this.getFlow();
  }

  public void addReference(ClassType type, String name) {
    this.references.put(type, name);
  }

  /** Private methods are visible only from their own class; others from everywhere. */
  public boolean isVisibleFrom(ClassType from) {
    // Every method that is not private counts as visible, including protected and package-level
    // ones.
    if (!this.modifiers.contains(StyleFlag.PRIVATE)) {
      return true;
    }
    Type self = this.classInfo.getSelf();
    // A null from counts as visible. Otherwise raw types are compared, so type arguments on either
    // side make no difference.
    return from == null || self.getRawType().equals(from.getRawType());
  }

  /** True when the method's owner is the given type. */
  public boolean matches(ClassType type) {
    return this.classInfo.getSelf().getRawType().equals(type.getRawType());
  }

  /** Writes the method: its directives, header and body (or just the header without code). */
  public void write(CodeWriter out, boolean asMember) {
    // Analysis runs first, so the failure is known before any text is written.
    this.prepare();
    if (this.directiveSet != null) {
      this.directiveSet.apply(out);
    }
    if (this.failure != null) {
      // After the failure text, the header is still written, and it ends with ';' instead of a
      // body.
      out.writeName("could not decompile: " + this.failure);
    }
    String name = this.expression.methodName;
    boolean initializer = name.equals("<clinit>");
    // The visibility flags are taken out and then put back at the front, and DELTA is dropped
    // completely. Example: modifiers {STATIC, PUBLIC, FINAL} print as "public static final".
    Set<StyleFlag> shown = new java.util.LinkedHashSet<>(this.modifiers);
    shown.remove(StyleFlag.DELTA);
    shown.remove(StyleFlag.PUBLIC);
    shown.remove(StyleFlag.PRIVATE);
    shown.remove(StyleFlag.PROTECTED);
    // The visibility read at load: the rewrites reuse accessFlags as marks later.
    Set<StyleFlag> visibility = new java.util.LinkedHashSet<>();
    for (StyleFlag flag : this.modifiers) {
      if (flag == StyleFlag.PUBLIC || flag == StyleFlag.PRIVATE || flag == StyleFlag.PROTECTED) {
        visibility.add(flag);
      }
    }
    visibility.addAll(shown);
    shown = visibility;
    // A static initializer prints only "static" before its body, with no name, result or
    // parameters.
    if (initializer) {
      out.writeToken("static");
    } else {
      String joined = analysis.Checks.join(shown, " ");
      if (!joined.isEmpty()) {
        out.writeToken(joined).writeChar(' ');
      }
      // An interface method that has code, does not carry KEY and is not private gets "default".
      if (this.classInfo.options.contains(Modifier2.INTERFACE) && this.code != null
          && !this.modifiers.contains(StyleFlag.KEY) && !this.modifiers.contains(StyleFlag.PRIVATE)) {
        out.writeToken("default").writeChar(' ');
      }
      List<?> formals = this.expression.parameterTypes;
      // Generic parameters print as "<T, U> " before the result type; a null or empty list prints
      // nothing.
      if (formals != null && !formals.isEmpty()) {
        out.write("<");
        for (int i = 0; i < formals.size(); i++) {
          analysis.Checks.writeSeparator(i == 0, out);
          ((app.output.Transform) formals.get(i)).apply(out);
        }
        out.write("> ");
      }
      // A constructor prints the class's simple name in place of a result type and method name.
      if (this.modifiers.contains(StyleFlag.CONSTRUCTOR)) {
        Type self = this.classInfo.getSelf();
        out.write(((ClassType) self.getRawType()).simpleName);
      } else {
        out.writeNode(this.expression.result).writeChar(' ').writeProperty(name, this.expression, false, true);
      }
      out.writeChar('(');
      List<Type> params = this.expression.arguments;
      boolean firstParam = true;
      for (int i = 0; i < params.size(); i++) {
        // Parameters the prototype marks as skipped are left out, and firstParam keeps the commas
        // correct after a skipped first parameter; with parameter 0 skipped, (a, b, c) prints as
        // (b, c). Names are looked up by the same index i.
        if (this.expression.isSkipped(i)) {
          continue;
        }
        analysis.Checks.writeSeparator(firstParam, out);
        firstParam = false;
        out.writeNode(params.get(i)).writeChar(' ').write(this.expression.parameters().get(i).name.getName());
      }
      out.writeChar(')');
      List<Type> thrown = this.expression.exceptionTypes;
      if (thrown != null && !thrown.isEmpty()) {
        out.writeToken(" throws ");
        for (int i = 0; i < thrown.size(); i++) {
          analysis.Checks.writeSeparator(i == 0, out);
          out.writeNode(thrown.get(i));
        }
      }
    }
    // With no code, or after a failed analysis, the header ends with ';'.
    FlowNode flow = this.failure == null ? this.getFlow() : null;
    if (flow == null) {
      out.writeChar(';').writeSeparator();
    } else {
      // A root SequenceNode2 is flagged and writes itself; any other root is wrapped in braces and
      // indented one level here.
      out.writeChar(' ');
      // A method's body is always a braced block, whatever the structuring left at its root.
      if (flow.payload instanceof app.ast2.SequenceNode2) {
        ((app.ast2.SequenceNode2) flow.payload).flagged = true;
        flow.apply(out);
      } else {
        out.write("{").writeSeparator();
        out.indent(1);
        flow.apply(out);
        out.indent(-1);
        out.write("}").writeSeparator();
      }
    }
  }

  /** Writes the method alone (the method-name option). */
  public void render(CodeWriter out, boolean asMember) {
    this.write(out, asMember);
  }

  @Override
  public String toString() {
    return this.expression.toString();
  }

  /** The exception types the method declares it throws. */
  public List<Type> collectReferencedTypes() {
    // The copy means callers can change the list without touching the prototype.
    return new ArrayList<>(this.expression.exceptionTypes);
  }

  /** True when the method's code carries a line number table (code positions to fold). */
  public boolean hasCoverage() {
    if (this.body == null) {
      return false;
    }
    // Only the code attribute's own nested attributes are searched, not the method's attributes.
    for (BaseNode record : this.body.attributes.values()) {
      if (record instanceof app.records.MapRecord) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when the method's access (public, private, protected or package) is its class's access,
   * as a constructor the compiler adds has it.
   */
  public boolean hasClassAccess() {
    Set<Modifier2> cls = this.classInfo.options;
    // The class's visibility becomes JVM access bits: public 0x1, private 0x2, protected 0x4,
    // otherwise 0. The method's low three bits must match exactly, so a public class and flags
    // 0x0009 compare 0x1 with 0x1 and return true.
    int theirs = cls.contains(Modifier2.PUBLIC) ? 0x1 : cls.contains(Modifier2.PRIVATE) ? 0x2 : cls.contains(Modifier2.PROTECTED) ? 0x4 : 0;
    return (this.accessFlags & 0x7) == theirs;
  }

  /**
   * Names the method's locals: from the code's local variable table where it has one (through a
   * PageCache, which hands other slots on to the plain namer), else the plain namer.
   */
  private static app.graph4.NodeStore localNamer(Body code, Table pool, boolean isInstance) {
    // The first EntryListRecord among the code's attributes is used; a method without code always
    // falls back to the plain namer.
    if (code != null) {
      for (BaseNode record : code.attributes.values()) {
        if (record instanceof app.records.EntryListRecord) {
          return new app.graph4.PageCache(((app.records.EntryListRecord) record).entries, pool);
        }
      }
    }
    androidx.appcompat.widget.y_2 plain = new androidx.appcompat.widget.y_2(13);
    // Without a table, an instance method wraps the plain namer so that slot 0 is named this; a
    // static method uses the plain namer directly.
    return isInstance ? new ReceiverNamer(plain) : plain;
  }

  /** Without a local variable table: slot 0 of an instance method is the receiver, written this. */
  public static class ReceiverNamer implements app.graph4.NodeStore {
    public final app.graph4.NodeStore others;

    public ReceiverNamer(app.graph4.NodeStore others) {
      this.others = others;
    }

    @Override
    public app.graph4.NamedNode createNode(int id, app.graph4.IntRange range, long version, boolean flag) {
      // The third argument is the local's slot (see PageCache.createNode).
      if (version == 0) {
        // Slot 0 gets a new NamedTag on every call, and it is also recorded in the wrapped store
        // so that it appears in getNodes.
        app.graph4.NamedNode receiver = new app.graph4.NamedTag("this");
        others.insertNode(receiver);
        return receiver;
      }
      // Every other slot goes to the wrapped namer unchanged.
      return others.createNode(id, range, version, flag);
    }

    @Override
    public void insertNode(app.graph4.NamedNode node) {
      // Insertions, node lists and notes all go to the wrapped store, so both namers share one
      // list of nodes.
      others.insertNode(node);
    }

    @Override
    public List<app.graph4.NamedNode> getNodes() {
      return others.getNodes();
    }

    @Override
    public void addNote(app.graph4.IntRange range, long version, String note) {
      others.addNote(range, version, note);
    }
  }

  /**
   * Reports the types the method uses: its result, parameter and thrown types, its generic
   * parameters, what its attributes name (annotations) and, once analysed, its code.
   */
  @Override
  public void onResult(androidx.activity.result.d_2 listener) {
    listener.x(this.expression.result);
    listener.w(this.expression.arguments);
    listener.w(this.expression.exceptionTypes);
    listener.y(this.expression.parameterTypes);
    for (BaseNode record : this.attributes.recordsByName.values()) {
      record.onResult(listener);
    }
    // isReady runs the analysis if it has not run yet; after a failed analysis, the code's types
    // are not reported.
    if (this.isReady()) {
      this.getFlow().onResult(listener);
    }
  }
}
