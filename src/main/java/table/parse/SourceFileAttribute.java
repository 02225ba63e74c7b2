/*
 * Reads one u2 pool index and stores the string it resolves to as sourceFile.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class SourceFileAttribute extends Attribute {
	public String sourceFile;

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		this.sourceFile = (String) constantValues.T(input.readUnsignedShort()).value;
	}

}
