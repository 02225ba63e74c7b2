package app.types;

/**
 * The mark of an instruction that jumps lead to. It starts out as the instruction's offset and
 * is renumbered in instruction order once the body is read.
 */
public final class Label implements Comparable<Label> {

   public int index;

   public Label(int index) {
      this.index = index;
   }

   @Override
   public int compareTo(Label other) {
      return Integer.compare(this.index, other.index);
   }

   @Override
   public boolean equals(Object other) {
      return other instanceof Label && ((Label) other).index == this.index;
   }

   @Override
   public int hashCode() {
      return this.index;
   }

   @Override
   public String toString() {
      return String.format("Label_%04d", this.index);
   }
}
