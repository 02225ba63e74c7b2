/*
 * Lets the renamer ask whether a class, field or method name can stay, and get a replacement name
 * when it cannot.
 */
package naming;

/** Decides which class, method and field names must be renamed and gives the new names. */
public interface NameStrategy {
   enum Kind {
      CLASS, FIELD, METHOD
   }

   /**
    * The kind tells which of the three name rules applies to the element of the given class and
    * descriptor.
    */
   boolean isLegalName(Kind kind, String className, String element, String descriptor);

   String generateName(String fullName, String shortName);

   String nextMethodName(String className, String name, String descriptor);

   String nextFieldName(String className, String name, String descriptor);
}
