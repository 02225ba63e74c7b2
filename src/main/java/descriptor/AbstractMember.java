/*
 * Gives Descriptor implementations a name-only comparator, plus an ordering, equality and hash
 * that all use flags, name and children.
 */
package descriptor;

import app.descriptor2.Descriptor;
import app.util8.CoreUtils;
import util.collect.FlowTransforms;

import java.util.Comparator;

public abstract class AbstractMember implements Descriptor {
   
   /**
    * Orders by name alone, so members that differ only in flags or children compare as 0 here but
    * not under compareTo.
    */
   public static final Comparator<? super Descriptor> BY_NAME = new Comparator<Descriptor>() {
      public int compare(Descriptor first, Descriptor second) {
         return first.getName().compareTo(second.getName());
      }
   };

   @Override
   public int compareTo(Object other) {
      Descriptor e1 = (Descriptor)other;
      // Flags decide first, then name, then children; for example, flags 1 against flags 8 order
      // the pair before any name is read.
      int result = CoreUtils.compareInts(this.getFlags(), e1.getFlags());
      if (result == 0) {
         result = this.getName().compareTo(e1.getName());
         if (result == 0) {
            result = FlowTransforms.compareCollections(this.getChildren(), e1.getChildren());
         }
      }
      return result;
   }

   @Override
   public boolean equals(Object other) {
      boolean ret = other instanceof Descriptor;
      if(ret) {
         Descriptor e1 = (Descriptor)other;
         ret = this.getFlags() == e1.getFlags()
                   && this.getName().equals(e1.getName())
                   && this.getChildren().equals(e1.getChildren());
      }
      return ret;
   }

   @Override
   public int hashCode() {
      // Mixes flags, the name hash and the children hash with factor 31, using the same three
      // parts as equals.
      return (this.getFlags() * 31 + this.getName().hashCode()) * 31 + this.getChildren().hashCode();
   }
}
