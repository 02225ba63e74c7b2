/*
 * Wraps one ExceptionTable and delegates reading to it, so repeated reads refill the same final
 * table instance.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class ExceptionTableAttribute extends Attribute {
	public final ExceptionTable table = new ExceptionTable();

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		table.read(input, constantValues);
	}
}
