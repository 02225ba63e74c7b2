/*
 * Gives ExtractionTarget implementations value equality and a matching hash built from start,
 * count and entries, so targets agreeing on all three are equal whatever their concrete class.
 */
package descriptor;

import app.descriptor2.Element;
import app.descriptor2.ExtractionTarget;

import java.util.Objects;

public abstract class AbstractKey<EH extends Element> implements ExtractionTarget<EH> {
   
   @Override
   public boolean equals(Object other) {
      // instanceof is false for null, so a null argument yields false.
      boolean ret = other instanceof ExtractionTarget<?>;
      if(ret) {
          ExtractionTarget<?> e1 = (ExtractionTarget<?>)other;
          ret = this.getStart() == e1.getStart()
                    && this.getCount() == e1.getCount()
                    && this.getEntries().equals(e1.getEntries());
      }
      return ret;
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.getStart(), this.getCount(), this.getEntries());
   }
}
