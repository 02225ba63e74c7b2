/*
 * Holds a single annotation element value, parsed with AnnotationParser.readElementValue when read
 * is called.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.expr2.BaseNode;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class ElementValue extends Attribute {
	public BaseNode value;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		value = AnnotationParser.readElementValue(input, constantValues);
	}
}
