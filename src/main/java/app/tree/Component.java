/*
 * Describes a component node with lists of method and field signatures, names, annotation
 * parameters and references, and lets a NodeVisitor dispatch on it. The nested Ref, Signature and
 * Param types are plain holders. Their toString methods assemble a label from decoded text pieces
 * and their fields, adding an optional part only when it is non-null. Each class decodes its text
 * from its own array and keys.
 */
package app.tree;

import java.util.List;

public class Component extends BaseInfo {
	public List<Signature> methods;
	public List<Signature> fields;
	public List<String> names;
	public List<Param> annotations;
	public List<Component.Ref> refs;
	
	//s3は使われない
	public Component(int i1, String s1, String s2, String s3, List<Param> annotations, List<Signature> methods, List<Signature> fields, List<String> names, List<Component.Ref> refs) {
		// The base class's context and info are left null; i1 becomes the code, s1 the name and s2
		// the path.
		super(null, i1, s1, s2, null);
		// Lists are stored as given without copying, so later changes made by the caller show
		// through these fields.
		this.annotations = annotations;
		this.methods = methods;
		this.fields = fields;
		this.names = names;
		this.refs = refs;
	}
	
	@Override
	public void accept(NodeVisitor visitor) {
		// Double dispatch: the visitor's visitComponent overload receives this component.
		visitor.visitComponent(this);
	}
	
	@Override
	public String toString() {
		// Passes a decoded 18-character prefix to one helper, then passes that result with the
		// name and a decoded 1-character suffix to a second helper, which returns the string.
		return androidx.appcompat.widget.x_2.a(androidx.activity.result.a_2.a(decodeString(0, 18, 30698)), name, decodeString(18, 19, 19100));
	}

	//埋め込まれた値をキーでXORして文字列に戻す
	private static String decodeString(int from, int to, int key) {
		short[] encodedString = {30631, 30597, 30606, 30623, 30598, 30607, 30638, 30607, 30601, 30598, 30603, 30616, 30603, 30622, 30595, 30597, 30596, 30609, 19169};
		char[] res = new char[to-from];
		for(int i = 0; i < to-from; i++) {
			res[i] = (char) (encodedString[from+i] ^ key);
		}
		return new String(res);
	}

	public static class Ref {
		public String text;
		public List<String> values;
		
		public Ref(String text, List<String> values) {
			this.text = text;
			this.values = values;
		}
		
		@Override
		public String toString() {
			// Order is prefix, then text, then the values list only when it is non-null, then a
			// closing one-character piece; an empty list is still appended.
			StringBuilder sb = androidx.activity.result.a_2.a(decodeString(0, 30, 24294));
			sb.append(text);
			if (values != null) {
				sb.append(decodeString(30, 56, 29536));
				sb.append(values);
			}
			sb.append(decodeString(56, 57, 21448));
			return sb.toString();
		}

		private static String decodeString(int from, int to, int key) {
			short[] encodedString = {24245, 24195, 24212, 24208, 24207, 24197, 24195, 24239, 24200, 24192, 24201, 24221, 24207, 24200, 24210, 24195, 24212, 24192, 24199, 24197, 24195, 24242, 24223, 24214, 24195, 24232, 24199, 24203, 24195, 24283, 29516, 29504, 29449, 29453, 29456, 29452, 29445, 29453, 29445, 29454, 29460, 29441, 29460, 29449, 29455, 29454, 29492, 29465, 29456, 29445, 29486, 29441, 29453, 29445, 29459, 29533, 21429};
			char[] res = new char[to-from];
			for(int i = 0; i < to-from; i++) {
				res[i] = (char) (encodedString[from+i] ^ key);
			}
			return new String(res);
		}
	}

	public static class Signature {
		public String name;
		public int flags;
		public List<String> descriptors;

		public Signature(String name, int flags, List<String> descriptors) {
			this.name = name;
			this.flags = flags;
			this.descriptors = descriptors;
		}

		@Override
		public String toString() {
			StringBuilder sb = androidx.activity.result.a_2.a(decodeString(0, 25, 23806));
			sb.append(name);
			sb.append(decodeString(25, 33, 29888));
			sb.append(flags);
			// A null descriptors list drops both its label and its value; flags is always printed
			// as a decimal int.
			if (descriptors != null) {
				sb.append(decodeString(33, 51, 23393));
				sb.append(descriptors);
			}
			sb.append(decodeString(51, 52, 30632));
			return sb.toString();
		}

		private static String decodeString(int from, int to, int key) {
			short[] encodedString = {23726, 23711, 23709, 23701, 23711, 23705, 23707, 23735, 23696, 23704, 23697, 23685, 23703, 23696, 23690, 23707, 23692, 23696, 23711, 23698, 23728, 23711, 23699, 23707, 23747, 29932, 29920, 29862, 29868, 29857, 29863, 29875, 29949, 23373, 23361, 23308, 23310, 23301, 23316, 23309, 23300, 23336, 23311, 23303, 23310, 23343, 23296, 23308, 23300, 23314, 23388, 30677};
			char[] res = new char[to-from];
			for(int i = 0; i < to-from; i++) {
				res[i] = (char) (encodedString[from+i] ^ key);
			}
			return new String(res);
		}
	}

	public static class Param {
		public String name;
		public int index;
		public String value;

		public Param(String name, int index, String value) {
			this.name = name;
			this.index = index;
			this.value = value;
		}

		@Override
		public String toString() {
			StringBuilder sb = androidx.activity.result.a_2.a(decodeString(0, 16, 19867));
			sb.append(name);
			sb.append(decodeString(16, 24, 18328));
			sb.append(index);
			// Same pattern as Signature: name and index always appear, while value and its label
			// appear only when value is non-null.
			if (value != null) {
				sb.append(decodeString(24, 34, 29896));
				sb.append(value);
			}
			sb.append(decodeString(34, 35, 19379));
			return sb.toString();
		}

		private static String decodeString(int from, int to, int key) {
			short[] encodedString = {19926, 19956, 19967, 19950, 19959, 19966, 19922, 19957, 19965, 19956, 19936, 19957, 19962, 19958, 19966, 19878, 18356, 18360, 18430, 18420, 18425, 18431, 18411, 18341, 29924, 29928, 29886, 29869, 29882, 29883, 29857, 29863, 29862, 29941, 19406};
			char[] res = new char[to-from];
			for(int i = 0; i < to-from; i++) {
				res[i] = (char) (encodedString[from+i] ^ key);
			}
			return new String(res);
		}
	}
	
}
