package app.types;

/**
 * The kind of a method handle constant, in class-file order: reference kinds 1 to 9.
 */
public enum NameRef {
   GET_FIELD,
   GET_STATIC,
   PUT_FIELD,
   PUT_STATIC,
   INVOKE_VIRTUAL,
   INVOKE_STATIC,
   INVOKE_SPECIAL,
   NEW_INVOKE_SPECIAL,
   INVOKE_INTERFACE;

   /** The kind of a class-file reference kind (1 to 9). */
   public static NameRef ofReferenceKind(int referenceKind) {
      return values()[referenceKind - 1];
   }

   public boolean isField() {
      return ordinal() <= PUT_STATIC.ordinal();
   }
}
