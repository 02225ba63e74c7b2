/*
 * Base class for attributes parsed from a stream against the y_2 constant pool; subclasses
 * override read to consume their own layout, while the default read consumes nothing. Key pairs a
 * name string with an Attribute subclass type, and six keys are built once in the static
 * initializer from strings decoded out of xorTable.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.sets.ExactSkipInputStream;

import java.io.IOException;

public class Attribute {

	/**
	 * Each key's type parameter fixes which Attribute subclass is stored under its name.
	 */
	public static final Key<AnnotationParser> ANNOTATIONS_KEY, SECONDARY_ANNOTATIONS_KEY;
	public static final Key<ParameterAnnotations> PARAMETER_ANNOTATIONS_KEY, SECONDARY_PARAMETER_ANNOTATIONS_KEY;
	public static final Key<Edge> EDGE_KEY, SECONDARY_EDGE_KEY;
	public String name;

	private static short[] xorTable = { 3565, 3530, 3537, 3531, 3542, 3538, 3546, 3561, 3542, 3532, 3542, 3549, 3539,
			3546, 3582, 3537, 3537, 3536, 3531, 3550, 3531, 3542, 3536, 3537, 3532, 6316, 6283, 6288, 6282, 6295, 6291,
			6299, 6327, 6288, 6280, 6295, 6285, 6295, 6300, 6290, 6299, 6335, 6288, 6288, 6289, 6282, 6303, 6282, 6295,
			6289, 6288, 6285, 11582, 11545, 11522, 11544, 11525, 11521, 11529, 11578, 11525, 11551, 11525, 11534, 11520,
			11529, 11580, 11533, 11550, 11533, 11521, 11529, 11544, 11529, 11550, 11565, 11522, 11522, 11523, 11544,
			11533, 11544, 11525, 11523, 11522, 11551, 1747, 1780, 1775, 1781, 1768, 1772, 1764, 1736, 1775, 1783, 1768,
			1778, 1768, 1763, 1773, 1764, 1745, 1760, 1779, 1760, 1772, 1764, 1781, 1764, 1779, 1728, 1775, 1775, 1774,
			1781, 1760, 1781, 1768, 1774, 1775, 1778, 1946, 1981, 1958, 1980, 1953, 1957, 1965, 1950, 1953, 1979, 1953,
			1962, 1956, 1965, 1948, 1969, 1976, 1965, 1929, 1958, 1958, 1959, 1980, 1961, 1980, 1953, 1959, 1958, 1979,
			134, 161, 186, 160, 189, 185, 177, 157, 186, 162, 189, 167, 189, 182, 184, 177, 128, 173, 164, 177, 149,
			186, 186, 187, 160, 181, 160, 189, 187, 186, 167 };

	static {
		// Each call slices a consecutive range of xorTable; the six ranges follow one another with
		// no gap or overlap.
		ANNOTATIONS_KEY = new Key<AnnotationParser>(decode(0, 25, 3519));
		SECONDARY_ANNOTATIONS_KEY = new Key<AnnotationParser>(decode(25, 52, 6398));
		PARAMETER_ANNOTATIONS_KEY = new Key<ParameterAnnotations>(decode(52, 86, 11628));
		SECONDARY_PARAMETER_ANNOTATIONS_KEY = new Key<ParameterAnnotations>(decode(86, 122, 1665));
		EDGE_KEY = new Key<Edge>(decode(122, 151, 1992));
		SECONDARY_EDGE_KEY = new Key<Edge>(decode(151, 182, 212));
	}

	// XORs the entries s..e of xorTable with key k.
	private static String decode(int s, int e, int k) {
		// e is exclusive: decode(0, 25, k) builds 25 chars from entries 0 through 24, each XORed
		// with the same key.
		char[] ca = new char[e - s];
		for (int i = 0; i < e - s; i++) {
			ca[i] = (char) (xorTable[s + i] ^ k);
		}
		return new String(ca);
	}

	/**
	 * Consumes no bytes; subclasses override it to parse their own layout.
	 */
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
	}

	/**
	 * Typed handle whose name identifies an attribute and whose type parameter records the
	 * expected Attribute subclass.
	 */
	public static class Key<T extends Attribute> {

		public final String name;

		public Key(String pName) {
			this.name = pName;
		}
	}
}
