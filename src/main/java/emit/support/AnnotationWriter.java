/*
 * Renders annotations as source text into a NodeMetadata output. writeAnnotations reads the
 * attribute table stored under ScopeKey.ATTRIBUTES in the given scope, drops entries whose type
 * name starts with a fixed prefix, and hands each other one to writeAnnotation on its own indented
 * line. writeAnnotation prints '@', the type name from nameWriter and an optional argument list.
 * Each argument value goes through writeValue, which quotes strings and characters with the
 * model's escaper, formats boxed numbers with Numbers, and recurses into Iterables and nested
 * annotations.
 */
package emit.support;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import app.router.ClassInfo;
import app.scope.BaseScope;
import app.scope.ScopeApi;
import app.scope.ScopeKey;
import app.table.Attribute;
import app.table.EntryTable;
import app.signature.TypeSignature;
import app.property.PropertyFactory;
import exception.AppException;

public class AnnotationWriter {

    public final ClassInfo model;

    public final NameWriter nameWriter;

    /**
     * decodeChars reads fixed index ranges of this table, one range per call site, so inserting or
     * removing entries moves every later range.
     */
    private static short[] encodedChars = {
            6712,
            6717,
            6704,
            6698,
            6709,
            6711,
            6770,
            6717,
            6706,
            6706,
            6707,
            6696,
            6717,
            6696,
            6709,
            6707,
            6706,
            6770,
            2775,
            2764,
            2773,
            2773,
            2667,
            2669,
            2666,
            2682,
            7022,
            7017,
            7012,
            7035,
            7021,
            3915,
            3846,
            3849,
            3844,
            3862,
            3862,
            6621,
            6609,
            56,
            26,
            21,
            92,
            15,
            91,
            31,
            30,
            24,
            20,
            31,
            30,
            91,
            13,
            26,
            23,
            14,
            30,
            65,
            91,
            4520,
            4512,
            1616,
            186,
            173,
            160,
            185,
            169,
            3569,
            3564,
            3569,
            2128,
            2140
    };

    /**
     * model supplies the escaper used for quoting and nameWriter writes every type name, including
     * those inside nested values.
     */
    public AnnotationWriter(ClassInfo model, NameWriter nameWriter) {
        this.model = model;
        this.nameWriter = nameWriter;
    }

    public final void writeAnnotations(ScopeApi locals, NodeMetadata out) {
        // The cast requires locals to be a BaseScope; any other ScopeApi implementation throws
        // ClassCastException here.
        EntryTable mb = (EntryTable) ((BaseScope) locals).store.localLookup(ScopeKey.ATTRIBUTES);
        // A missing or empty table writes nothing at all, not even a line break.
        if (mb == null || mb.entries.isEmpty()) {
            return;
        }
        Collection<Attribute> values = mb.entries.values();
        for (Attribute a : values) {
            String name = a.type.name();
            // Annotations whose type name matches the prefix are left out entirely; all others are
            // written in the map's iteration order.
            if (!name.startsWith(decodeChars(0, 18, 6748))) {
                // Each written annotation starts a new indented line, while nested annotations
                // from writeValue stay inline.
                out.beginLine();
                out.indent();
                writeAnnotation(out, a);
            }
        }
    }

    public void writeValue(NodeMetadata out, Object value) {

        String s;

        // Null writes a fixed literal and returns before any type test.
        if (value == null) {
            out.write(decodeChars(18, 22, 2745));
            return;
        }

        if (value instanceof String) {

            s = model.escaper.text.quoter.quoteString((String) value);

        } else if (value instanceof Integer) {

            s = Numbers.formatInteger((Integer) value);

        } else if (value instanceof Character) {

            s = model.escaper.text.quoter.quoteChar((Character) value);

        } else if (value instanceof Boolean) {

            // A Boolean selects one of two fixed words; Boolean.TRUE.equals also matches a
            // distinct Boolean object holding true.
            s = Boolean.TRUE.equals(value) ? decodeChars(22, 26, 2591) : decodeChars(26, 31, 6920);

        } else if (value instanceof Float) {

            s = Numbers.formatFloat((Float) value);

        } else if (value instanceof Double) {

            s = Numbers.formatDouble((Double) value);

        } else if (value instanceof Long) {

            s = Numbers.formatLong((Long) value);

        } else if (value instanceof Short) {

            s = Numbers.formatShort((Short) value);

        } else if (value instanceof Byte) {

            s = Numbers.formatByte((Byte) value);

        } else {

            if (value instanceof TypeSignature) {

                nameWriter.writeName(out, (TypeSignature) value);
                // The type name is written directly, and a fixed suffix is then emitted through s
                // by the shared write at the end.
                s = decodeChars(31, 37, 3941);

            } else if (value instanceof PropertyFactory) {

                // The property writes itself, so the return skips the shared final write.
                PropertyWriter.writeProperty(out, (PropertyFactory) value, nameWriter);
                return;

            } else if (value instanceof Iterable) {

                // The separator goes only between elements, so a list of 1 and 2 becomes {1,
                // separator, 2} with no trailing separator, and an empty Iterable becomes {}.
                out.write('{');
                Iterable<?> iterable = (Iterable<?>) value;
                Iterator<?> iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    writeValue(out, element);
                    if (iterator.hasNext()) {
                        out.write(decodeChars(37, 39, 6641));
                    }
                }
                out.write('}');
                return;

            } else if (value instanceof Attribute) {

                // A nested annotation is written inline through writeAnnotation, with no new line
                // or indent.
                writeAnnotation(out, (Attribute) value);
                return;

            } else {
                // Any other type fails with an AppException whose message holds the value and its
                // class.
                throw new AppException(decodeChars(39, 59, 123) + value
                        + decodeChars(59, 61, 4488) + String.valueOf(value.getClass()) + decodeChars(61, 62, 1657));
            }

        }

        // Only the scalar branches and the TypeSignature branch reach this write; every other
        // branch has already returned.
        out.write(s);

    }

    public final void writeAnnotation(NodeMetadata out, Attribute annotation) {
        out.write('@');
        nameWriter.writeName(out, annotation.type);
        Map<String, Object> arguments = annotation.arguments;
        // With no arguments the annotation ends at its name, with no parentheses.
        if (arguments.isEmpty()) {
            return;
        }
        out.write('(');
        // A single argument under the fixed key is written as its value alone, giving @Name(v); a
        // single argument under any other key falls through to the keyed loop.
        boolean onlyValue = arguments.size() == 1;
        if (onlyValue) {
            String key = decodeChars(62, 67, 204);
            if (arguments.containsKey(key)) {
                Object content = arguments.get(key);
                writeValue(out, content);
                out.write(')');
                return;
            }
        }
        // Each entry is written as its key, a fixed separator and its value, with a delimiter only
        // between entries; the cast of the key assumes String keys.
        for (var i = arguments.entrySet().iterator(); i.hasNext();) {
            var content = (Map.Entry<?, ?>) i.next();
            out.write((String) content.getKey());
            out.write(decodeChars(67, 70, 3537));
            writeValue(out, content.getValue());
            if (i.hasNext()) {
                out.write(decodeChars(70, 72, 2172));
            }
        }
        out.write(')');
    }

    /**
     * Each short in [start, end) is XORed with key and cut to a char; end must not be below start
     * and must stay within the table.
     */
    private static String decodeChars(int start, int end, int key) {

        char[] chars = new char[end - start];

        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) ((int) encodedChars[start + i] ^ key);
        }

        String result = new String(chars);

        return result;
    }

}
