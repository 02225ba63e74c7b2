/*
 * Stores a single u2 value from the stream as a raw index, without resolving it against the pool.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class IndexAttribute extends Attribute {
	public int index;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		index = input.readUnsignedShort();
	}
}
