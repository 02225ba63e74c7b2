/*
 * Block node made of a name expression and an ordered list of clauses, with nested types for the
 * clause and item shapes. A Clause records the element that owns it; Group clauses carry a list of
 * items and Single clauses carry one item. Leaf, which wraps a source expression, and Blank are
 * the item types defined here. Each nested type reports itself through its own Visitor method, and
 * the toString methods build their text from a prefix decoded from a per-class short table.
 */
package app.tree3;

import java.util.List;

import nodes.Expression;

public class Definition implements Node {
	public Definition(Expression name, List<Clause> clauses) {
		this.name = name;
		this.clauses = clauses;
	}

	/**
	 * One Blank held statically; Blank has no fields, so this single instance can serve every use.
	 */
	public static final Blank EMPTY = new Blank();
	@Override
	public boolean isBlock() {
		return true;
	}

	public Expression name;
	public List<Clause> clauses;
	@Override
	public void accept(Visitor visitor) {
		visitor.visitDefinition(this);
	}

	@Override
	public Expression getTarget() {
		return this.name;
	}

	/**
	 * Base for clauses; subclasses pass the owning element up through super(owner), and getOwner
	 * returns it.
	 */
	public static abstract class Clause implements Node {
		public Clause(Element owner) {
			this.owner = owner;
		}

		public Element owner;
		@Override
		public Element getOwner() {
			return this.owner;
		}
	}

	public static class Group extends Clause {
		// encoded strings, decoded by XOR with a key
		private static short[] NAMES = {
			20183, 20207, 20214, 20206, 20211, 20182, 20219, 20216,
			20223, 20214, 20201, 20184, 20214, 20213, 20217, 20209,
			20193, 20214, 20219, 20216, 20223, 20214, 20201, 20135
		};
		/**
		 * XORs each short in NAMES over the range [start, end) with key, giving one char each;
		 * decode(0, 24, key) reads all 24 entries.
		 */
		private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

		public Group(List<Item> items, Element owner) {
			super(owner);
			this.items = items;
		}

		public List<Item> items;
		@Override
		public void accept(Visitor visitor) {
			visitor.visitGroupItems(this);
		}

		@Override
		public String toString() {
			// Text is the decoded 24-char prefix passed to a_2.a, then the items list's text and a
			// closing brace; a null items list throws NullPointerException here.
			return androidx.activity.result.a_2.a(app.tree3.Definition.Group.decode(0, 24, 20122)).append(items.toString()).append('}').toString();
		}
	}

	public static class Leaf implements Item {
		// encoded strings, decoded by XOR with a key
		private static short[] NAMES = {
			17336, 17285, 17293, 17295, 17304, 17294, 17294, 17300,
			17298, 17299, 17329, 17308, 17311, 17304, 17297, 17286
		};
		private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

		public Leaf(Expression source) {
			this.source = source;
		}

		public Expression source;
		@Override
		public void accept(Visitor visitor) {
			visitor.visitLeaf(this);
		}

		@Override
		public Expression getName() {
			return this.source;
		}

		@Override
		public String toString() {
			// Decoded 16-char prefix, then the source expression's text and '}'; a null source
			// throws NullPointerException.
			return androidx.activity.result.a_2.a(app.tree3.Definition.Leaf.decode(0, 16, 17405)).append(source.toString()).append('}').toString();
		}
	}

	public static class Blank implements Item {
		// encoded strings, decoded by XOR with a key
		private static short[] NAMES = {
			20287, 20254, 20253, 20250, 20238, 20247, 20239, 20279,
			20250, 20249, 20254, 20247
		};
		private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

		@Override
		public void accept(Visitor visitor) {
			visitor.visitBlank(this);
		}

		@Override
		public String toString() {
			// Decodes the whole 12-entry table with one fixed key, so every Blank prints the same
			// text.
			return app.tree3.Definition.Blank.decode(0, 12, 20347);
		}

	}

	public static class Single extends Clause {
		// encoded strings, decoded by XOR with a key
		private static short[] NAMES = {
			17433, 17460, 17463, 17456, 17465, 17431, 17465, 17466,
			17462, 17470, 17454, 17465, 17460, 17463, 17456, 17465,
			17512
		};
		private static String decode(int start, int end, int key) { char[] c = new char[end - start]; for (int i = 0; i < end - start; i++) c[i] = (char)(NAMES[start + i] ^ key); return new String(c); }

		public Single(Item item, Element owner) {
			super(owner);
			this.item = item;
		}

		public Item item;
		@Override
		public void accept(Visitor visitor) {
			visitor.visitSingle(this);
		}

		@Override
		public String toString() {
			// Decoded 17-char prefix, then the single item's text and a closing brace; a null item
			// throws NullPointerException.
			return androidx.activity.result.a_2.a(app.tree3.Definition.Single.decode(0, 17, 17493)).append(item.toString()).append('}').toString();
		}
	}

	/**
	 * Item adds no members to Node; it only limits what Group and Single accept.
	 */
	public interface Item extends Node {}
}
