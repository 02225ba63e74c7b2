/*
 * Renders a decoded prefix, then the first parameter or a decoded placeholder when that parameter
 * is null. If a second parameter exists, a decoded separator and that parameter follow. Entries
 * past the second are never rendered.
 */
package app.expr2;

import app.sets.WrappingTextBuilder;
import mapping.IndexMap;

import java.util.List;

public class ListSig extends BaseNode {
   private static short[] encoded = {7344, 7330, 7330, 7348, 7331, 7333, 7409, 2455, 2448, 2461, 2434, 2452, 3350, 3340, 3350};

   public final List<? extends BaseNode> params;

   @Override
   public WrappingTextBuilder render(int pad, IndexMap mappings) {
      WrappingTextBuilder sb = new WrappingTextBuilder();
      sb.buffer.append(decodeString(0, 7, 7377));
      mappings.addKeys(ids);

      // params must hold at least one element, because get(0) on an empty list throws.
      if (params.get(0) == null) {
         sb.buffer.append(decodeString(7, 12, 2545));
      } else {
         BaseNode node = params.get(0);
         sb.append(node.render(pad, mappings));
      }
      if (params.size() > 1) {
         sb.buffer.append(decodeString(12, 15, 3382));
         BaseNode node2 = params.get(1);
         sb.append(node2.render(pad, mappings));
      }
      return sb;
   }

   public ListSig(List<? extends BaseNode> params) {
      super(14);
      this.params = params;
   }

   private static String decodeString(int from, int to, int key) {
      char[] cs = new char[to - from];
      for (int i = 0; i < to - from; i++) {
         cs[i] = (char) (encoded[from + i] ^ key);
      }
      return new String(cs);
   }
}
