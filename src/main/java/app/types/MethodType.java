/*
 * Describes a method as a type whose parts come from getType (the return type), getChildren (the
 * parameters) and getOuter (the declaring type). appendSignature and appendErasure write the
 * parameters in parentheses and then the return type. Name comparison, variable lookup and
 * parameterized lookup all defer to the outer type when one exists. The type variables come from
 * getAnnotations, which is empty here, so every check built on hasAnnotations stays false unless a
 * subclass overrides it.
 */
package app.types;

import app.collect.Strings;
import app.util8.CoreUtils;
import java.util.Collections;
import java.util.List;

public abstract class MethodType extends Attribute implements Group, Annotatable, TypeVariableFactory {
	private static short[] $ = {8077, 8146, 8157, 8152, 8159, 8152, 8133, 8079, 2670, 2619, 2620, 2619, 2598, 2668};
	
	@Override
	public boolean isParameterized() {
		// Both conditions must hold, so a MethodSignature with no variables still reports false.
		return hasAnnotations() && this instanceof MethodSignature;
	}
	
	@Override
	public abstract TypeNode getType();
	
	@Override
	public abstract List<ContainerNode> getChildren();
	
	@Override
	public StringBuilder appendSignature(StringBuilder builder) {
		// Parameters come first and the return type last; children A and B with return type R give
		// (AB)R.
		builder.append('(');
		List<ContainerNode> list=getChildren();
		int size=list.size();
		for (int i=0;i<size;++i) {
			builder=list.get(i).type.appendSignature(builder);
		}
		builder.append(')');
		return getType().appendSignature(builder);
	}
	
	@Override
	public StringBuilder appendErasure(StringBuilder builder) {
		List<ContainerNode> list=getChildren();
		builder.append('(');
		int size=list.size();
		for (int i=0;i<size;++i) {
			builder=list.get(i).type.appendErasure(builder);
		}
		builder.append(')');
		return getType().appendErasure(builder);
	}
	
	/**
	 * The checks run in order (outer type, own variables, return type, then each parameter), and
	 * the first match returns true; with no parameters only the first three run.
	 */
	public boolean usesTypeVariables() {
		TypeNode outer=getOuter();
		if (outer != null && outer.hasUnresolvedPart()) {
			return true;
		} else if (hasAnnotations()) {
			return true;
		} else if (getType().hasUnresolvedPart()) {
			return true;
		} else if (!getChildren().isEmpty()) {
			List<ContainerNode> list=getChildren();
			int i=0,size=list.size();
			for (;i < size;i++) {
				if (list.get(i).type.hasUnresolvedPart()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public StringBuilder appendName(StringBuilder builder, boolean fullname, boolean array) {
		if (fullname) {
			TypeNode outer=getOuter();
			if (outer != null) {
				builder=outer.appendName(builder, true, false);
				builder.append('.');
			}
		}
		builder.append(this.getName());
		return builder;
	}
	
	public boolean isReservedName() {
		String name=getName();
		// decodeString XORs each entry of $ in [start, end) with mask to build the name that is
		// compared.
		return decodeString(0, 8, 8113).equals(name);
	}
	
	private static String decodeString(int start, int end, int mask) {
		char[] chars=new char[end - start];
		for (int i=0;i < end - start;++i) {
			chars[i] = (char) ($[start + i] ^ mask);
		}
		return new String(chars);
	}
	
	/** The declaring type's internal name ("java/lang/Object"); "" without one. */
	public String getOwnerName() {
		TypeNode outer=getOuter();
		return outer == null ? "" : outer.appendName(new StringBuilder(), true, false).toString();
	}

	public boolean isOtherReservedName() {
		String name=getName();
		return decodeString(8, 14, 2642).equals(name);
	}
	
	@Override
	public boolean isSameType(Attribute other) {
		// If super does not match, methods count as the same when their name, package name and
		// outer type all match.
		if (super.isSameType(other)) {
			return true;
		}
		if (other instanceof MethodType) {
			MethodType that=(MethodType) other;
			return Strings.equals(that.getName(), getName())
				&& Strings.equals(that.getPackageName(), getPackageName())
				&& AbstractScopedResolver.equivalent(that.getOuter(), getOuter());
		}
		return false;
	}
	
	public MethodSignature asParameterized() {
		TypeNode outer=getOuter();
		if (outer == null) {
			// Without an outer type there is nothing to search for a parameterized form.
			throw CoreUtils.createUnsupportedOperationException();
		}
		return outer.findMethod(this);
	}

	@Override
	public List<TypeVariable> getAnnotations() {
		return Collections.emptyList();
	}
	
	@Override
	public boolean hasAnnotations() {
		return !getAnnotations().isEmpty();
	}
	
	@Override
	public TypeVariable createVariable(String name) {
		// The method's own variables shadow same-named ones on the outer type, and null comes back
		// only when neither has the name.
		for (TypeVariable variable : getAnnotations()) {
			if (Strings.equals(variable.getName(), name)) {
				return variable;
			}
		}
		TypeNode outer=getOuter();
		if (outer != null) {
			return outer.createVariable(name);
		}
		return null;
	}
	
	@Override
	public void invalidate() {}
	
	public boolean hasMembers() {
		return hasAnnotations();
	}
}
