/*
 * Models an array type over one element TypeNode. Nearly every query is forwarded to the element
 * type, and the array's own answer is built by adding a fixed suffix to a name or a prefix to a
 * descriptor. Source, qualified and descriptor strings are computed on the first request and kept
 * in public fields, so later calls return the same string object.
 */
package app.types;

import app.util8.CoreUtils;

public final class ArrayType extends TypeNode {
  /**
   * Character codes that decode() XORs with a per-call mask; each caller reads its own slice of
   * this table.
   */
  private static short[] encoded = {
      522, 515, 522, 514, 522, 513, 539, 571, 534, 543, 522, 2825, 2831, 4759, 4753, 3408, 1698, 1700, 9423, 9417, 3464,
      3470
  };
  public final TypeNode elementType;
  public String prefixedName;
  public String descriptorName;
  public String labelName;
  
  public ArrayType(TypeNode elementType) {
    // A null element type is rejected before any field is set.
    CoreUtils.checkNotNull(elementType, decode(0, 11, 623));
    this.elementType = elementType;
    this.name = elementType.getName() + decode(11, 13, 2898);
  }
  
  /**
   * Builds a string of limit - offset chars, each table entry XORed with mask; equal offset and
   * limit give an empty string.
   */
  private static String decode(int offset, int limit, int mask) {
    char[] arr$ = new char[limit - offset];
    for (var i$ = 0; i$ < limit - offset; i$++) {
      arr$[i$] = (char) (encoded[(offset + i$)] ^ mask);
    }
    return new String(arr$);
  }
  
  @Override
  public final StringBuilder appendSourceName(StringBuilder sb) {
    sb = elementType.appendSourceName(sb);
    sb.append(decode(13, 15, 4812));
    return sb;
  }
  
  @Override
  public boolean isResolved() {
    return elementType.isResolved();
  }
  
  @Override
  public String getDisplayName() {
    return elementType.getDisplayName() + "[]";
  }

  public final TypeNode getComponentType() {
    return elementType;
  }
  
  @Override
  public String getDescriptor() {
    // Computed once: after the first call the cached field is returned without asking the element
    // type again.
    if (prefixedName == null) {
      prefixedName = androidx.activity.result.a_2.a(decode(15, 16, 3339)).append(elementType.getDescriptor()).toString();
    }
    return prefixedName;
  }
  
  @Override
  public String getPackageName() {
    return elementType.getPackageName();
  }
  
  @Override
  public String getSourceName() {
    if (labelName == null) {
      labelName = elementType.getSourceName() + decode(16, 18, 1785);
    }
    return labelName;
  }
  
  @Override
  public final TypeNode getBaseType() {
    return elementType.getBaseType();
  }
  
  @Override
  public final boolean isArray() {
    return true;
  }
  
  @Override
  public final Annotation getClassData() {
    var componentType = elementType.getClassData();
    // Class data of the element wins; only when it is null does the supertype answer.
    return (componentType != null) ? componentType : super.getClassData();
  }
  
  @Override
  public final StringBuilder appendDescriptor(StringBuilder sb) {
    // Each nesting level adds one '[' ahead of the element's descriptor, so two nested ArrayTypes
    // emit two of them before the innermost element's descriptor.
    sb.append('[');
    sb = elementType.appendDescriptor(sb);
    return sb;
  }
  
  @Override
  public final StringBuilder appendSignature(StringBuilder sb) {
    sb.append('[');
    sb = elementType.appendSignature(sb);
    return sb;
  }
  
  @Override
  public String getQualifiedName() {
    if (descriptorName == null) {
      descriptorName = elementType.getQualifiedName() + decode(18, 20, 9364);
    }
    return descriptorName;
  }
  
  @Override
  public final <R, P> R accept(androidx.activity.result.d_2 visitor, P obj) {
    return (R) visitor.T(this, obj);
  }
  
  @Override
  public final StringBuilder appendQualifiedName(StringBuilder sb) {
    sb = elementType.appendQualifiedName(sb);
    sb.append(decode(20, 22, 3539));
    return sb;
  }
}
