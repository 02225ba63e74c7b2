/*
 * Represents a parameterized type as an owner, a raw type and parallel arrays of argument types
 * and names, with a deep copy through CopyContext and a text rendering.
 */
package app.model7;

import types.Type;

public class TypeRef {
	public Type owner;
	public Type rawType;
	public Type arguments[];
	public String argumentNames[];


	public TypeRef() {

	}


	public TypeRef(Type owner, Type rawType, Type arguments[], String argumentNames[]) {
		this.owner = owner;
		this.rawType = rawType;
		this.arguments = arguments;
		this.argumentNames = argumentNames;
	}

	private static short[] encoded = {19607, 19674, 19672, 19661, 19674, 19665, 19609,
			19612, 19658, 19609, 19604, 19609, 19612, 19658, 19609,
			19587, 19609, 19568, 19581, 19581, 20812, 20818, 20812, 18669};

	/**
	 * Decodes a range of the encoded table
	 * @param offset offset
	 * @param l end index
	 * @return String
	 */
	private static String decodeString(int offset, int l, final int key) {
		final char ch[] = new char[l-offset];
		for (int i = 0; i < l-offset; i++) {
			ch[i] = (char) (((int) encoded[offset+i]) ^ key);
		}
		return new String(ch);
	}


	public TypeRef copy(CopyContext cc) {
		// Both new arrays are sized by arguments.length, so argumentNames must have at least that
		// many entries; names are shared while types are copied through cc.
		Type newArgs[] = new Type[arguments.length];
		String newArgNames []= new String[arguments.length];

		for (int i = 0; i < arguments.length; i++) {
			newArgs[i] = arguments[i].copy(cc);
			newArgNames[i] = argumentNames[i];
		}
		return new TypeRef(owner.copy(cc), rawType.copy(cc), newArgs, newArgNames);
	}

	@Override
	public String toString() {
		String res = String.format(decodeString(0, 17, 19641),
				owner.describe(), rawType.describe());
		StringBuilder sb = new StringBuilder(res);
		for (int i = 0; i < arguments.length; i++) {
			String nm = argumentNames[i];
			// A null name is replaced by a decoded placeholder; each argument then appends a
			// separator, its description and a closing segment, all decoded from the table.
			sb.append(nm==null?decodeString(17, 20, 19473):nm);
			sb.append(decodeString(20, 23, 20844));
			sb.append(arguments[i].describe());
			sb.append(decodeString(23, 24, 18625));
		}
		return sb.toString();
	}

}
