/*
 * Models a persistent stack of typed slots: each HistoryChain is an immutable link holding a
 * parent, a depth count and a SlotRef, and pushing builds new links without altering older ones.
 * pushTypes pops one link per type in a signature's first list, pushes one per type in its second,
 * and reports the popped and pushed SlotRefs. slotAt and collectNodes walk down from the tip
 * through getParent, which throws LoadException at the root.
 */
package core.history;

import androidx.appcompat.widget.y_2;

import java.util.ArrayList;
import java.util.List;

import app.config.LoadException;

import app.tree7.Token;

import app.typemodel.Kind;
import app.typemodel.TypeList;

public class HistoryChain {
	private static short[] encoded = { 1462, 1417, 1416, 1421, 1412, 1473, 1425, 1427, 1422, 1410, 1412, 1426, 1426,
			1416, 1423, 1414, 1473, 9131, 9137, 9131, 6843, 6784, 6794, 6795, 6812, 6812, 6811, 6784, 6862, 6810, 6807,
			6814, 6795, 6862, 6813, 6810, 6799, 6797, 6789, 3994, 4029, 4008, 4010, 4002, 4073, 4028, 4007, 4013, 4012,
			4027, 4015, 4005, 4006, 4030, 29852, 29921 };

	// persistent stack: push returns new tip, old tip preserved
	public final long length;
	public final HistoryChain parent;
	public final SlotRef node;

	public HistoryChain(HistoryChain parent, Kind k) {
		this.parent = parent;
		// length counts links above the root, so three pushes give length 3; parent must be
		// non-null here.
		this.length = parent.length + 1L;
		this.node = new SlotRef(k);
	}

	public HistoryChain pushTypes(y_2 ann, List<SlotRef> outBefore, List<SlotRef> outAfter, Token stackOf) {
		HistoryChain chain = this;
		// With both lists empty the same chain comes back and neither output list changes.
		boolean emptySignature = ((TypeList) ann.h).isEmpty() && ((TypeList) ann.i).isEmpty();
		if (emptySignature) {
			return chain;
		}

		try {
			// Each type in the first list pops one link and records its node in outBefore, tip
			// first; only the number of types matters, not their values.
			for (Kind f : (TypeList) ann.h) {
				outBefore.add(chain.node);
				chain = chain.getParent();
			}
			TypeList after = (TypeList) ann.i;
			// Pushing in reverse leaves after.get(0) on top: for after = [A, B], B is pushed first
			// and A ends at the tip.
			for (int j = after.size() - 1; j >= 0; j--) {
				chain = new HistoryChain(chain, (Kind) after.get(j));
			}
			HistoryChain cursor = chain;
			// Walks the new links from the tip, so outAfter lists nodes in the same order as
			// after.
			for (Kind f : after) {
				outAfter.add(cursor.node);
				cursor = cursor.getParent();
			}
		} catch (LoadException e) {
			throw new LoadException(decodeChars(0, 17, 1505) + stackOf + decodeChars(17, 20, 9099) + e.getMessage());
		}
		return chain;
	}

	// index: 0 = tip, 1 = one below tip, etc.
	public CacheSlot slotAt(int index) {
		HistoryChain c = this;
		// Index 0 returns this link's slot; an index past the root throws from getParent.
		while (index > 0) {
			c = c.getParent();
			index--;
		}
		SlotRef node = c.node;
		// Only the root has a null node, so this fires when index lands exactly on the root.
		if (node == null) {
			throw new LoadException(decodeChars(20, 39, 6894));
		}
		return node.slot;
	}

	// collect slots by walking down from tip, after skipping the first ones
	public List<SlotRef> collectNodes(int skip, long count) {
		List<SlotRef> result = new ArrayList<>();
		HistoryChain c = this;
		// Skipped links still advance the walk, and getParent runs after every step including the
		// last add; with skip 1 and count 2 it returns the nodes one and two below the tip and
		// needs a third link below to exist.
		while (count > 0) {
			if (skip > 0) {
				skip--;
			} else {
				result.add(c.node);
				count--;
			}
			c = c.getParent();
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		HistoryChain parent = this;
		// Stops at the root, whose node is null, so each pushed slot is printed once from tip to
		// bottom.
		while (parent != null) {
			SlotRef node = parent.node;
			if (node != null) {
				CacheSlot slot = node.slot;
				sb.append(slot).append('[').append(slot.owner).append(decodeChars(54, 56, 29889));
				parent = parent.parent;
			} else {
				return sb.toString();
			}
		}
		return sb.toString();
	}

	// root node: length=0, parent=null, node=null
	public HistoryChain() {
		// The root is the only link with null parent and node; getParent and slotAt throw on
		// reaching it.
		this.length = 0;
		this.parent = null;
		this.node = null;
	}

	private static String decodeChars(int start, int end, int key) {
		char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++) {
			result[i] = (char) (encoded[start + i] ^ key);
		}
		return new String(result);
	}

	/**
	 * Used for every downward step, so running off the root yields LoadException rather than a
	 * NullPointerException.
	 */
	public final HistoryChain getParent() {
		HistoryChain p = parent;
		if (p == null) {
			throw new LoadException(decodeChars(39, 54, 4041));
		}
		return p;
	}

}
