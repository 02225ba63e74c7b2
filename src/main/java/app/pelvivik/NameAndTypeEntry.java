/*
 * Reads a pair of pool indexes and resolves each through cp.Q and the ConstantValueRef value into
 * name and descriptor, then reads any attributes.
 */
package app.pelvivik;

import androidx.appcompat.widget.y_2;

import app.constant.ConstantValueRef;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class NameAndTypeEntry extends MemberBase {
    public final String name;
    public final String descriptor;
    public NameAndTypeEntry(ExactSkipInputStream in, y_2 cp) throws IOException {
        // Access flags are fixed at zero because the record holds no flag field.
        accessFlags = 0;
        int nameIdx = in.readUnsignedShort();
        int descIdx = in.readUnsignedShort();
        name = (String) ((ConstantValueRef) cp.Q(nameIdx)).value;
        descriptor = (String) ((ConstantValueRef) cp.Q(descIdx)).value;
        attributes = readAttributes(in, cp);
    }

    @Override
    public String toString() {
        return name;
    }
}
