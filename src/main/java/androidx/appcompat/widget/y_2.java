/*
 * Keeps two untyped slots whose meaning, and which interface methods apply, follow from the fixed
 * kind g; each method assumes its kind and casts h and i to match. The stream constructor reads a
 * whole constant pool, then links the entries in dependency order, so later lookups through Q, T,
 * R and P see resolved entries. Kind 24 maps are persistent: put and remove build new maps, and
 * remove drops to PairValueMap below three entries. A kind 26 sequence moves the caller's cursor
 * only when every pattern in it matches.
 */
package androidx.appcompat.widget;

import android.widget.LinearLayout;

import app.codec.PairValueMap;
import app.codec.ValueCursor;
import app.listener.Listener;
import app.match.Matcher;

import app.config.Directive;
import app.config.DirectiveSet;
import app.rules.RuleContext;
import app.tree7.FlowNode;
import app.tree7.Link;
import app.codec.TypedKey;
import app.codec.ValueMap;
import app.constant.ConstantEntry;
import app.constant.ConstantMethodRef;
import app.constant.ConstantValueRef;
import app.frames.NodeConverter;
import app.graph4.IntRange;
import app.graph4.NamedNode;
import app.graph4.NamedVersion;
import app.graph4.NodeStore;
import app.model9.Binding;
import app.model9.PageListener;
import descriptor2.BoundText;
import descriptor2.Descriptive;
import descriptor2.NodeVisitor;
import descriptor2.TermList;
import descriptor2.TextList;
import descriptor2.TextNode;
import app.config.Maybe;
import app.typemodel.TypeList;
import io.github.rosemoe.sora.widget.CodeEditor;
import jadx.api.plugins.input.data.annotations.IAnnotation;
import jadx.api.plugins.input.data.attributes.IJadxAttrType;
import jadx.api.plugins.input.data.attributes.IJadxAttribute;
import jadx.api.plugins.input.data.attributes.JadxAttrType;
import jadx.api.plugins.input.data.attributes.types.AnnotationsAttr;
import jadx.core.dex.attributes.AFlag;
import jadx.core.dex.attributes.AttrList;
import nodes.LeafNode;
import syntax.tree.TaggedType;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The project's own holder class that the shrinker merged under this library name. It holds two
 * values, h and i, whose meaning the kind g picks:
 * <ul>
 * <li>0: view binding of the editor page: h the root layout, i the code editor;</li>
 * <li>5: attribute store of a scope: h the set of flags, i the map from key to component;</li>
 * <li>8: usage record of a pass: h the extra fields and i the extra methods (lists of pairs);</li>
 * <li>13: default node store: makes a plain name for each variable and keeps what it made;</li>
 * <li>15: annotation of a class file: h its descriptor, i its element-value pairs (y_2[]);</li>
 * <li>16: a named group of strings (h name, i String[]);</li>
 * <li>17: enum constant element value: h the enum's descriptor, i the constant's name;</li>
 * <li>18: element-value pair: h the element's name, i its value;</li>
 * <li>19: message passed along a pipeline: h the header map, i the body;</li>
 * <li>20: type-argument binder: visiting a method's type parameters puts in i the types the
 * bindings h (name to type) give them;</li>
 * <li>21: stack delta of an opcode: h the popped types, i the pushed types;</li>
 * <li>22: optional match: h the expected value (Maybe), i the value bound by the first match;</li>
 * <li>23: constant pool of a class file, read from a stream;</li>
 * <li>24: value map with parallel key ids (h, int[]) and values (i, Object[]);</li>
 * <li>25: failed structuring pass: h and i the (empty) extra fields and methods, failure the
 * exception;</li>
 * <li>26: statement pattern sequence: every pattern of i (Matcher[]) in order;</li>
 * <li>27: named statement pattern: i (a Matcher) whose first statement is collected under the
 * name h.</li>
 * </ul>
 */
public class y_2 implements NodeStore, PageListener, ValueMap, NodeVisitor, Matcher, RuleContext {
    /**
     * Chosen once and never changed. Methods that assume another kind's layout fail with
     * ClassCastException or NullPointerException, because the casts of h and i are unchecked.
     */
    public final int g;
    /**
     * An untyped slot, cast by each kind's methods to its own type (see the class comment).
     */
    public Object h;
    public Object i;

    /** kind 25: the exception that made the pass fail. */
    public RuntimeException failure;

    /** kind 13: notes added to ranges, by range. */
    public Map<IntRange, List<String>> notes;

    /** kind 23: the pool entries by index (index 0 and the second slot of long/double are null). */
    public List<ConstantEntry> poolEntries;

    /**
     * Only kinds 5, 8, 13, 19 and 20 get containers here; any other kind built this way starts
     * with h and i null. Kinds 19 and 20 get only h, and kind 13 gets h and notes.
     */
    public y_2(int kind) {
        this.g = kind;
        switch (kind) {
            case 5:
                this.h = new HashSet<AFlag>();
                // The LinkedHashMap keeps insertion order, so N and toString list attributes in
                // the order they were added; the flags are a HashSet, so their order is not fixed.
                this.i = new LinkedHashMap<IJadxAttrType<?>, IJadxAttribute>();
                break;
            case 8:
                this.h = new ArrayList<>();
                this.i = new ArrayList<>();
                break;
            case 13:
                this.h = new ArrayList<NamedNode>();
                // Only kind 13 creates this map; addNote on any other kind throws
                // NullPointerException.
                this.notes = new HashMap<>();
                break;
            case 19:
            // Kind 20 starts with an empty binding map, so every lookup gives null until a caller
            // fills h.
            case 20:
                this.h = new HashMap<>();
                break;
            default:
                break;
        }
    }

    /** View binding of the editor page. */
    public y_2(LinearLayout root, CodeEditor editor) {
        this.g = 0;
        this.h = root;
        this.i = editor;
    }

    /** Annotation: descriptor and element-value pairs (null when it has none). */
    public y_2(String descriptor, y_2[] pairs) {
        this.g = 15;
        this.h = descriptor;
        this.i = pairs;
    }

    public y_2(String name, String[] values) {
        this.g = 16;
        this.h = name;
        this.i = values;
    }

    /** Enum constant element value. */
    public y_2(String descriptor, String constantName) {
        this.g = 17;
        this.h = descriptor;
        this.i = constantName;
    }

    /** Element-value pair. */
    public y_2(String name, PageListener value) {
        this.g = 18;
        this.h = name;
        this.i = value;
    }

    /** Stack delta: types popped, then types pushed. */
    public y_2(TypeList popped, TypeList pushed) {
        this.g = 21;
        this.h = popped;
        this.i = pushed;
    }

    /** Optional match against an expected value; an empty expectation binds the first value. */
    public y_2(Maybe<?> expected) {
        this.g = 22;
        this.h = expected;
    }

    /** Constant pool read from a class file stream positioned at the pool count. */
    public y_2(DataInputStream in) throws IOException {
        this.g = 23;
        int count = in.readUnsignedShort();
        // Math.max keeps the array at least one slot long even for a count of 0. Slot 0 stays null
        // because pool indexes start at 1 in the class file format.
        ConstantEntry[] pool = new ConstantEntry[Math.max(count, 1)];
        // Example: count 5 with tags 1, 5, 7 fills slot 1, puts the long in slot 2, leaves slot 3
        // null and fills slot 4.
        for (int index = 1; index < count; index++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1:
                    // readUTF reads a two-byte length and then modified UTF-8 bytes, the same
                    // layout the class file uses for text entries.
                    pool[index] = new ConstantValueRef(tag, (Object) in.readUTF());
                    break;
                case 3:
                    pool[index] = new ConstantValueRef(tag, (Object) in.readInt());
                    break;
                case 4:
                    pool[index] = new ConstantValueRef(tag, (Object) in.readFloat());
                    break;
                case 5:
                    // A long or double takes two pool slots; the extra increment leaves the next
                    // slot null and keeps later indexes aligned with the references that point at
                    // them.
                    pool[index] = new ConstantValueRef(tag, (Object) in.readLong());
                    index++;
                    break;
                case 6:
                    pool[index] = new ConstantValueRef(tag, (Object) in.readDouble());
                    index++;
                    break;
                case 7:
                case 8:
                case 16:
                case 19:
                case 20:
                    // Each of these tags holds one two-byte index of another entry, which
                    // resolveTags links later.
                    pool[index] = new ConstantValueRef(tag, in.readUnsignedShort());
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                    // Each of these tags holds two two-byte indexes, such as a class and a
                    // name-and-type, or a name and a descriptor.
                    pool[index] = new ConstantMethodRef(tag, in.readUnsignedShort(), in.readUnsignedShort());
                    break;
                case 15:
                    // A method handle starts with a one-byte reference kind and then a two-byte
                    // index, so its first read is a single byte.
                    pool[index] = new ConstantMethodRef(tag, in.readUnsignedByte(), in.readUnsignedShort());
                    break;
                default:
                    // An unknown tag has no known length, so every later offset would be wrong;
                    // reading stops and the message names the tag and its index.
                    throw new IOException("constant pool tag " + tag + " at " + index);
            }
        }
        // Arrays.asList wraps the array without copying it, so the list has a fixed size: add and
        // remove throw UnsupportedOperationException.
        this.poolEntries = Arrays.asList(pool);
        // Entries resolve through the ones they point at: names and strings first, then name and
        // type pairs, then member references, and method handles (which point at those) last.
        resolveTags(7, 8, 16, 19, 20);
        resolveTags(12);
        resolveTags(9, 10, 11, 17, 18);
        resolveTags(15);
    }

    /** Value map of three or more entries. */
    public y_2(int[] ids, Object[] values) {
        this.g = 24;
        this.h = ids;
        this.i = values;
    }

    /** The result of a structuring pass that threw: it reports the failure and adds nothing. */
    public y_2(RuntimeException failure) {
        this.g = 25;
        this.h = new ArrayList<>();
        this.i = new ArrayList<>();
        this.failure = failure;
    }

    /** Statement patterns that must match one after another. */
    public y_2(Matcher[] sequence) {
        this.g = 26;
        this.i = sequence;
    }

    /** A statement pattern whose first statement is collected under the name. */
    public y_2(String name, Matcher pattern) {
        this.g = 27;
        this.h = name;
        this.i = pattern;
    }

    // ---- kind 25: failed structuring pass ----------------------------------------------------

    /** The failure note counts as a matched directive. */
    @Override
    public boolean isAnyMatched() {
        // Answers true for every instance, whatever its kind or failure.
        return true;
    }

    /** The failure note is a failed directive. */
    @Override
    public boolean isUnresolved() {
        return true;
    }

    /** A method body that only says that structuring failed. */
    @Override
    public FlowNode getPolicy() {
        // The body is a FlowNode with Link(0), no children and one text node; string concatenation
        // prints a null failure as the word null.
        return new FlowNode(new Link(0), Collections.emptyList(),
                new app.ast2.TextNode("Exception while structuring the method: " + failure));
    }

    @Override
    public y_2 getSource() {
        // The result is its own source, so the failure can be reached through it.
        return this;
    }

    @Override
    public DirectiveSet getConfig() {
        // Every call builds a new set holding one directive that carries the exception, so changes
        // to a returned set are not kept.
        DirectiveSet config = new DirectiveSet();
        config.directives.add(new Directive("Exception while structuring the method", failure));
        return config;
    }

    // ---- kinds 26, 27: statement patterns ---------------------------------------------------

    @Override
    public boolean matchesNode(ValueCursor cursor, Listener listener) {
        if (g == 27) {
            // The first statement is read before the inner pattern runs, because that match may
            // move the cursor; at the end of input it is null.
            Object first = cursor.atEnd() ? null : cursor.current();
            if (!((Matcher) i).matchesNode(cursor, listener)) {
                return false;
            }
            // The statement is collected only after the inner pattern succeeds.
            listener.collectStatement((String) h, (app.graph3.Node) first);
            return true;
        }
        // A failed sequence leaves the cursor where it was.
        ValueCursor copy = cursor.copy();
        // Every kind other than 27 reaches this path and casts i to Matcher[], so only kind 26 may
        // use it. Each pattern starts where the previous one stopped, and the first failure
        // returns at once. An empty array matches without moving the cursor.
        for (Matcher pattern : (Matcher[]) i) {
            if (!pattern.matchesNode(copy, listener)) {
                return false;
            }
        }
        // The real cursor moves to where the copy ended only after every pattern has matched.
        cursor.resetTo(copy);
        return true;
    }

    // ---- kind 23: constant pool ------------------------------------------------------------

    private void resolveTags(int... tags) {
        // Walks every slot, skips the null ones, and resolves each entry whose tag is among those
        // given.
        for (ConstantEntry entry : poolEntries) {
            if (entry == null) {
                continue;
            }
            for (int tag : tags) {
                if (entry.tag == tag) {
                    entry.resolve(this);
                    // break stops after the first matching tag, so an entry is resolved at most
                    // once per call even if its tag is listed twice.
                    break;
                }
            }
        }
    }

    /** The entry at the index. */
    public ConstantEntry Q(int index) {
        // Index 0 and the upper half of a long or double give null; an index at or past the pool
        // count throws IndexOutOfBoundsException.
        return poolEntries.get(index);
    }

    /** The value entry (text, number, class, string) at the index. */
    public ConstantValueRef T(int index) {
        // A slot holding a member entry throws ClassCastException here, and a null slot returns
        // null.
        return (ConstantValueRef) poolEntries.get(index);
    }

    /** The member or name-and-type entry at the index. */
    public ConstantMethodRef R(int index) {
        return (ConstantMethodRef) poolEntries.get(index);
    }

    /**
     * Name and descriptor of a member of the class: kind 1 a field, 2 a method; the name and
     * descriptor are read from the text entries at the two indexes.
     */
    public String[] P(int kind, String className, int nameIndex, int descriptorIndex) {
        // Both indexes must name text entries, whose value is a String. For example, slots holding
        // "run" and "()V" give {"run", "()V"}.
        String name = (String) T(nameIndex).value;
        String descriptor = (String) T(descriptorIndex).value;
        return new String[] {name, descriptor};
    }

    // ---- kind 5: attribute store -----------------------------------------------------------

    @SuppressWarnings("unchecked")
    private Map<IJadxAttrType<?>, IJadxAttribute> components() {
        // This and flags() read only kind 5's layout; any other kind fails the cast on first use.
        return (Map<IJadxAttrType<?>, IJadxAttribute>) i;
    }

    @SuppressWarnings("unchecked")
    private Set<AFlag> flags() {
        return (Set<AFlag>) h;
    }

    /** Whether nothing is stored (kind 8: no creations and no calls collected). */
    public boolean V() {
        // Kind 8 checks both of its lists; any other kind is treated as an attribute store, so
        // only kinds 5 and 8 may call this.
        if (g == 8)
            return ((java.util.List<?>) h).isEmpty() && ((java.util.List<?>) i).isEmpty();
        return flags().isEmpty() && components().isEmpty();
    }

    public <T extends IJadxAttribute> boolean H(IJadxAttrType<T> key) {
        // Looks only at the attribute map; flags live in the set and are checked with G.
        return components().containsKey(key);
    }

    @SuppressWarnings("unchecked")
    public <T extends IJadxAttribute> T I(IJadxAttrType<T> key) {
        // The stored value is returned as T without a check, and a missing key gives null.
        return (T) components().get(key);
    }

    /** The values kept in the list attribute of the key; empty when there is none. */
    @SuppressWarnings("unchecked")
    public <T> List<T> K(IJadxAttrType<AttrList<T>> key) {
        AttrList<T> list = (AttrList<T>) components().get(key);
        return list == null ? Collections.emptyList() : list.getList();
    }

    public boolean G(AFlag flag) {
        return flags().contains(flag);
    }

    public void j0(AFlag flag) {
        // Removing a flag that is not present changes nothing.
        flags().remove(flag);
    }

    public <T extends IJadxAttribute> void k0(IJadxAttrType<T> key) {
        // Removing a key that is not present changes nothing.
        components().remove(key);
    }

    public void l0(IJadxAttribute component) {
        // Removes by the component's own attribute type, so whatever attribute is stored under
        // that type goes, even a different instance.
        components().remove(component.getAttrType());
    }

    /** The annotation of the given class name, from the annotation list attribute. */
    public IAnnotation L(String name) {
        AnnotationsAttr annotations = (AnnotationsAttr) components().get(JadxAttrType.ANNOTATION_LIST);
        // Gives null when there is no annotation list attribute; otherwise the lookup by name is
        // left to AnnotationsAttr.
        return annotations == null ? null : annotations.get(name);
    }

    /** Every flag and attribute as text, flags first. */
    public List<String> N() {
        List<String> out = new ArrayList<>();
        // Flags come first in set order, then attributes in insertion order.
        for (AFlag flag : flags()) {
            out.add(flag.toString());
        }
        for (IJadxAttribute component : components().values()) {
            out.add(component.toAttrString());
        }
        return out;
    }

    // ---- kind 13: default node store -------------------------------------------------------

    @SuppressWarnings("unchecked")
    private List<NamedNode> made() {
        return (List<NamedNode>) h;
    }

    @Override
    public NamedNode createNode(int id, IntRange range, long version, boolean flag) {
        // The name joins var with the range's string form, so a null range gives varnull and an
        // end of 0. The cast keeps only the low 32 bits of version.
        NamedNode node = new NamedVersion("var" + range, (int) version, range == null ? 0 : range.end);
        // Every node made here is also kept in h, so getNodes returns it.
        made().add(node);
        return node;
    }

    @Override
    public void insertNode(NamedNode node) {
        // No duplicate check: inserting the same node twice lists it twice.
        made().add(node);
    }

    @Override
    public List<NamedNode> getNodes() {
        // Returns the stored list itself, not a copy, so changes made through it show up here.
        return made();
    }

    @Override
    public void addNote(IntRange range, long version, String note) {
        // Notes are keyed by range alone and build up in call order.
        notes.computeIfAbsent(range, k -> new ArrayList<>()).add(note);
    }

    // ---- kind 17: enum constant element value ----------------------------------------------

    /** Turns the enum constant into the expression Type.NAME for the converter. */
    @Override
    public void onEvent(Binding binding) {
        // The binding must be a NodeConverter, or the cast throws ClassCastException.
        NodeConverter converter = (NodeConverter) binding;
        descriptor2.ClassType type = converter.context.resolveType((String) h);
        // The result goes into converter.environment instead of being returned, pairing a leaf for
        // the resolved type with the constant name from i.
        converter.environment = new TaggedType(new nodes.NamedNode(0, new LeafNode(type), (String) i));
    }

    // ---- kind 20: type-argument binder ----------------------------------------------------

    @SuppressWarnings("unchecked")
    private Object boundTo(String name) {
        // A name with no binding, or a name bound to null, gives null.
        return ((Map<String, Object>) h).get(name);
    }

    @Override
    public void visitText(TextNode text) {
        // Overwrites i with this one result, so an unbound name leaves i null.
        i = boundTo(text.text);
    }

    @Override
    public void visitBound(BoundText boundText) {
        i = boundTo(boundText.text);
    }

    /** Every parameter's bound type in order; one without a bound type leaves no result. */
    @Override
    public void visitTextList(TextList textList) {
        // Example: with bindings {T→String, U→Integer}, parameters T, U give a two-item list. If U
        // were unbound or bound to a non-Descriptive value, i would become null and no partial
        // list would be kept.
        TermList terms = new TermList(textList.size());
        for (TextNode item : textList) {
            Object bound = boundTo(item.text);
            if (!(bound instanceof Descriptive)) {
                i = null;
                return;
            }
            terms.add((Descriptive) bound);
        }
        i = terms;
    }

    // ---- kind 22: optional match -----------------------------------------------------------

    /** Whether the value matches: the expected one if set, else the one bound first. */
    public boolean W(Object value) {
        // Null never matches and is never bound.
        if (value == null) {
            return false;
        }
        Maybe<?> expected = (Maybe<?>) h;
        // A present expectation compares with equals and never binds a value.
        if (expected != null && expected.present) {
            return value.equals(expected.value);
        }
        // With no expectation, the first non-null value is bound and later values must equal it.
        // For example, W("a") is true, W("a") again is true, and W("b") is false until m0 clears
        // the binding.
        if (i == null) {
            i = value;
            return true;
        }
        return i.equals(value);
    }

    /** Forgets the value bound by an earlier match. */
    public void m0() {
        i = null;
    }

    // ---- kind 24: value map ----------------------------------------------------------------

    private int indexOf(int id) {
        // A linear scan that returns the first hit; put never adds a second slot for an id it
        // already holds.
        int[] ids = (int[]) h;
        for (int k = 0; k < ids.length; k++) {
            if (ids[k] == id) {
                return k;
            }
        }
        return -1;
    }

    @Override
    public <V> ValueMap put(TypedKey<V> key, V value) {
        // Never changes this map. For an existing id, the result shares the ids array and gets a
        // cloned values array with that slot replaced.
        int[] ids = (int[]) h;
        Object[] values = (Object[]) i;
        int at = indexOf(key.id);
        if (at >= 0) {
            Object[] copy = values.clone();
            copy[at] = value;
            return new y_2(ids, copy);
        }
        // A new id is appended to copies of both arrays; for example, ids {1,2,3} plus id 4 become
        // {1,2,3,4}.
        int[] newIds = Arrays.copyOf(ids, ids.length + 1);
        Object[] newValues = Arrays.copyOf(values, values.length + 1);
        newIds[ids.length] = key.id;
        newValues[values.length] = value;
        return new y_2(newIds, newValues);
    }

    @Override
    public <V> ValueMap remove(TypedKey<V> key) {
        int[] ids = (int[]) h;
        Object[] values = (Object[]) i;
        int at = indexOf(key.id);
        if (at < 0) {
            // A missing key returns this same instance.
            return this;
        }
        // At three entries the map drops to a two-entry PairValueMap, keeping the other two slots:
        // at=0 keeps 1 and 2, at=1 keeps 0 and 2, and at=2 keeps 0 and 1.
        if (ids.length == 3) {
            int a = at == 0 ? 1 : 0;
            int b = at == 2 ? 1 : 2;
            return new PairValueMap(ids[a], values[a], ids[b], values[b]);
        }
        // Larger maps are rebuilt without the removed slot, with the other entries kept in order,
        // so the result still holds at least three.
        int[] newIds = new int[ids.length - 1];
        Object[] newValues = new Object[values.length - 1];
        for (int k = 0, n = 0; k < ids.length; k++) {
            if (k != at) {
                newIds[n] = ids[k];
                newValues[n] = values[k];
                n++;
            }
        }
        return new y_2(newIds, newValues);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <V> V get(TypedKey<V> key) {
        int at = indexOf(key.id);
        // A missing id gives null, the same as an id stored with a null value.
        return at < 0 ? null : (V) ((Object[]) i)[at];
    }

    @Override
    public String toString() {
        // Only kind 5 prints its contents, flags then attributes, comma-separated; every other
        // kind prints just its number, such as y_2(23).
        if (g == 5) {
            return String.join(", ", N());
        }
        return "y_2(" + g + ")";
    }
}
