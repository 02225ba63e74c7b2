/*
 * Holds what identifies a function reference and compares references by it. For two references to
 * be equal, the owner class, name, signature, flags, arity and bound receiver must all match.
 */
package app.lambda;

/**
 * Base of a reference to a named function ({@code receiver::name}): the arity, the bound
 * receiver, the class that declares the function, its name and JVM signature.
 */
public abstract class FunctionReferenceImpl extends Lambda {

  public final Object receiver;

  public final Class<?> owner;

  public final String name;

  public final String signature;

  public final int flags;

  public FunctionReferenceImpl(int arity, Object receiver, Class<?> owner, String name, String signature, int flags) {
    super(arity);
    this.receiver = receiver;
    this.owner = owner;
    this.name = name;
    this.signature = signature;
    this.flags = flags;
  }

  public Object getBoundReceiver() {
    return receiver;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof FunctionReferenceImpl)) {
      return false;
    }
    FunctionReferenceImpl ref = (FunctionReferenceImpl) other;
    // A null receiver equals only another null receiver, and a non-null receiver is compared with
    // its own equals.
    return owner.equals(ref.owner) && name.equals(ref.name) && signature.equals(ref.signature)
        && flags == ref.flags && arity == ref.arity
        && (receiver == null ? ref.receiver == null : receiver.equals(ref.receiver));
  }

  @Override
  public int hashCode() {
    // The hash covers only owner, name and signature. This stays consistent with equals, since
    // equal references share all three, and references that differ only in receiver, flags or
    // arity share a hash.
    return (owner.hashCode() * 31 + name.hashCode()) * 31 + signature.hashCode();
  }
}
