/*
 * Holds an annotation's type and its named values, and writes itself as "@Type" with an optional
 * parenthesised list of the values. visit reports the annotation type and the types its values use
 * to a collector. hidden is only a flag here; neither apply nor visit reads it.
 */
package app.element;

import androidx.activity.result.d_2;
import app.output.CodeWriter;
import app.output.Transform;
import app.records.AttributeReader;
import app.typemodel.Type;
import java.util.Map;

/**
 * An annotation read from the class file (its type and its named element values); a hidden one
 * is left out of the listing.
 */
public class Element implements Transform {
    public boolean hidden;
    public final Type type;
    public final Map<String, AttributeReader.Value> values;

    public Element(Type type, Map<String, AttributeReader.Value> values) {
        this.type = type;
        this.values = values;
    }

    @Override
    public CodeWriter apply(CodeWriter writer) {
        writer.write("@").writeNode(type);
        // An empty map writes "@T" with no parentheses at all.
        if (!values.isEmpty()) {
            writer.write("(");
            boolean first = true;
            for (Map.Entry<String, AttributeReader.Value> e : values.entrySet()) {
                if (!first) writer.write(", ");
                first = false;
                // A sole "value" element is written without its name.
                if (values.size() > 1 || !e.getKey().equals("value")) writer.write(e.getKey()).write(" = ");
                e.getValue().apply(writer);
            }
            writer.write(")");
        }
        return writer;
    }

    /** Reports the annotation's type and the types its values use. */
    public void visit(d_2 collector) {
        // The annotation type is reported first, then each value reports to the same collector, in
        // map order.
        collector.x(type);
        for (AttributeReader.Value value : values.values()) value.onResult(collector);
    }

    @Override
    public String toString() {
        return "@" + type + values;
    }
}
