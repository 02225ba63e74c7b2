/*
 * Reads a one-byte parameter count, then one annotation list per parameter through
 * AnnotationParser.readAnnotations.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.expr2.ClassTypeSig;
import app.sets.ExactSkipInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParameterAnnotations extends Attribute {
	public List<List<ClassTypeSig>> parameterAnnotations;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		// The count is a single unsigned byte, so at most 255 lists are read.
		int c = input.readUnsignedByte();
		if (c > 0) {
			parameterAnnotations = new ArrayList<List<ClassTypeSig>>(c);
			for (int p = 0; p < c; ++p) {
				List<ClassTypeSig> tsList = AnnotationParser.readAnnotations(constantValues, input);
				// List position matches parameter position; parameters without annotations get
				// empty lists.
				parameterAnnotations.add(tsList);
			}
		} else {
			parameterAnnotations = Collections.emptyList();
		}
	}
}
