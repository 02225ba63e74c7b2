/*
 * Describes a method by name, modifiers, descriptor-form return and parameter types, throws
 * clause, type parameters, parameter declarations, annotations and optional bounds. clone builds a
 * deep copy through one shared CopyContext. toString renders a multi-line summary from decoded
 * text segments and from simple names taken from descriptors.
 */
package app.model7;

import java.util.ArrayList;
import java.util.List;

import app.util8.CoreUtils;

import tree.Location2;

import types.Cell;
import types.CellList;
import types.Type;

public class MethodDecl {
	public String name;
	public String modifiers;
	public String returnType;
	public String paramNames[];
	public boolean varargs;
	public CellList throwsClause = new CellList();
	public List<TypeRef> typeParams = new ArrayList<TypeRef>();
	public List<FieldDecl> parameters = new ArrayList<FieldDecl>();
	public List<Location2> annotations = new ArrayList<Location2>();
	public List<Type> bounds;

	@Override
	public Object clone() {
		MethodDecl x = new MethodDecl();
		// Variant 0 gets fresh empty maps, and this one context is passed to every copy below, so
		// their memoized mappings are shared for the whole clone.
		CopyContext cc = new CopyContext(0);
		x.name = name;
		// Only the array reference is assigned, so the clone and the source share one paramNames
		// array.
		x.paramNames = paramNames;
		x.varargs = varargs;
		x.modifiers = modifiers;
		x.returnType = returnType;

		CellList tc = throwsClause;
		CellList x2 = new CellList();
		for (Cell c : tc) {
			x2.append(c.copy(cc));
		}
		x.throwsClause = x2;

		for (TypeRef t : typeParams) {
			x.typeParams.add(t.copy(cc));
		}

		for (FieldDecl p : parameters) {
			// Each parameter is rebuilt field by field: name, modifiers and doc text are shared
			// strings, while type, element type and annotation are copied.
			x.parameters.add(new FieldDecl(p.name, p.modifiers,
				p.docComment,
				p.type.copy(cc),
				p.elementType.copy(cc),
				(Location2) p.annotation.clone()));
		}

		// A null bounds list stays null in the clone rather than becoming empty.
		if (bounds != null) {
			List<Type> bounds2 = new ArrayList<Type>(bounds.size());
			for (Type v : bounds) {
				bounds2.add(v.copy(cc));
			}
			x.bounds = bounds2;
		}

		for (Location2 at : annotations) {
			x.annotations.add(cc.mapAnnotation(at));
		}
		return x;
	}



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


	private static short[] encoded = {30363, 30363, 30356, 24262, 23276, 23231, 23224, 23213, 23224, 23205,
			23215, 23276, 24415, 24406, 24333, 24444, 24444, 29912, 29912, 29912, 29912, 29912, 29912, 29912,
			29912, 29912, 29912, 29912, 29912, 29912, 29935, 22819};

	@Override
	public String toString() {
		StringBuilder sb = androidx.activity.result.a_2.a(decodeString(0, 3, 30388));
		sb.append(modifiers);
		final String nl = decodeString(3, 4, 24268);
		sb.append(nl);
		if (varargs) {
			sb.append(decodeString(4, 12, 23244));
		}
		// A null return type appends the text null; otherwise the descriptor is shortened to a
		// simple name.
		sb.append(returnType==null?null:CoreUtils.getSimpleNameFromDescriptor(returnType));
		sb.append(' ');
		sb.append(name);
		sb.append('(');
		if (paramNames!=null) {
			// tmp marks the first name, so commas go only between names.
			boolean tmp=true;
			for (String p : paramNames) {
				if (tmp) {tmp=false;}
				else{sb.append(',');}
				sb.append(CoreUtils.getSimpleNameFromDescriptor(p));
			}
		}
		sb.append(decodeString(12, 17, 24438));
		sb.append(throwsClause);
		sb.append(nl);
		// The block of type parameters and parameters, one per line, is written only when at least
		// one of the two lists is non-empty.
		if (typeParams.size() > 0 || parameters.size() > 0) {

			sb.append(decodeString(17, 31, 29925));
			for(TypeRef t : typeParams) {
				sb.append(t);
				sb.append('\n');
			}
			for(FieldDecl f : parameters) {
				sb.append(f);
				sb.append('\n');
			}
		}
		sb.append(decodeString(31, 32, 22878));
		return sb.toString();
	}
}
