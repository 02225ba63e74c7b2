/*
 * Type node for one primitive NumericKind. Every name form (source, qualified, appended name)
 * comes from kind.getName, and every descriptor, signature and erasure form comes from
 * kind.getDescriptor, so nothing depends on a package or outer type. The constructor takes the
 * resolver singleton from CachedTypeResolver and fails if it is null.
 */
package app.types;

import app.util8.CoreUtils;

public final class PrimitiveType extends Annotation {
  private static short[] encoded = {
      2599, 2608, 2598, 2618, 2617, 2595, 2608, 2599
  };
  
  public final NumericKind kind;
  
  public PrimitiveType(NumericKind kind) {
    var resolver = CachedTypeResolver.getInstance();
    CoreUtils.checkNotNull(resolver, decode(0, 8, 2645));
    this.resolver = resolver;
    this.kind = kind;
    flags = 1L;
    this.name = kind.getName();
  }
  
  private static String decode(int offset, int limit, int mask) {
    char[] arr$ = new char[limit - offset];
    for (var i$ = 0; i$ < limit - offset; i$++) {
      arr$[i$] = (char) (encoded[(offset + i$)] ^ mask);
    }
    return new String(arr$);
  }
  
  public StringBuilder appendRawDescriptor(StringBuilder sb) {
    // Appends the same text as appendDescriptor, appendSignature and appendErasure.
    sb.append(kind.getDescriptor());
    return sb;
  }
  
  @Override
  public StringBuilder appendType(StringBuilder sb) {
    sb.append(kind.getName());
    return sb;
  }
  
  @Override
  public StringBuilder appendSourceName(StringBuilder sb) {
    sb.append(kind.getName());
    return sb;
  }

  @Override
  public String getDescriptor() {
    return kind.getDescriptor();
  }
  
  @Override
  public String getSourceName() {
    return kind.getName();
  }
  @Override
  public final NumericKind getKind() {
    return kind;
  }
  @Override
  public final boolean isVoid() {
    // Only the VOID kind counts as void.
    return kind == NumericKind.VOID;
  }
  @Override
  public StringBuilder appendDescriptor(StringBuilder sb) {
    sb.append(kind.getDescriptor());
    return sb;
  }
  @Override
  public StringBuilder appendName(StringBuilder sb, boolean qualified, boolean arrayComponent) {
    sb.append(kind.getName());
    return sb;
  }
  @Override
  public StringBuilder appendSignature(StringBuilder sb) {
    sb.append(kind.getDescriptor());
    return sb;
  }
  @Override
  public String getQualifiedName() {
    return kind.getName();
  }
  @Override
  public final <R, P> R accept(androidx.activity.result.d_2 visitor, P obj) {
    // Visitors reach primitives through a0.
    return (R) visitor.a0(this, obj);
  }
  @Override
  public StringBuilder appendQualifiedName(StringBuilder sb) {
    sb.append(kind.getName());
    return sb;
  }
  @Override
  public StringBuilder appendErasure(StringBuilder sb) {
    sb.append(kind.getDescriptor());
    return sb;
  }
}
