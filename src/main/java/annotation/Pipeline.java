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
 * One type annotation: where it applies (target type, target information, type path) and the
 * annotation itself.
 */
public class Pipeline {
    public final Filter filter;
    public final Constant target;
    public final ItemList path;
    public final Element annotation;

    public Pipeline(Filter filter, Constant target, ItemList path, Type type, Map<String, AttributeReader.Value> values) {
        this.filter = filter;
        this.target = target;
        this.path = path;
        this.annotation = new Element(type, values);
    }

    public CodeWriter writeTo(CodeWriter writer) {
        return annotation.apply(writer);
    }

    public void visitEntries(d_2 collector) {
        annotation.visit(collector);
    }
}
