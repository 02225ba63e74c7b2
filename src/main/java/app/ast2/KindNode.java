/*
 * A leaf node whose behaviour is switched by a kind fixed at construction. Kinds 0 and 1 carry one
 * item, and kind 2 a set of items. In apply, kinds 0 and 1 each write their own text, and any
 * other kind writes a third. In createChild, kind 0 checks the requested item against its own and
 * prepares the resumed flow node's payload. It may return an existing sole value or append a cycle
 * guard, and otherwise builds a slot. Kind 1 returns a frame for its item. Only kind 2 copies,
 * turning its set into a cycle guard for the earliest available member.
 */
package app.ast2;

import analysis.PrioritizedItem;
import androidx.activity.result.d_2;
import app.config.Maybe;
import app.coverage.Coverage;
import app.graph3.Node;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

/** Node whose behaviour depends on {@link #kind}: kinds 0 and 1 hold an item, kind 2 a set of items. */
public class KindNode extends LeafNode {
	/**
	 * Character data for decodeString: indexes 0-12, 13-18 and 19-27 give the texts of apply, and
	 * 28-60 the exception message in createChild.
	 */
	private static short[] ENCODED = { (short)3730, (short)3730, (short)3736, (short)3806, (short)3793, (short)3798, (short)3801, (short)3796, (short)3796, (short)3777, (short)3736, (short)3779, (short)3736, (short)8973, (short)8973, (short)8967, (short)9027, (short)9032, (short)8967, (short)1872, (short)1872, (short)1882, (short)1816, (short)1800, (short)1823, (short)1819, (short)1809, (short)1857, (short)820, (short)799, (short)848, (short)771, (short)772, (short)785, (short)772, (short)789, (short)797, (short)789, (short)798, (short)772, (short)848, (short)787, (short)796, (short)785, (short)793, (short)797, (short)793, (short)798, (short)791, (short)848, (short)775, (short)770, (short)799, (short)798, (short)791, (short)848, (short)786, (short)796, (short)799, (short)787, (short)795 };

/**
 * Returns to - from characters, each being ENCODED[from + i] XOR key.
 */
private static String decodeString(int from, int to, int key) {
	char[] out = new char[to - from];
	for (int i = 0; i < to - from; i++)
		out[i] = (char)(ENCODED[from + i] ^ key);
	return new String(out);
}
/** Selects the behaviour of {@link #apply}, {@link #createChild} and {@link #copyWith}. */
public final int kind;

/** An item for kinds 0 and 1, a set of items for kind 2. */
public Object payload;

@Override
public void onResult(d_2 diagnostics) {
}

public KindNode(PrioritizedItem save, int kind) {
	super(Coverage.UNKNOWN);
	this.kind = kind;
	// The payload is stored as a single item here, so kind 2 has to come from the set constructor,
	// because copyWith casts the payload to a Set.
	this.payload = save;
}

@Override
public CodeWriter apply(CodeWriter codeWriter) {
	// Kind 2 and any other value fall through to the third text.
	switch (kind) {
	case 0: {
		String s1 = decodeString(13, 19, 8999);
		codeWriter.write(s1);
		return codeWriter.writeSeparator();
	}
	case 1: {
		String s3 = decodeString(0, 13, 3768);
		codeWriter.write(s3).writeSeparator();
		return codeWriter;
	}
	}
	String s2 = decodeString(19, 28, 1914);
	return codeWriter.write(s2).writeSeparator();
}

@Override
public Node createChild(FlowNode resume, PrioritizedItem save, Vector available) {
	switch (kind) {
	case 0: {
		PrioritizedItem landing = (PrioritizedItem)payload;
		// The comparison is by identity, so a different item, even an equal one, throws a
		// RuntimeException.
		if (save != landing) {
			String s1 = decodeString(28, 61, 880);
			throw new RuntimeException(s1);
		}
		Node nested = resume.payload;
		ChildCheck check = null;
		// A trailing ChildCheck in a nested sequence is taken over: its comment is cleared and the
		// slot targets the check's target. getLast throws if that sequence is empty.
		if (nested instanceof SequenceNode2) {
			SequenceNode2 subSeq = (SequenceNode2)nested;
			Node lastEntry = subSeq.items.getLast().payload;
			if (lastEntry instanceof ChildCheck) {
				subSeq.items.getLast().setComment("");
				check = (ChildCheck)lastEntry;
			}
		}
		Node result = null;
		if (check != null) {
			result = SlotNode.create(check.target, resume, save);
		} else {
			SequenceNode2 target = null;
			nested = resume.payload;
			if (nested instanceof SequenceNode2) {
				target = (SequenceNode2)nested;
			} else {
				// Wrap the single payload in a sequence so that a guard can be appended.
				LinkedList<FlowNode> items = new LinkedList<FlowNode>();
				items.add(new FlowNode(nested));
				target = new SequenceNode2(items, true);
				// The new sequence becomes the resumed node's payload and is owned by it, so later
				// steps see the wrapped form.
				resume.payload = target;
				target.owner = resume;
			}
			// A sole non-text value is returned unchanged when it does not stand for the saved
			// item. That covers a guard or reference pointing at another item, and any other node
			// that is not locked.
			Maybe<FlowNode> soleValue = target.getOptionalValue();
			if (soleValue.present) {
				FlowNode valueNode = (FlowNode)soleValue.value;
				Node targetNode = valueNode.payload;
				PrioritizedItem guardTarget = null;
				boolean differs;
				if (targetNode instanceof CycleGuard) {
					CycleGuard refHolder = (CycleGuard)targetNode;
					guardTarget = refHolder.target;
					differs = !guardTarget.equals(save);
				} else if (!(targetNode instanceof ReferenceNode2)) {
					differs = !targetNode.isLocked();
				} else {
					ReferenceNode2 refNode = (ReferenceNode2)targetNode;
					guardTarget = refNode.target;
					differs = !guardTarget.equals(save);
				}
				if (differs) {
					result = targetNode;
					return result;
				}
			}
			// When the last non-text item is locked, a cycle guard for the saved item is appended
			// to the end of the sequence.
			FlowNode nextToLast = target.getLastUnwrapped();
			if (nextToLast != null && nextToLast.payload.isLocked()) {
				Node guard = new CycleGuard(context, save, true);
				FlowNode next = new FlowNode(guard);
				target.items.add(next);
			}
			result = SlotNode.create(null, resume, save);
		}
		return result;
	}
	case 1: {
		Node result = null;
		PrioritizedItem landing = (PrioritizedItem)payload;
		// A frame is returned only when the requested item is the stored one by identity;
		// otherwise the result is null.
		if (save == landing) {
			result = new FrameNode(resume);
		}
		return result;
	}
	}
	return null;
}

@Override
public Node copyWith(Vector available) {
	switch (kind) {
	case 2: {
		// Keep the item of the set that appears first in the available items.
		PrioritizedItem kept = null;
		// Keeps the lowest index seen, starting from MAX_VALUE so that any present item wins;
		// absent items (index -1) are skipped. Example: set {a, b} with available [b, x, a] keeps
		// b at index 0.
		int idx = Integer.MAX_VALUE;
		Iterator<PrioritizedItem> encoderIdx = ((Set<PrioritizedItem>)payload).iterator();
		while (encoderIdx.hasNext()) {
			PrioritizedItem candidate = encoderIdx.next();
			int pos = available.indexOf(candidate);
			// Only a strictly lower index replaces the current choice, so ties keep the earlier
			// candidate.
			if (pos < 0 || idx <= pos)
				continue;
			idx = pos;
			kept = candidate;
		}
		CycleGuard result = null;
		if (kept != null) {
			boolean matches = false;
			// The guard's flag is true only when the kept item is the active one; otherwise the
			// kept item is first marked used.
			PrioritizedItem selected = PrioritizedItem.findActive(available);
			if (selected == kept) {
				matches = true;
			} else {
				kept.markUsed();
			}
			result = new CycleGuard(context, kept, matches);
		}
		// Null when no member of the set appears in available.
		return result;
	}
	}
	return null;
}

public KindNode(Coverage coverage, Set memberGroups) {
	super(coverage);
	this.kind = 2;
	this.payload = memberGroups;
}

@Override
public Coverage getCoverage() {
	switch (kind) {
	case 0:
	case 1:
		return context;
	}
	return context;
}
}
