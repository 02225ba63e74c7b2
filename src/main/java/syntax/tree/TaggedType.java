/*
 * ClassType node whose payload kind is set by a final tag: 0 for a ClassRef, 1 for an Expression,
 * the no-argument constructor giving tag 0 with a null value. accept dispatches on the tag to
 * visitChoiceRef or visitChoiceType, and toString picks a decoded prefix by tag and adds a shared
 * decoded suffix.
 */
package syntax.tree;

import nodes.Expression;

public class TaggedType implements ClassType {

    private static short[] encoded = { 29610, 20276, 20253, 20244, 20252,
            20244, 20255, 20229, 20263, 20240, 20253, 20228, 20244, 20272,
            20227, 20227, 20240, 20232, 20280, 20255, 20248, 20229, 20248,
            20240, 20253, 20248, 20235, 20244, 20227, 20276, 20253, 20244,
            20252, 20244, 20255, 20229, 20263, 20240, 20253, 20228, 20244,
            20234, 30319, 30290, 30298, 30296, 30287, 30297, 30297, 30275,
            30277, 30276, 30319, 30278, 30287, 30279, 30287, 30276, 30302,
            30332, 30283, 30278, 30303, 30287, 30289 };

    public final int tag;
	/**
	 * Public and mutable, but toString casts it by tag, so it must stay a ClassRef while tag is 0
	 * and an Expression otherwise; null passes the cast.
	 */
	public Object value;

	public TaggedType() {
		tag = 0;
		value = null;
	}

	@Override
	public void accept(Visitor v) {
        switch (tag) {
			case 0: {
				v.visitChoiceRef(this);
				break;
			}
			case 1: {
				v.visitChoiceType(this);
				break;
			}
		}
	}

    @Override public String toString() {
        String suffix = decode(0, 1, 29655);switch (tag) { case 0: return decode(1, 42, 20337) + (ClassRef) value + suffix; default: return decode(42, 65, 30250) + (Expression) value + suffix; } }

    public TaggedType(Expression value) {
        this.tag = 1;
        this.value = value;
    }

    public TaggedType(ClassRef value) {
        this.tag = 0;
        this.value = value;
    }

    private static String decode(int s, int e, int k) {
        char[] buf = new char[e - s];
        for (int i = 0; i < e - s; ++i) {
            buf[i] = (char) ((int) encoded[s + i] ^ k);
        }
        return new String(buf);
    }

}
