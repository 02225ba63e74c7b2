/*
 * Wraps a CacheSlot that can be replaced, so after merges several SlotRefs can share one slot and
 * its combined ids and weight.
 */
package core.history;

import app.config.Directive;
import app.typemodel.Kind;

import java.util.Objects;
import java.util.Set;

public class SlotRef {
	public SlotRef(Kind typeTag) {
		this.slot = new CacheSlot(typeTag);
	}

	public CacheSlot slot;

	@Override
	public String toString() {
		return slot.toString();
	}

	public void mergeInto(SlotRef other, Set<Directive> directives) {
		CacheSlot target = this.slot;
		CacheSlot source = other.slot;

		Objects.requireNonNull(target);
		// Owners are compared by reference, and a mismatch adds strict rather than stopping the
		// merge.
		if (source.owner != target.owner) {
			directives.add(Directive.strict);
		}

		// Merge source info into target
		target.ids.addAll(source.ids);
		target.weight += source.weight;
		// Later reads through other see the merged slot; other refs still holding source are not
		// repointed.
		other.slot = this.slot;
	}
}
