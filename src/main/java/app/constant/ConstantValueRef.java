/*
 * Holds a constant-pool entry whose payload is one value, either given directly or, for tags 7, 8
 * and 16, read as a string from the entry under index when resolve runs.
 */
package app.constant;

import androidx.appcompat.widget.y_2;

public class ConstantValueRef extends ConstantEntry {
	@Override
	public void resolve (final y_2 collector) {
		if (this.tag == 7 || this.tag == 8 || this.tag == 16) {
			this.value = (String) collector.T(this.index).value;
			computeIsArray();
		}
	}

	public ConstantValueRef (final int tag, final int index) {
		super(tag);
		this.index = index;
	}

	public ConstantValueRef (final int tag, final Object value) {
		super(tag);
		this.value = value;
		computeIsArray();
	}

	/**
	 * Only tag 7 sets isArray: "[I" gives true, "java/lang/String" gives false, and an empty
	 * string gives false instead of failing on charAt.
	 */
	public final void computeIsArray () {
		if (this.tag == 7)
			this.isArray = ((String) this.value).length() > 0 && ((String) this.value).charAt(0) == 91;
	}

	@Override
	public boolean equals (final Object object) {
		if (object == this)
			return true;
		if (!(object instanceof ConstantValueRef))
			return false;
		final ConstantValueRef entry = (ConstantValueRef) object;
		return this.tag == entry.tag && this.isArray == entry.isArray && this.value.equals(entry.value);
	}

	public int index;
	public boolean isArray;
	public Object value;
}
