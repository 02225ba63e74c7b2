/*
 * Pairs a base type with a list of type arguments. Almost every query is forwarded to outerType,
 * so names, descriptors, lookups and class data are those of the base type with no trace of the
 * arguments; only getArguments and accept answer from this object.
 */
package app.types;

import java.util.List;

public final class ParameterizedType extends TypeNode implements Parameterized {
  public final TypeNode outerType;
  public final List<TypeNode> arguments;
  @Override
  public List<TypeVariable> getAnnotations() {
    // For a base type that is not itself parameterized and has class data, the declared type
    // variables come from that class data; otherwise the base type is asked.
    if (!outerType.isParameterized()) {
      var type = outerType.getClassData();
      if (type != null) {
        return type.typeVariables;
      }
    }
    return outerType.getAnnotations();
  }
  
  public ParameterizedType(TypeNode outerType, List<TypeNode> arguments) {
    this.outerType = outerType;
    // The list is kept by reference, so later changes by the caller show through getArguments.
    this.arguments = arguments;
  }

  @Override
  public String getDescriptor() {
    return outerType.getDescriptor();
  }

  @Override
  public String getPackageName() {
    return outerType.getPackageName();
  }

  @Override
  public String getSourceName() {
    return outerType.getSourceName();
  }

  @Override
  public TypeNode getBaseType() {
    return outerType;
  }

  @Override
  public boolean isParameterized() {
    // Reports false, so when a ParameterizedType is the base of another, the outer one's
    // getAnnotations takes the class-data route.
    return false;
  }

  @Override
  public List<TypeNode> getArguments() {
    return this.arguments;
  }

  @Override
  public Edge findClassType(AbstractClassType type) {
    return this.outerType.findClassType(type);
  }

  @Override
  public Annotatable getOuterType() {
    return this.outerType;
  }

  @Override
  public MethodSignature findMethod(MethodType type) {
    return this.outerType.findMethod(type);
  }

  @Override
  public Annotation getClassData() {
    return this.outerType.getClassData();
  }

  @Override
  public Annotation findAnnotationFor(TypeNode subtype) {
    return this.outerType.findAnnotationFor(subtype);
  }

  @Override
  public TypeNode getOuter() {
    return this.outerType.getOuter();
  }

  @Override
  public String getDisplayName() {
    return outerType.getDisplayName();
  }

  @Override
  public String getQualifiedName() {
    return this.outerType.getQualifiedName();
  }

  @Override
  public String getName() {
    return this.outerType.getName();
  }

  @Override
  public final <R, P> R accept(androidx.activity.result.d_2 visitor, P p) {
    return (R) visitor.Z(this, p);
  }
}
