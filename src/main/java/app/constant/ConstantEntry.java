package app.constant;

import androidx.appcompat.widget.y_2;

/**
 * Represents an entry in the constant-pool table
 */

public class ConstantEntry {
	/**
	 * The tag is fixed here and decides how subclasses resolve and validate.
	 */
	public ConstantEntry (final int tag) {
		this.tag = tag;
	}

	// resolves pool indexes into values; does nothing by default
	public void resolve (final y_2 collector) {
	}

	public final int tag;
}
