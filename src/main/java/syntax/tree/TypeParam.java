/*
 * Type parameter node built from a base descriptor2.ClassType plus an optional upper ClassType and
 * an optional lower QualifiedName; the four constructors cover each combination, leaving unset
 * bounds null. Equality and hashing use all three fields.
 */
package syntax.tree;


public class TypeParam implements TypeNode {

	public descriptor2.ClassType base;
	public ClassType upper;
	public QualifiedName lower;

	public TypeParam(descriptor2.ClassType base) {
		this.base = base;
	}

	public TypeParam(descriptor2.ClassType base, QualifiedName lower) {
		this.base = base;
		this.lower = lower;
	}

	public TypeParam(descriptor2.ClassType base, ClassType upper) {
		this.base = base;
		this.upper = upper;
	}

	public TypeParam(descriptor2.ClassType base, ClassType upper, QualifiedName lower) {
		this.base = base;
		this.upper = upper;
		this.lower = lower;
	}

	@Override
	public void accept(Visitor v) {
		v.visitTypeParam(this);
	}

	/**
	 * Bounds compare null-safely but base is dereferenced, so base must be non-null; instanceof
	 * lets a Wildcard with equal fields match.
	 */
	@Override public boolean equals(Object obj) {
		 if (this == obj) return true; if (!(obj instanceof TypeParam)) return false;
		TypeParam that = (TypeParam) obj;
		if (upper != null ? !upper.equals(that.upper) : that.upper != null) return false;
		if (lower != null ? !lower.equals(that.lower) : that.lower != null)return false;
		if (!base.equals(that.base)) return false;
		return true; }

	@Override public int hashCode() {
		// Folds base, upper and lower with multiplier 31, a null bound adding 0, so equal objects
		// hash alike.
		int result = (base.hashCode() + 970748295) * 31;
		result = (result + (upper != null ? upper.hashCode() : 0)) * 31;
		return result + (lower != null ? lower.hashCode() : 0); }
}
