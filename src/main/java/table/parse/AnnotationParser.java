/*
 * Reads annotations and their element values from an attribute stream, resolving constant-pool
 * indices through the y_2 pool passed in. readAnnotations reads a count and hands each entry to
 * readAnnotation, which reads the type index and the name/value pairs. readElementValue dispatches
 * on a one-byte tag, recursing into readAnnotation for nested annotations and into itself for
 * array elements. Annotations become ClassTypeSig objects and values become ConstantNode, FieldRef
 * or InvokeExpr nodes; read stores the parsed list in annotations.
 */
package table.parse;

import androidx.appcompat.widget.y_2;
import app.constant.ConstantValueRef;
import app.expr2.BaseNode;
import app.expr2.ClassTypeSig;
import app.expr2.ConstantNode;
import app.expr2.FieldRef;
import app.expr2.InvokeExpr;
import app.sets.ExactSkipInputStream;
import descriptor3.NamedType;
import descriptor3.TypeDescriptor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnnotationParser extends Attribute {
	public List<ClassTypeSig> annotations;

	private static short[] xorTable = { 526, 521, 529, 518, 523, 526, 515, 583, 514, 523, 514, 522, 514, 521, 531, 583,
			531, 542, 535, 514, 582, 4937, 4942, 4950, 4929, 4940, 4937, 4932, 4864, 4931, 4940, 4929, 4947, 4947, 4864,
			4948, 4953, 4944, 4933, 4890, 4864, 4633, 4626, 4613, 4626, 4700, 4639, 4626, 4637, 4628, 4700, 4668, 4625,
			4633, 4630, 4624, 4615 };

	/**
	 * Reads a u2 type-descriptor index and a u2 pair count, then for each pair a u2 name index
	 * followed by its element value; reads must happen in exactly this order. With zero pairs both
	 * lists are shared immutable empty lists.
	 */
	public static ClassTypeSig readAnnotation(DataInputStream input, y_2 constantValues) throws IOException {
		String s = (String) constantValues.T(input.readUnsignedShort()).value;
		int c = input.readUnsignedShort();
		List<String> n;
		List<BaseNode> v;
		if (c > 0) {
			n = new ArrayList<String>(c);
			v = new ArrayList<BaseNode>(c);
			for (int p = 0; p < c; ++p) {
				n.add((String) constantValues.T(input.readUnsignedShort()).value);
				v.add(AnnotationParser.readElementValue(input, constantValues));
			}
		} else {
			n = Collections.emptyList();
			v = Collections.emptyList();
		}
		// The descriptor string is turned into a class name before the signature is built.
		return new ClassTypeSig(new TypeDescriptor(s, false).className, n, v);
	}

	public static BaseNode readElementValue(DataInputStream input, y_2 constantValues) throws IOException {
		// The tag byte decides the layout of the rest of the value.
		char x = (char) input.readUnsignedByte();
		if (x == '@') {
			return AnnotationParser.readAnnotation(input, constantValues);
		}
		if (x == '[') {
			List<BaseNode> al = Collections.emptyList();
			int c = input.readUnsignedShort();
			if (c > 0) {
				al = new ArrayList<BaseNode>(c);
				for (int p = 0; p < c; ++p) {
					al.add(AnnotationParser.readElementValue(input, constantValues));
				}
			}
			TypeDescriptor ct;
			// An empty array has no element to take a type from, so a fixed descriptor with sort 8
			// and one dimension is used.
			if (al.isEmpty()) {
				ct = new TypeDescriptor(8, 1, decode(41, 57, 4723));
			} else {
				// Otherwise the array type is one dimension over the first element's default type;
				// later elements are not consulted.
				TypeDescriptor first = al.get(0).getDefaultType();
				ct = new TypeDescriptor(first.sort, 1, first.className);
			}
			// The array is carried as an InvokeExpr with no arguments and skipBody set, its
			// elements held in extraArgs.
			InvokeExpr is = new InvokeExpr(ct, Collections.emptyList(), null);
			is.skipBody = true;
			is.extraArgs = al;
			return is;
		}
		if (x == 'e') {
			// Two indices follow this tag: first the type descriptor, then the constant's name.
			String s = (String) constantValues.T(input.readUnsignedShort()).value;
			String p = (String) constantValues.T(input.readUnsignedShort()).value;
			NamedType type = new NamedType(s);
			return new FieldRef(p, type.type.className, true, null, type, null);
		}
		if (x == 'c') {
			String n = (String) constantValues.T(input.readUnsignedShort()).value;
			TypeDescriptor type = (new NamedType(n)).type;
			// The class value becomes a ConstantNode holding a type name: the primitive name for
			// sorts 0 to 7 and 10, the class name for sort 8; any other sort throws.
			switch (type.sort) {
			case 0:
				n = Byte.TYPE.getName();
				break;
			case 1:
				n = Character.TYPE.getName();
				break;
			case 2:
				n = Double.TYPE.getName();
				break;
			case 3:
				n = Float.TYPE.getName();
				break;
			case 4:
				n = Integer.TYPE.getName();
				break;
			case 5:
				n = Long.TYPE.getName();
				break;
			case 6:
				n = Short.TYPE.getName();
				break;
			case 7:
				n = Boolean.TYPE.getName();
				break;
			case 8:
				n = type.className;
				break;
			case 10:
				n = Void.TYPE.getName();
				break;
			default:
				throw new RuntimeException(decode(21, 41, 4896) + type.sort);
			}
			return new ConstantNode(TypeDescriptor.OBJECT_TYPE_1, n, null);
		}
		// Each remaining tag takes one u2 constant index, read only here because the tags above
		// have their own layouts.
		ConstantValueRef cv = constantValues.T(input.readUnsignedShort());
		switch (x) {
		case 'B':
			return new ConstantNode(TypeDescriptor.BYTE, cv.value, null);
		case 'C':
			return new ConstantNode(TypeDescriptor.CHAR, cv.value, null);
		case 'D':
			return new ConstantNode(TypeDescriptor.DOUBLE, cv.value, null);
		case 'F':
			return new ConstantNode(TypeDescriptor.FLOAT, cv.value, null);
		case 'I':
			return new ConstantNode(TypeDescriptor.INT, cv.value, null);
		case 'J':
			return new ConstantNode(TypeDescriptor.LONG, cv.value, null);
		case 'S':
			return new ConstantNode(TypeDescriptor.SHORT, cv.value, null);
		case 'Z':
			return new ConstantNode(TypeDescriptor.BOOLEAN, cv.value, null);
		case 's':
			return new ConstantNode(TypeDescriptor.OBJECT_TYPE_0, cv.value, null);
		}
		// An unrecognized tag throws after its index has already been consumed.
		throw new RuntimeException(decode(0, 21, 615));
	}

	// XORs the entries s..e of xorTable with key k.
	private static String decode(int s, int e, int k) {
		char[] ca = new char[e - s];
		for (int i = 0; i < e - s; i++) {
			ca[i] = (char) (xorTable[s + i] ^ k);
		}
		return new String(ca);
	}

	/**
	 * Reads a u2 count followed by that many annotations; a zero count yields a shared immutable
	 * empty list.
	 */
	public static List<ClassTypeSig> readAnnotations(y_2 constantValues, DataInputStream input)
			throws IOException {
		int c = input.readUnsignedShort();
		if (c > 0) {
			List<ClassTypeSig> n = new ArrayList<ClassTypeSig>(c);
			for (int p = 0; p < c; ++p) {
				n.add(AnnotationParser.readAnnotation(input, constantValues));
			}
			return n;
		}
		return Collections.emptyList();
	}

	@Override
	public void read(ExactSkipInputStream input, y_2 constantValues) throws IOException {
		annotations = AnnotationParser.readAnnotations(constantValues, input);
	}
}
