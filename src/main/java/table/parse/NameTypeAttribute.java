/*
 * Reads two u2 indices: the first resolves to name2, and the second, when non-zero, resolves
 * through R to a ConstantMethodRef whose name and descriptor fill typeDescriptor and
 * typeSignature.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.constant.ConstantMethodRef;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class NameTypeAttribute extends Attribute {
	public String name2, typeDescriptor, typeSignature;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int s = input.readUnsignedShort();
		int q = input.readUnsignedShort();
		name2 = (String) constantValues.T(s).value;
		// A zero index leaves both fields at their previous values.
		if (q != 0) {
			ConstantMethodRef mr = constantValues.R(q);
			typeDescriptor = mr.name;
			typeSignature = mr.descriptor;
		}
	}
}
