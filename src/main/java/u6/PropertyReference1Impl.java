/*
 * Reads a property from a receiver by reflection. invoke first looks for a public no-argument
 * method named by the part of signature before its parenthesis. Only when that lookup throws
 * NoSuchMethodException does it read the owner's own declared field called name instead.
 */
package u6;

import app.text3.Function1;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reference to a property of a class, read from a receiver (the Kotlin PropertyReference1Impl
 * shape): owner declares it, name is the property and signature the JVM signature of its getter.
 * invoke(receiver) reads it through the getter, or through the field of that name when the owner
 * has no such getter.
 */
public abstract class PropertyReference1Impl implements Function1<Object, Object> {

  public final Class<?> owner;

  public final String name;

  public final String signature;

  public final int flags;

  public PropertyReference1Impl(Class<?> owner, String name, String signature, int flags) {
    this.owner = owner;
    this.name = name;
    this.signature = signature;
    this.flags = flags;
  }

  @Override
  public Object invoke(Object receiver) {
    // For signature getX()I, paren is 4 and the getter looked up is getX; a signature with no
    // parenthesis, or one starting with it (paren 0), is used whole.
    int paren = signature.indexOf('(');
    String getter = paren > 0 ? signature.substring(0, paren) : signature;
    try {
      Method method = owner.getMethod(getter);
      return method.invoke(receiver);
    } catch (NoSuchMethodException e) {
      try {
        Field field = owner.getDeclaredField(name);
        // getDeclaredField also finds private fields, which can only be read after setAccessible.
        field.setAccessible(true);
        return field.get(receiver);
      } catch (ReflectiveOperationException e2) {
        throw new IllegalStateException(e2);
      }
    } catch (ReflectiveOperationException e) {
      // Any other reflective failure, including an exception thrown inside the getter, is rethrown
      // wrapped in IllegalStateException.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return "property " + name;
  }
}
