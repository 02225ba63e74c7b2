/*
 * A typed node bound to a typeflow node. Its name comes from the owner's label and its type from
 * the owner's current value, so both follow the owner rather than being stored here. The
 * constructor registers the node in the owner's listener list. onChanged then swaps in a new
 * owner, after which the name, type and string form all follow that new owner.
 */
package nodes2;

import androidx.appcompat.widget.x_2;

import nodes.TypedNode;
import nodes.Visitor;

import descriptor2.Type;

import typeflow.Listener;
import typeflow.Node;

public class OwnedNode extends TypedNode implements Listener {
	
	private static short[] value = {21548, 21507, 21518, 21532, 21532, 21545, 21510, 21507, 21514, 21539, 21504, 21516, 21518, 21507, 21561, 21518, 21533, 21510, 21518, 21517, 21507, 21514, 21565, 21514, 21513, 21514, 21533, 21514, 21505, 21516, 21514, 21546, 21527, 21535, 21533, 21514, 21532, 21532, 21510, 21504, 21505, 21524, 21531, 21526, 21535, 21514, 21586, 28989, 28977, 29055, 29040, 29052, 29044, 28972, 19642};
	public int index;
	public Node owner;
	
	public OwnedNode(final int offset, final int index, final Node owner) {
		// Null is given as the node's own type because type() answers from the owner instead.
		super(offset, null);
		this.index = index;
		this.owner = owner;
		// Registering here requires a non-null owner, and each new instance adds one more listener
		// entry. Nothing in this class removes it.
		owner.listeners.add(this);
	}
	
	@Override
	public void accept(final Visitor visitor) {
		visitor.visitOwned(this);
	}
	
	@Override
	public String getName() {
		return owner.label;
	}
	
	@Override
	public String toString() {
		// The text is built from three pool slices (entries 0 to 46, 47 to 53, and 54), each with
		// its own seed. The owner's value goes between the first two and the owner's label between
		// the last two.
		return x_2.a(androidx.activity.result.a_2.a(decodeName(0, 47, 21615)).append(owner.getValue()).append(decodeName(47, 54, 28945)), owner.label, decodeName(54, 55, 19655));
	}
	
	// XOR-decodes a slice of the encoded pool
	private static String decodeName(final int start, final int end, final int seed) {
		final char[] ch = new char[end - start];
		for (int i = 0; i < end - start; ++i) {
			ch[i] = (char) (value[start + i] ^ seed);
		}
		return new String(ch);
	}
	
	@Override
	public Type type() {
		return owner.getValue();
	}
	
	@Override
	public boolean isReady() {
		return true;
	}
	
	@Override
	public void onChanged(final Node owner) {
		this.owner = owner;
	}
	
	public Node getOwner() {
		return owner;
	}
}
