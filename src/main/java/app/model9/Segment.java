/*
 * A record of index, count, name, label and size, plus a kind fixed at construction. Both
 * constructor branches assign the same fields, and the getters return the stored field whatever
 * the kind, so kind only affects toString. Kind 0 prints size, name, label, index and count
 * between decoded text pieces, while any other kind starts with a different piece and prints size
 * a second time.
 */
package app.model9;

public class Segment {
   private static short[] chars = new short[]{22029, 19383, 19387, 19447, 19454, 19445, 19452, 19439, 19443, 19366, 28753, 28765, 28686, 28681, 28700, 28687, 28681, 28717, 28702, 28736, 24290, 24302, 24224, 24239, 24227, 24235, 24307, 30688, 30659, 30671, 30669, 30656, 30714, 30669, 30686, 30661, 30669, 30670, 30656, 30665, 30679, 30661, 30658, 30664, 30665, 30676, 30609, 29675, 29671, 29603, 29602, 29620, 29604, 29621, 29614, 29623, 29619, 29608, 29621, 29690, 18636, 18671, 18659, 18657, 18668, 18646, 18657, 18674, 18665, 18657, 18658, 18668, 18661, 18644, 18681, 18672, 18661, 18683, 18665, 18670, 18660, 18661, 18680, 18621, 20298, 20294, 20245, 20239, 20225, 20232, 20231, 20242, 20243, 20244, 20227, 20315, 19035, 19031, 18974, 18969, 18963, 18962, 18959, 19018};
   public final int kind;
   public int index;
   public int count;
   public String name;
   public String label;
   public int size;

   /**
    * Any int is accepted as kind; only 0 gets the first text format, and every other value gets
    * the second.
    */
   public Segment(int index, int count, String name, String label, int size, int kind) {
      this.kind = kind;
      if (kind != 1) {
         this.index = index;
         this.count = count;
         this.name = name;
         this.label = label;
         this.size = size;
      } else {
         this.index = index;
         this.count = count;
         this.name = name;
         this.label = label;
         this.size = size;
      }

   }

   /**
    * The switch has just the default path, so every kind returns size.
    */
   public int getSize() {
      int kind = this.kind;
      switch(kind) {
      case 0:
      default:
         return this.size;
      }
   }

   public String getName() {
      int kind = this.kind;
      switch(kind) {
      case 0:
      default:
         return this.name;
      }
   }

   public int getIndex() {
      int kind = this.kind;
      switch(kind) {
      case 0:
      default:
         return this.index;
      }
   }

   @Override
   public String toString() {
      int kind = this.kind;
      // These four pieces are used by both formats, so they are decoded before the switch.
      String tail = decodeChars(0, 1, 22128);
      String beforeCount = decodeChars(1, 10, 19355);
      String beforeIndex = decodeChars(10, 20, 28797);
      String beforeName = decodeChars(20, 27, 24270);
      switch(kind) {
      case 0:
         return decodeChars(27, 47, 30636) + this.size + beforeName + this.name + decodeChars(47, 60, 29639) + this.label + beforeIndex + this.index + beforeCount + this.count + tail;
      default:
         // Every kind other than 0 ends up here, and this format repeats size between the label
         // and the index.
         return decodeChars(60, 84, 18560) + this.size + beforeName + this.name + decodeChars(84, 96, 20326) + this.label + decodeChars(96, 104, 19063) + this.size + beforeIndex + this.index + beforeCount + this.count + tail;
      }
   }

   /**
    * XORs each table entry from start up to end with key and keeps the low 16 bits as a char.
    */
   private static String decodeChars(int start, int end, int key) {
      char[] decoded = new char[end - start];

      for(int position = 0; position < end - start; ++position) {
         decoded[position] = (char)(chars[start + position] ^ key);
      }

      return new String(decoded);
   }
}
