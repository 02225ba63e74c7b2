/*
 * Rewrites optional expressions that match fixed name and suffix patterns, replacing them with a
 * simpler part of themselves. Only blocks whose context kind is at least 49 and that have a type
 * are visited. All lookup strings are unmasked from ENCODED into three maps that share the same
 * eight keys. A key prefix gates every rewrite, and the maps supply the expected name and suffix
 * for each key. Expressions that match no pattern are returned unchanged.
 */
package app.inline;

import app.tree.ValueNode;
import nodes.Expression;
import app.layout.tree.Block;

import java.util.HashMap;

public class SymbolMapper extends AbstractRewriter {
   /**
    * Holds the characters of every lookup string back to back. Each string is addressed by a start
    * and end range plus its own mask, and the ranges run contiguously from 0 to 413.
    */
   private static short[] ENCODED = new short[]{1657, 1650, 1637, 1650, 1596, 1663, 1650, 1661, 1652, 1596, 1617, 1642, 1639, 1654,
           2105, 2131, 2104, 2141, 2171, 2160, 2151, 2160, 2110, 2173, 2160, 2175, 2166, 2110, 2131, 2152, 2149, 2164,
           2090, 2782, 2773, 2754, 2773, 2715, 2776, 2773, 2778, 2771, 2715, 2807, 2780, 2773, 2758, 2773, 2775, 2752,
           2769, 2758, 11325, 11350, 11324, 11353, 11391, 11380, 11363, 11380, 11322, 11385, 11380, 11387, 11378,
           11322, 11350, 11389, 11380, 11367, 11380, 11382, 11361, 11376, 11367, 11310, 11844, 11855, 11864, 11855,
           11777, 11842, 11855, 11840, 11849, 11777, 11880, 11842, 11841, 11855, 11866, 10917, 10955, 10916, 10945,
           10983, 10988, 11003, 10988, 10914, 10977, 10988, 10979, 10986, 10914, 10955, 10977, 10978, 10988, 11001,
           10934, 26, 17, 6, 17, 95, 28, 17, 30, 23, 95, 57, 30, 4, 21, 23, 21, 2, 2434, 2531, 2435, 2534, 2496, 2507,
           2524, 2507, 2437, 2502, 2507, 2500, 2509, 2437, 2531, 2500, 2526, 2511, 2509, 2511, 2520, 2449, 541, 534,
           513, 534, 600, 539, 534, 537, 528, 600, 571, 536, 537, 528, 8024, 7994, 8025, 7996, 7962, 7953, 7942, 7953,
           8031, 7964, 7953, 7966, 7959, 8031, 7996, 7967, 7966, 7959, 8011, 11847, 11852, 11867, 11852, 11778, 11841,
           11852, 11843, 11850, 11778, 11902, 11845, 11842, 11871, 11865, 5441, 5434, 5440, 5413, 5379, 5384, 5407,
           5384, 5446, 5381, 5384, 5383, 5390, 5446, 5434, 5377, 5382, 5403, 5405, 5458, 2949, 2958, 2969, 2958, 3008,
           2947, 2958, 2945, 2952, 3008, 2987, 2944, 2970, 2957, 2947, 2954, 3767, 3803, 3766, 3795, 3829, 3838, 3817,
           3838, 3760, 3827, 3838, 3825, 3832, 3760, 3803, 3824, 3818, 3837, 3827, 3834, 3748, 3702, 3709, 3690, 3709,
           3635, 3696, 3709, 3698, 3707, 3635, 3678, 3699, 3699, 3696, 3705, 3709, 3698, 11697, 11715, 11696, 11733,
           11763, 11768, 11759, 11768, 11702, 11765, 11768, 11767, 11774, 11702, 11739, 11766, 11766, 11765, 11772,
           11768, 11767, 11682, 4756, 4757, 4862, 11876, 11877, 11791, 10385, 10384, 10495, 769, 768, 864, 12152,
           12153, 12058, 7039, 7038, 6916, 11053, 11052, 11073, 7014, 7015, 6932, 6633, 6642, 6655, 6638, 6621, 6634,
           6631, 6654, 6638, 2333, 2326, 2335, 2316, 2344, 2335, 2322, 2315, 2331, 11263, 11253, 11254, 11256, 11245,
           11215, 11256, 11253, 11244, 11260, 3969, 3974, 3996, 4030, 3977, 3972, 3997, 3981, 7628, 7631, 7630, 7623,
           7670, 7617, 7628, 7637, 7621, 1745, 1738, 1741, 1744, 1750, 1780, 1731, 1742, 1751, 1735, 1995, 1984, 2010,
           1997, 1987, 1994, 2041, 1998, 1987, 2010, 1994, 6922, 6919, 6919, 6916, 6925, 6921, 6918, 6974, 6921, 6916,
           6941, 6925, 7541, 7550, 7529, 7550, 7472, 7539, 7550, 7537, 7544, 7472, 11401, 11422, 11411, 11402, 11418,
           11440, 11417};
   /**
    * Gives the suffix a leaf-child expression must have for its key.
    */
   public static final HashMap<String, String> primaryMap = new HashMap<>();
   /**
    * Gives the suffix a non-leaf expression must have for its key.
    */
   public static final HashMap<String, String> secondaryMap = new HashMap<>();
   /**
    * Gives the name a non-leaf expression must have for its key.
    */
   public static final HashMap<String, String> tertiaryMap = new HashMap<>();

   @Override
   public void visitValue(ValueNode node) {
      Block block = (Block)node;
      if (block.context.kind >= 49 && node.type != null) {
         node.type.accept(this);
      }
   }

   static {
      String firstKey;
      // The first key is kept in `firstKey`. The other keys are decoded again with the same range
      // and mask, so all three maps receive identical keys.
      primaryMap.put(firstKey = decodeString(0, 14, 1555), decodeString(14, 33, 2065));
      primaryMap.put(decodeString(33, 52, 2740), decodeString(52, 76, 11285));
      primaryMap.put(decodeString(76, 91, 11822), decodeString(91, 111, 10893));
      primaryMap.put(decodeString(111, 128, 112), decodeString(128, 150, 2474));
      primaryMap.put(decodeString(150, 164, 631), decodeString(164, 183, 8048));
      primaryMap.put(decodeString(183, 198, 11821), decodeString(198, 218, 5481));
      primaryMap.put(decodeString(218, 234, 3055), decodeString(234, 255, 3743));
      primaryMap.put(decodeString(255, 272, 3612), decodeString(272, 294, 11673));
      // Each secondary value is a 3-character range (294 to 318).
      secondaryMap.put(firstKey, decodeString(294, 297, 4796));
      secondaryMap.put(decodeString(33, 52, 2740), decodeString(297, 300, 11852));
      secondaryMap.put(decodeString(76, 91, 11822), decodeString(300, 303, 10425));
      secondaryMap.put(decodeString(111, 128, 112), decodeString(303, 306, 809));
      secondaryMap.put(decodeString(150, 164, 631), decodeString(306, 309, 12112));
      secondaryMap.put(decodeString(183, 198, 11821), decodeString(309, 312, 6999));
      secondaryMap.put(decodeString(218, 234, 3055), decodeString(312, 315, 11013));
      secondaryMap.put(decodeString(255, 272, 3612), decodeString(315, 318, 6990));
      // The tertiary values fill ranges 318 to 396. Ranges 396 to 413 are left for the prefix and
      // name used in visitTerm.
      tertiaryMap.put(firstKey, decodeString(318, 327, 6539));
      tertiaryMap.put(decodeString(33, 52, 2740), decodeString(327, 336, 2430));
      tertiaryMap.put(decodeString(76, 91, 11822), decodeString(336, 346, 11161));
      tertiaryMap.put(decodeString(111, 128, 112), decodeString(346, 354, 4072));
      tertiaryMap.put(decodeString(150, 164, 631), decodeString(354, 363, 7584));
      tertiaryMap.put(decodeString(183, 198, 11821), decodeString(363, 373, 1698));
      tertiaryMap.put(decodeString(218, 234, 3055), decodeString(373, 384, 1967));
      tertiaryMap.put(decodeString(255, 272, 3612), decodeString(384, 396, 7016));
   }

   // Decodes the XOR-masked characters of ENCODED in [start, end).
   private static String decodeString(int start, int end, int mask) {
      // Each short in the range becomes one char, so the result has end - start characters.
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(ENCODED[start + index] ^ mask);
      }

      return new String(chars);
   }

   @Override
   public Expression visitTerm(Expression expression) {
      Expression result = expression;
      // The strings are decoded again on every call, not cached. Expressions whose key lacks the
      // prefix, or that are not optional, pass through.
      if (expression.isOptional() && expression.getKey().startsWith(decodeString(396, 406, 7455))) {
         int scopeSize;
         // A null scope counts as size 0.
         if (expression.getScope() == null) {
            scopeSize = 0;
         } else {
            scopeSize = expression.getScope().size();
         }

         if (expression.getChild().isLeaf()) {
            // A key missing from primaryMap gives null, which equals never matches, so such
            // expressions are left alone.
            if (scopeSize == 1 && expression.getName().equals(decodeString(406, 413, 11519)) && expression.getSuffix().equals(primaryMap.get(expression.getKey()))) {
               // The whole expression is replaced by its single scope element.
               return expression.getScope().getFirst();
            }
         } else if (scopeSize == 0 && expression.getName().equals(tertiaryMap.get(expression.getKey())) && expression.getSuffix().equals(secondaryMap.get(expression.getKey()))) {
            result = expression.getChild();
         }
      }

      return result;
   }
}
