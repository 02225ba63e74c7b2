/*
 * A named attribute with its content length. find picks an attribute out of a list by name, and
 * toString prints the name.
 */
package app.protocol;

import java.util.List;

/**
 * An attribute of a class, field, method or code body, as the class file holds it: its name and
 * the byte length of its content. The subclasses hold the attributes the reader decodes.
 */
public class NodeUpdater {

   public final String name;
   public final int length;

   public NodeUpdater(String name, int length) {
      this.name = name;
      this.length = length;
   }

   /** The first attribute of the given name in the list, or null. */
   @SuppressWarnings("unchecked")
   public static <T extends NodeUpdater> T find(String name, List<? extends NodeUpdater> attributes) {
      for (NodeUpdater attribute : attributes) {
         if (attribute.name.equals(name)) {
            // The cast is unchecked: asking for the wrong subclass fails with a ClassCastException
            // where the caller uses the result.
            return (T) attribute;
         }
      }
      return null;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
