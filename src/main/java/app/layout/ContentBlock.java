/*
 * Parses one field entry from a ByteReader and writes it back out as source text. The header holds
 * flags at byte 0, the name index at 2, the descriptor index at 4 and the record count at 6, and
 * the records start at byte 8. The RecordRegistry built from those records drives everything after
 * parsing: one named record adds TAGGED, a FieldRecord supplies the constant literal, and a
 * ReferenceRecord overrides the descriptor type. getLayout parses the type lazily and caches it,
 * and write emits the elements, modifiers, type and name through a CodeWriter.
 */
package app.layout;

import app.element.Element;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import analysis.Checks;
import annotation.Pipeline;
import records.Step;
import app.io.ByteReader;
import app.collect2.Utils;
import app.config.DirectiveSet;
import app.config.Kind;
import app.config.ResultListener;
import app.config.TimeSource;
import app.fold.Literal;
import app.format2.ItemList;
import app.output.CodeWriter;
import app.records.Filter;
import app.records.ReferenceRecord;
import app.records.FieldRecord;
import app.records.RecordRegistry;
import app.request.RequestFactory;
import app.resolve.Option;
import app.serial.SignatureParser;
import app.serial.Table;
import app.serial.Utf8Entry;
import app.transport.HandleProvider;
import app.typemodel.ColumnRef;
import app.typemodel.Type;
import app.typemodel.Unifier;

public class ContentBlock implements TimeSource, ResultListener {
  /**
   * Encoded record names; each decode call reads its own slice with its own key.
   */
  private static short[] encodedNames = {7660, 7622, 7633, 7627, 7639, 7642, 7627, 7638, 7644, 1376, 1356, 1357, 1360, 1367, 1346, 1357, 1367, 1397, 1346, 1359, 1366, 1350, 4343, 7613, 7594, 7609, 7572, 5944, 5890, 5900, 5893, 5898, 5919, 5918, 5913, 5902, 9201, 9174, 9165, 9175, 9162, 9166, 9158, 9205, 9162, 9168, 9162, 9153, 9167, 9158, 9186, 9165, 9165, 9164, 9175, 9154, 9175, 9162, 9164, 9165, 9168, 5184, 5223, 5244, 5222, 5243, 5247, 5239, 5211, 5244, 5220, 5243, 5217, 5243, 5232, 5246, 5239, 5203, 5244, 5244, 5245, 5222, 5235, 5222, 5243, 5245, 5244, 5217, 5110, 5073, 5066, 5072, 5069, 5065, 5057, 5106, 5069, 5079, 5069, 5062, 5064, 5057, 5104, 5085, 5076, 5057, 5093, 5066, 5066, 5067, 5072, 5061, 5072, 5069, 5067, 5066, 5079, 7583, 7608, 7587, 7609, 7588, 7584, 7592, 7556, 7587, 7611, 7588, 7614, 7588, 7599, 7585, 7592, 7577, 7604, 7613, 7592, 7564, 7587, 7587, 7586, 7609, 7596, 7609, 7588, 7586, 7587, 7614};

  /**
   * Null until getLayout first parses the type; setting it back to null makes the next call parse
   * again.
   */
  public transient Type cachedType;

  public final Table resolver;

  /**
   * Mutable; the constructor may add TAGGED to it, and write copies it instead of editing it.
   */
  public final Set<Modifier> flags;

  public final RecordRegistry table;

  public final int index;

  /**
   * Byte length of the whole entry: the position where readRecords stopped in the slice starting
   * at byte 8, plus those 8 header bytes, so 20 record bytes give 28.
   */
  public final long offset;

  public final String title;

  /**
   * Starts false; when set, getDisplayName puts a prefix and the type name before the title.
   */
  public boolean numbered;

  /**
   * Constant literal from the field record, or null when there is no such record.
   */
  public final Literal fontRef;

  /**
   * Returns the entry's byte length computed in the constructor, not a clock reading.
   */
  @Override
  public long nowMillis() {
      return this.offset;
  }

  @Override
  public void onResult(androidx.activity.result.d_2 listener) {
      // The parsed type goes to listener.x first; then up to four records, looked up by decoded
      // name, get the same listener in a fixed order, and any absent one is skipped.
      listener.x(this.getLayout());
      ResultListener child = this.table.findByName(decode(36, 61, 9123));
      if (child != null) {
          child.onResult(listener);
      }

      child = this.table.findByName(decode(61, 88, 5138));
      if (child != null) {
          child.onResult(listener);
      }

      child = this.table.findByName(decode(88, 117, 5028));
      if (child != null) {
          child.onResult(listener);
      }

      child = this.table.findByName(decode(117, 148, 7629));
      if (child != null) {
          child.onResult(listener);
      }
  }

  public ContentBlock(ByteReader reader, Table resolver, Kind kind) {
      super();
      this.resolver = resolver;
      // Flags come from the unsigned short at byte 0.
      this.flags = Modifier.fromFlags(reader.readUnsignedShort(0L));
      int count = reader.readUnsignedShort(6L);
      ArrayList items = new ArrayList<>();
      items.ensureCapacity(count);
      ByteReader start = reader.sliceAt(8L);

      // readRecords fills items with count records built through the RequestFactory and returns
      // the end position used for offset below.
      long next = Utils.readRecords(start, count, items, new RequestFactory(resolver, kind));
      this.table = new RecordRegistry(items);
      // Only the presence of this record is tested; its contents are not read.
      if (this.table.recordsByName.containsKey(decode(0, 9, 7615))) {
          this.flags.add(Modifier.TAGGED);
      }

      // Assigned before getLayout runs below, because the fallback descriptor is read from this
      // constant index.
      this.index = reader.readUnsignedShort(4L);
      int titleIndex = reader.readUnsignedShort(2L);
      this.offset = next + 8L;
      FieldRecord entry = (FieldRecord) this.table.findByName(decode(9, 22, 1315));
      this.title = resolver.constAt(titleIndex).text;
      this.numbered = false;
      Literal literal = null;
      if (entry != null) {
          // The literal is built from the field record's value; when its kind is 1 and the parsed
          // type is a ColumnRef, applyOperator is applied with that type.
          literal = Literal.fromExpression(resolver, entry.value);
          if (literal.kind == 1) {
              Type type = this.getLayout();
              if (type instanceof ColumnRef) {
                  literal = Literal.applyOperator(literal, (ColumnRef) type);
              }
          }
      }

      this.fontRef = literal;
  }

  /**
   * Unify merges the type with the registry's sources and field items; with no conflict every node
   * and binding is kept. In inline mode each step is followed by the decoded token and modifiers
   * are omitted; otherwise a separator follows each step and the modifiers are written.
   */
  public void write(CodeWriter out, String name, ClassInfo emitter, boolean inline) {
      Type type = this.getLayout();
      List<Element> sources = Utils.resolveSources(this.table);
      ItemList itemList = ItemList.collect(this.table, Filter.FIELD);
      Unifier.MergeResult merged = Unifier.unify(type, sources, itemList == null ? null : itemList.getItems());
      boolean keepAll = !merged.conflict;
      List<Element> steps = merged.selectNodes(keepAll);
      List<Pipeline> bindings = merged.selectBindings(keepAll);
      Iterator<Element> iterator = steps.iterator();

      while (iterator.hasNext()) {
          iterator.next().apply(out);
          if (inline) {
              out.write(decode(22, 23, 4311));
          } else {
              out.writeSeparator();
          }
      }

      if (!inline) {
          Set modifiers = this.flags;
          if (this.resolver.config.resolver.resolveVoid(Option.HIDE_BRIDGE_METHODS).booleanValue()) {
              // HIDE_BRIDGE_METHODS works on a LinkedHashSet copy, so the stored flags keep
              // IMPLICIT and TAGGED and their order is preserved for joining.
              HashSet stripped = new java.util.LinkedHashSet<>(modifiers);
              stripped.remove(Modifier.IMPLICIT);
              stripped.remove(Modifier.TAGGED);
              modifiers = stripped;
          }
          String joined = Checks.join(modifiers, decode(22, 23, 4311));
          // An empty join writes nothing, not even the trailing space.
          if (!joined.isEmpty()) {
              out.writeToken(joined).writeChar(' ');
          }
      }

      // Without bindings the plain type is written; otherwise the bindings are applied into a
      // DirectiveSet over the type's prefix handle, and the directives are written before that
      // handle.
      if (bindings.isEmpty()) {
          out.writeNode(type);
      } else {
          HandleProvider handle = type.buildPrefix();
          DirectiveSet directives = new DirectiveSet();
          ItemList.apply(handle, bindings, directives);
          out.apply(directives);
          out.apply(handle);
      }

      out.writeChar(' ').writeField(name, this.resolver.source.getSelf(), false, false, true);
  }

  public Type getLayout() {
      if (this.cachedType == null) {
          // The ReferenceRecord's text wins over the constant at index; only when that record is
          // absent is the descriptor constant parsed.
          ReferenceRecord graph = (ReferenceRecord) this.table.findByName(decode(27, 36, 5995));
          Utf8Entry own;
          if (graph == null) {
              own = null;
          } else {
              own = graph.text;
          }

          Utf8Entry fallback = this.resolver.constAt(this.index);
          this.cachedType = SignatureParser.parseType((own == null ? fallback : own).text, this.resolver);
      }

      return this.cachedType;
  }

  // XOR-decodes the slice [start, end) of the encoded table
  private static String decode(int start, int end, int key) {
      // Yields end minus start chars; start above end, or end past the table length, throws
      // instead of returning.
      char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
          buf[i] = (char)(encodedNames[start + i] ^ key);
      }
      return new String(buf);
  }

  public String getDisplayName() {
      if (this.numbered) {
          // When numbered, the result is built from a decoded prefix, then the type's normalized
          // name, then the title.
          return androidx.activity.result.a_2.a(decode(23, 27, 7627)).append(Utils.normalizeName(this.getLayout())).append(this.title).toString();
      }
      return this.title;
  }

  /** Bytes the field's entry takes in the class file (its header and records). */
  public long getLength() {
      // Same stored value that nowMillis returns; it is fixed at construction.
      return this.offset;
  }
}
