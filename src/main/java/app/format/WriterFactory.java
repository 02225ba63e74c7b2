/*
 * Builds member keys from BaksmaliFormatter's short descriptors for the class context passed to
 * the base constructor. nameOf and keyOf only forward to the base methods, so the keys match that
 * formatter's output exactly.
 */
package app.format;

import com.android.tools.smali.baksmali.formatter.BaksmaliFormatter;
import com.android.tools.smali.dexlib2.iface.reference.FieldReference;
import com.android.tools.smali.dexlib2.iface.reference.MethodReference;

/**
 * Formats member references as the class writer keys them: a field as name:type, a method as
 * name(params)return.
 */
public class WriterFactory extends BaksmaliFormatter {
    public WriterFactory(String classContext) {
        super(classContext);
    }

    public String nameOf(FieldReference field) {
        return getShortFieldDescriptor(field);
    }

    public String keyOf(MethodReference method) {
        return getShortMethodDescriptor(method);
    }
}
