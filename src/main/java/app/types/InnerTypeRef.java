/*
 * Class type nested in an owner, holding the owner, a simple name copied from a source class type,
 * and a classifier type. appendName prints owners before inner names, so a nesting chain reads
 * from outer to inner.
 */
package app.types;

public class InnerTypeRef extends AbstractClassType {
  public final String name;
  public final TypeNode owner;
  public final TypeNode argType;

  /**
   * With includeOwner false or no owner, only the simple name is written. Otherwise the owner
   * writes itself in full first, and its returned builder is used from then on.
   */
  public StringBuilder appendName(StringBuilder builder, boolean includeOwner, boolean p) {
    if (includeOwner && this.owner != null) {
      TypeNode ownerType = this.owner;
      builder = ownerType.appendName(builder, true, false);
      builder.append('.');
    }

    builder.append(this.name);
    return builder;
  }

  public TypeNode getOuter() {
    return owner;
  }

  public String getName() {
    return name;
  }

  public TypeNode getClassifierType() {
    return argType;
  }

  public InnerTypeRef(TypeSubstitutor sub, AbstractClassType source, TypeNode argType, TypeNode owner) {
    this.owner = owner;
    this.name = source.getName();
    this.argType = argType;
  }

}
