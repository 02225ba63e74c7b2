/*
 * Holds one field or parameter (name, modifiers, doc text, type, element type and a Location2) and
 * renders them as text.
 */
package app.model7;

import tree.Location2;

import types.Type;

public class FieldDecl {
	public String name;
	public String modifiers;
	public String docComment;
	public Type type;
	public Type elementType;
	public Location2 annotation;

	public FieldDecl(String name, String modifiers, String docComment,
		Type type, Type elTyp, Location2 annotation) {
		this.name = name;
		this.type = type;
		this.elementType = elTyp;
		this.modifiers = modifiers;
		this.docComment = docComment;
		this.annotation = annotation;
	}

	/**
	 * Decodes a range of the encoded table
	 * @param offset offset
	 * @param l end index
	 * @return String
	 */
	private static String decodeString(int offset, int l, final int key) {
		// Output length is l minus offset, and each char is the table entry XORed with key, so
		// offset 0 and l 26 yield 26 chars.
		final char ch[] = new char[l-offset];
		for (int i = 0; i < l-offset; i++) {
			ch[i] = (char) (((int) encoded[offset+i]) ^ key);
		}
		return new String(ch);
	}

	private static short[] encoded = {23495, 23455, 23432, 23451, 23497, 23500, 23450, 23497, 23447,
			23497, 23500, 23450, 23497, 23500, 23450, 23497, 23492, 23511, 23497, 23500, 23450, 23497, 23494,
			23494, 23500, 23450};

	@Override
	public String toString() {
		// Passes type, element type, annotation, name and modifiers, in that order, to the decoded
		// pattern; type and elementType must be non-null for describe().
		return String.format(decodeString(0, 26, 23529), type.describe(),
		elementType.describe(), annotation, name, modifiers);
	}
}
