/*
 * Reads entries each made of a u2 index resolved through R and a counted list of u2 indices
 * resolved through Q. classes and bounds are parallel lists: position i in each belongs to the
 * same entry. read appends to both lists and never clears them.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.constant.ConstantEntry;
import app.constant.ConstantMethodRef;
import app.sets.ExactSkipInputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HandlerTable extends Attribute {
	public final List<ConstantMethodRef> classes;
	public final List<List<ConstantEntry>> bounds;

	public HandlerTable() {
		classes = new ArrayList<>();
		bounds = new ArrayList<>();
	}

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		int c = input.readUnsignedShort();
		for (int p = 0; p < c; ++p) {
			int h = input.readUnsignedShort();
			int b = input.readUnsignedShort();
			ArrayList<ConstantEntry> bl = new ArrayList<ConstantEntry>();
			for (int q = 0; q < b; ++q) {
				bl.add(constantValues.Q(input.readUnsignedShort()));
			}
			this.classes.add(constantValues.R(h));
			this.bounds.add(bl);
		}
	}
}
