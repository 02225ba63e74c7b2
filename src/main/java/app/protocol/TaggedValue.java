/*
 * Tag paired with a list of arbitrary values. EntryListPacket.entrySize counts these values when
 * it sizes a packet.
 */
package app.protocol;

import app.collect.ArrayUtils;
import app.types.TypeDescriptorPair;

import java.util.Collections;
import java.util.List;

public final class TaggedValue {
	public final TypeDescriptorPair tag;
	public final List<Object> values;

	public TaggedValue(TypeDescriptorPair tag, Object... values) {
		this.tag = tag;
		// When ArrayUtils.isEmpty reports the varargs empty, Collections.emptyList is used, so
		// values.size() reads 0.
		this.values = ArrayUtils.isEmpty(values) ? Collections.emptyList() : ArrayUtils.asList(values);
	}
}
