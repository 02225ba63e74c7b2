/*
 * Extends Element with the annotation's target type, target information and type path, and passes
 * writing and entry visiting straight on to Element.
 */
package annotation;

import androidx.activity.result.d_2;
import app.element.Element;
import app.format2.ItemList;
import app.output.CodeWriter;
import app.records.AttributeReader;
import app.records.Constant;
import app.records.Filter;
import app.typemodel.Type;
import java.util.Map;

/**
 * One type annotation: the annotation itself, and where it applies (target type, target
 * information, and the type path: the steps from the annotated type to the annotated part).
 */
public class Pipeline extends Element {
    /**
     * The kind of place the annotation targets.
     */
    public final Filter filter;
    public final Constant target;
    /**
     * The steps from the annotated type to the annotated part.
     */
    public final ItemList path;

    public Pipeline(Filter filter, Constant target, ItemList path, Type type, Map<String, AttributeReader.Value> values) {
        super(type, values);
        this.filter = filter;
        this.target = target;
        this.path = path;
    }

    /**
     * Writes the annotation through Element.apply and returns the writer from that call.
     */
    public CodeWriter writeTo(CodeWriter writer) {
        return apply(writer);
    }

    /**
     * Hands the collector to Element.visit.
     */
    public void visitEntries(d_2 collector) {
        visit(collector);
    }
}
