/*
 * Gathers unrelated static helpers: argument and index checks, queries over IContainer trees,
 * packing two ints into one long, and updates to animators and drawables. Message text comes from
 * decode, which XORs fixed slices of the static charTable with a per-call key; its only state is
 * that table, which it reads and never changes. The tree queries recurse through IRegion
 * sub-blocks down to IBlock leaves, and each rejects an unexpected node with an AppException built
 * by describeNode. Some follow only the last child at each level, while others visit every child.
 * markReachable changes flags and outer and nested links on the Annotation objects it reaches.
 */
package app.shadow;

import analysis.frame.ElementTag;
import analysis.frame.Instruction;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import app.types.Annotation;
import app.types.BitFlags;
import app.types.ClassData2;
import app.types.TypeUtils;
import app.types.MethodSignature;
import app.types.TypeNode;

import jadx.core.dex.instructions.InsnType;

import app.rewrite.NodeRewriter;

import jadx.core.dex.nodes.IContainer;
import jadx.core.dex.nodes.IRegion;
import jadx.core.dex.nodes.MethodNode;
import jadx.core.dex.nodes.BlockNode;
import jadx.core.dex.nodes.IBranchRegion;
import jadx.core.dex.nodes.IBlock;
import jadx.core.dex.nodes.InsnNode;

import jadx.core.dex.trycatch.ExceptionHandler;
import jadx.core.dex.trycatch.CatchAttr;

import jadx.core.dex.attributes.AType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import jadx.core.utils.BlockUtils;

import com.google.common.collect.Ordering;
import g3.SortedIterable;

import exception.AppException;

import text.Descriptors;

import format.MessageFormatter;

import lists.ListAccess;


import blocks.Item;

import math.expr.ArcSegment;
import math.expr.AbsoluteCornerSize;
import app.elevation.ElevationOverlay;
import math.expr.MaterialShapeDrawable;
import math.expr.RoundedCornerTreatment;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

/**
 * Static helpers: argument and index checks, recursive walks over IContainer trees, packing two ints
 * into a long, and animator and drawable updates. The tree walks accept only IBlock, IRegion
 * and, where handled, BlockNode or IBranchRegion; any other node throws AppException.
 */
public class ShadowUtils {

   public static List<Item> items;

   /**
    * Encoded message text. decode reads fixed [start, end) slices of it, each with its own key, so
    * any change to the entries or their order must match every decode call site.
    */
   private static short[] charTable = {8512, 8551, 8557, 8556, 8561, 8489, 8544, 8570, 8489, 8550, 8572, 8573, 8489, 8550, 8559, 8489, 8571, 8552, 8551, 8558, 8556, 8499, 8489, 8492, 8557, 8857, 8850, 8837, 8850, 8924, 8863, 8850, 8861, 8852, 8924, 8886, 8861, 8838, 8862, 6748, 6762, 6782, 6778, 6762, 6753, 6764, 6762, 6703, 6759, 6766, 6780, 6703, 6753, 6752, 6703, 6762, 6755, 6762, 6754, 6762, 6753, 6779, 6780, 6689, 6477, 6518, 6511, 6511, 6435, 6496, 6508, 6509, 6519, 6498, 6506, 6509, 6502, 6513, 6435, 6517, 6498, 6513, 6506, 6498, 6497, 6511, 6502, 9993, 10034, 10039, 10034, 10035, 10027, 10034, 10108, 10047, 10035, 10034, 10024, 10045, 10037, 10034, 10041, 10030, 10108, 10024, 10021, 10028, 10041, 10086, 10108, 1330, 1310, 1309, 1309, 1300, 1298, 1285, 1304, 1310, 1311, 1361, 1304, 1282, 1361, 1283, 1300, 1296, 1301, 1361, 1310, 1311, 1309, 1288, 1375, 9454, 9400, 9451, 9443, 9454, 9400, 9442, 9451, 9382, 9406, 9400, 9407, 9451, 9381, 9380, 9407, 9451, 9385, 9390, 9451, 9381, 9390, 9388, 9386, 9407, 9378, 9405, 9390, 1184, 1270, 1189, 1197, 1184, 1270, 1196, 1189, 1256, 1264, 1270, 1265, 1189, 1259, 1258, 1265, 1189, 1255, 1248, 1189, 1250, 1271, 1248, 1252, 1265, 1248, 1271, 1189, 1265, 1261, 1252, 1259, 1189, 1270, 1260, 1279, 1248, 1189, 1197, 1184, 1270, 1196, 2323, 2328, 2330, 2332, 2313, 2324, 2315, 2328, 2397, 2318, 2324, 2311, 2328, 2375, 2397, 9152, 9159, 9165, 9164, 9169, 7271, 7217, 7266, 7274, 7271, 7217, 7275, 7266, 7215, 7223, 7217, 7222, 7266, 7200, 7207, 7266, 7214, 7207, 7217, 7217, 7266, 7222, 7210, 7203, 7212, 7266, 7217, 7211, 7224, 7207, 7266, 7274, 7271, 7217, 7275, 792, 787, 785, 791, 770, 799, 768, 787, 854, 773, 799, 780, 787, 844, 854, 3535, 3481, 3530, 3522, 3535, 3481, 3523, 3530, 3463, 3487, 3481, 3486, 3530, 3460, 3461, 3486, 3530, 3464, 3471, 3530, 3460, 3471, 3469, 3467, 3486, 3459, 3484, 3471, 2694, 2707, 2759, 2702, 2697, 2691, 2690, 2719, 2759, 9737, 9746, 9739, 9739, 9799, 9745, 9734, 9739, 9746, 9730, 9799, 9742, 9737, 9799, 9730, 9737, 9747, 9749, 9758, 9821, 9799, 9655, 9700, 9727, 9702, 9702, 3089, 3082, 3091, 3091, 3167, 3092, 3098, 3078, 3167, 3094, 3089, 3167, 3098, 3089, 3083, 3085, 3078, 3141, 3167, 3089, 3082, 3091, 3091, 3138, 5076, 5015, 5013, 5018, 5018, 5019, 4992, 5076, 5014, 5009, 5076, 5018, 5009, 5011, 5013, 4992, 5021, 4994, 5009, 5076, 5014, 4993, 4992, 5076, 4995, 5013, 4999, 5070, 5076, 6569, 6574, 6564, 6565, 6584, 8944, 8955, 8945, 8885, 8956, 8955, 8945, 8944, 8941, 8885, 8893, 8880, 8934, 8892, 8885, 8952, 8928, 8934, 8929, 8885, 8955, 8954, 8929, 8885, 8951, 8944, 8885, 8953, 8944, 8934, 8934, 8885, 8929, 8957, 8948, 8955, 8885, 8934, 8929, 8948, 8935, 8929, 8885, 8956, 8955, 8945, 8944, 8941, 8885, 8893, 8880, 8934, 8892, 4184, 4179, 4185, 4125, 4180, 4179, 4185, 4184, 4165, 3806, 3801, 3788, 3807, 3801, 3725, 3780, 3779, 3785, 3784, 3797, 531, 521, 8193, 8250, 8255, 8250, 8251, 8227, 8250, 8308, 8247, 8251, 8250, 8224, 8245, 8253, 8250, 8241, 8230, 8308, 8224, 8237, 8228, 8241, 8302, 8308};

   /**
    * Returns obj unchanged so the check can be used inline. message becomes text only on failure,
    * and a null message gives the text "null".
    */
   public static <T> T checkNotNull(T obj, Object message) {
      if(obj == null) {
         throw new NullPointerException(String.valueOf(message));
      } else {
         return obj;
      }
   }

   /**
    * Returns the exception instead of throwing it, so callers write throw newIllegalArgument();
    * the message is decoded again on each call.
    */
   public static IllegalArgumentException newIllegalArgument() {
      return new IllegalArgumentException(decode(39, 64, 6671));
   }

   /**
    * Multiplies by one constant, rotates left by 15 bits, then multiplies by a second constant.
    * int overflow wraps, so every input, negative ones included, gives a defined result. Example:
    * seed 0 gives 0, because multiplying and rotating keep zero at zero.
    */
   public static int hash(int seed) {
      int k = seed;
      int k1 = k * -862048943;
      int k2 = Integer.rotateLeft(k1, 15) * 461845907;
      return k2;
   }

   /**
    * Like newIllegalArgument, it returns the exception for the caller to throw.
    */
   public static IllegalStateException newIllegalState() {
      return new IllegalStateException(decode(111, 135, 1393));
   }

   /**
    * Identical references match first, so two nulls are equal. Otherwise a.equals(b) decides, and
    * a null a with a non-null b gives false without calling equals.
    */
   public static boolean areEqual(Object a, Object b) {
      return a == b || a != null && a.equals(b);
   }

   public static IndexOutOfBoundsException indexOutOfBounds(int index) {
      Object[] args = new Object[]{Integer.valueOf(index)};
      // The index is the only format argument, so the decoded pattern must hold at most one
      // placeholder that consumes an argument.
      String message = String.format(decode(0, 25, 8457), args);
      IndexOutOfBoundsException exception = new IndexOutOfBoundsException(message);
      return exception;
   }

   /**
    * The index is used only in the message, joined to a decoded prefix by Descriptors.concat. A
    * non-null array is returned as it is, with no bounds check.
    */
   public static Object checkNotNullIndex(Object array, int index) {
      if(array == null) {
         String message = Descriptors.concat(decode(303, 312, 2791), index);
         throw new NullPointerException(message);
      } else {
         return array;
      }
   }

   /**
    * array1 is tested first, so when both are null only the first message is thrown. That message
    * shows array2's value, and the second one places array1's value between two decoded pieces.
    */
   public static void checkNotNullPair(Object array1, Object array2) {
      if(array1 == null) {
         String message = decode(338, 362, 3199) + array2;
         throw new NullPointerException(message);
      } else if(array2 == null) {
         String message = decode(312, 333, 9831) + array1 + decode(333, 338, 9610);
         throw new NullPointerException(message);
      }
   }

   /**
    * Only builds text; it never reports success. A negative index takes the two-argument pattern
    * (desc, index). Otherwise the three-argument pattern with the size is used. Example: index 5,
    * size 3 formats desc, 5 and 3. A negative size with a non-negative index throws
    * IllegalArgumentException instead of returning.
    */
   public static String formatIndexMessage(int index, int size, String desc) {
      String message;
      if(index < 0) {
         Object[] args = new Object[]{desc, Integer.valueOf(index)};
         message = MessageFormatter.format(decode(135, 163, 9419), args);
      } else {
         if(size < 0) {
            throw new IllegalArgumentException(Descriptors.concat(decode(205, 220, 2429), size));
         }

         Object[] args = new Object[]{desc, Integer.valueOf(index), Integer.valueOf(size)};
         message = MessageFormatter.format(decode(163, 205, 1157), args);
      }

      return message;
   }

   /**
    * Returns value so the check can wrap an expression, and zero passes. The message is name, then
    * a decoded middle, then the value.
    */
   public static int checkNonNegative(int value, String name) {
      if(value < 0) {
         throw new IllegalArgumentException(name + decode(362, 391, 5108) + value);
      } else {
         return value;
      }
   }

   /**
    * Depth-first walk that adds each IBlock it reaches. The set drops duplicates, and a region
    * with no sub-blocks adds nothing. null and any node that is neither IBlock nor IRegion throw
    * AppException.
    */
   public static void collectLeaves(IContainer child, Set<IBlock> set) {
      if(child instanceof IBlock) {
         set.add((IBlock)child);
      } else {
         if(!(child instanceof IRegion)) {
            throw new AppException(describeNode(child));
         }

         Iterator<IContainer> it = ((IRegion)child).getSubBlocks().iterator();

         while(it.hasNext()) {
            collectLeaves(it.next(), set);
         }

      }
   }

   /**
    * Valid when 0 <= fromIndex <= toIndex <= size. The message names the first bad bound:
    * fromIndex outside [0, size] is checked first, then toIndex outside [0, size]. Only when both
    * are in range is the reversed order reported. Example: from 4, to 2, size 5 reaches the
    * innermost branch with arguments 2 and 4.
    */
   public static void checkRangeBounds(int fromIndex, int toIndex, int size) {
      if(fromIndex < 0 || toIndex < fromIndex || toIndex > size) {
         String message;
         if(fromIndex >= 0 && fromIndex <= size) {
            if(toIndex >= 0 && toIndex <= size) {
               Object[] args = new Object[]{Integer.valueOf(toIndex), Integer.valueOf(fromIndex)};
               message = MessageFormatter.format(decode(396, 449, 8853), args);
            } else {
               message = formatIndexMessage(toIndex, size, decode(449, 458, 4157));
            }
         } else {
            message = formatIndexMessage(fromIndex, size, decode(458, 469, 3757));
         }

         throw new IndexOutOfBoundsException(message);
      }
   }

   /**
    * Boolean counterpart of checkNotNull; the message is turned into text only when expression is
    * false.
    */
   public static void checkArgument(boolean expression, Object errorMessage) {
      if(!expression) {
         throw new IllegalArgumentException(String.valueOf(errorMessage));
      }
   }

   /**
    * Returns the total number of instructions in all IBlock leaves under child, not the number of
    * blocks. Example: a region holding blocks of 2 and 3 instructions plus an empty nested region
    * gives 5.
    */
   public static int countLeaves(IContainer child) {
      int count;
      if(child instanceof IBlock) {
         count = ((IBlock)child).getInstructions().size();
      } else {
         if(!(child instanceof IRegion)) {
            throw new AppException(describeNode(child));
         }

         count = 0;
         Iterator<IContainer> it = ((IRegion)child).getSubBlocks().iterator();

         while(it.hasNext()) {
            IContainer next = it.next();
            count += countLeaves(next);
         }
      }

      return count;
   }

   /**
    * Builds the AppException text for the tree walks: a fixed decoded text for null, otherwise a
    * decoded prefix followed by the node's runtime class.
    */
   public static String describeNode(IContainer node) {
      String description;
      if(node == null) {
         description = decode(64, 87, 6403);
      } else {
         StringBuilder builder = androidx.activity.result.a_2.a(decode(87, 111, 10076)).append(node.getClass());
         description = builder.toString();
      }

      return description;
   }

   /**
    * Matches only the three chars U+D83C, U+D83D and U+D83E. Every other char, including other
    * surrogates, gives false.
    */
   public static boolean isSurrogate(char ch) {
      return ch == '\ud83c' || ch == '\ud83d' || ch == '\ud83e';
   }

   /**
    * Follows the last child at each region level down to an IBlock, then asks
    * BlockUtils.checkLastInsnType whether that block ends in BREAK. An empty region gives false.
    * An unknown node throws with a decoded text followed by the node itself, not with
    * describeNode.
    */
   public static boolean endsWithLeaf(IContainer node) {
      boolean result;
      if(node instanceof IBlock) {
         result = BlockUtils.checkLastInsnType((IBlock)node, InsnType.BREAK);
      } else {
         if(!(node instanceof IRegion)) {
            throw new AppException(decode(471, 495, 8276) + node);
         }

         List<IContainer> children = ((IRegion)node).getSubBlocks();
         result = !children.isEmpty() && endsWithLeaf(ListAccess.getFromEnd(children, -1));
      }

      return result;
   }

   /**
    * Every leaf under node must be target itself or, for a BlockNode, must report
    * isDominator(target). The walk stops at the first child that fails, and null throws
    * AppException.
    */
   public static boolean containsOnlyNode(BlockNode target, IContainer node) {
      // Identity match. An empty IRegion returns true, while a IBlock that is not the target
      // returns false.
      if(target == node) {
         return true;
      }
      if(node instanceof BlockNode) {
         return ((BlockNode)node).isDominator(target);
      }
      if(node instanceof IBlock) {
         return false;
      }
      if(!(node instanceof IRegion)) {
         throw new AppException(describeNode(node));
      }

      for(IContainer child : ((IRegion)node).getSubBlocks()) {
         if(!containsOnlyNode(target, child)) {
            return false;
         }
      }

      return true;
   }

   /**
    * A block qualifies when its last instruction is RETURN, CONTINUE, BREAK or THROW. A branch
    * region qualifies when every branch does, and a null branch fails it. Any other region
    * qualifies when its last child does. IBranchRegion is tested before the general IRegion case,
    * so its branches, not its sub-blocks, decide. An empty block or empty region gives false,
    * while a branch region with no branches gives true.
    */
   public static boolean isConstantNode(IContainer node) {
      boolean result;
      if(node instanceof IBlock) {
         InsnNode token = BlockUtils.getLastInsn((IBlock)node);
         if(token == null) {
            result = false;
         } else {
            InsnType kind = token.getType();
            result = kind == InsnType.RETURN || kind == InsnType.CONTINUE || kind == InsnType.BREAK || kind == InsnType.THROW;
         }
      } else if(node instanceof IBranchRegion) {
         result = true;
         for(IContainer item : ((IBranchRegion)node).getBranches()) {
            if(item == null || !isConstantNode(item)) {
               result = false;
               break;
            }
         }
      } else {
         if(!(node instanceof IRegion)) {
            throw new AppException(describeNode(node));
         }

         List<IContainer> children = ((IRegion)node).getSubBlocks();
         result = !children.isEmpty() && isConstantNode(ListAccess.getFromEnd(children, -1));
      }

      return result;
   }

   /**
    * Stops at the first child subtree holding a non-empty block. An empty region, or one whose
    * blocks are all empty, gives false.
    */
   public static boolean hasAnyLabel(IContainer node) {
      if(node instanceof IBlock) {
         // True for any IBlock that has at least one token.
         return !((IBlock)node).getInstructions().isEmpty();
      }
      if(!(node instanceof IRegion)) {
         throw new AppException(describeNode(node));
      }

      for(IContainer child : ((IRegion)node).getSubBlocks()) {
         if(hasAnyLabel(child)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Searches every subtree for target by identity and stops at the first hit. The do-while
    * returns false once the children run out. Unlike containsOnlyNode, a BlockNode other than
    * target never matches.
    */
   public static boolean containsNode(IContainer node, BlockNode target) {
      boolean result;
      if(node instanceof IBlock) {
         result = node == target;
      } else {
         if(!(node instanceof IRegion)) {
            throw new AppException(describeNode(node));
         }

         Iterator<IContainer> it = ((IRegion)node).getSubBlocks().iterator();

         boolean found;
         do {
            if(!it.hasNext()) {
               return false;
            }

            IContainer child = it.next();
            found = containsNode(child, target);
         } while(!found);

         result = true;
      }

      return result;
   }

   /**
    * amount 0 gives start and 1 gives stop; values outside [0, 1] extrapolate. Example: start 10,
    * stop 20, amount 0.25 gives 0.75*10 + 0.25*20 = 12.5.
    */
   public static float lerp(float start, float stop, float amount) {
      return (1.0F - amount) * start + stop * amount;
   }

   /**
    * Only the last child of each region is followed. A region whose final leaf is an empty
    * BlockNode counts as empty even when earlier children hold instructions.
    */
   public static boolean isEmptyNode(IContainer node) {
      // BlockNode is tested first. Every IBlock counts as empty, and an empty IRegion does not.
      if(node instanceof BlockNode) {
         return ((BlockNode)node).getInstructions().isEmpty();
      }
      if(node instanceof IBlock) {
         return true;
      }
      if(!(node instanceof IRegion)) {
         throw new AppException(describeNode(node));
      }

      List<IContainer> children = ((IRegion)node).getSubBlocks();
      return !children.isEmpty() && isEmptyNode(ListAccess.getFromEnd(children, -1));
   }

   /**
    * Descends through last children to the final IBlock. It returns null for an empty region, or
    * when the path reaches an IBranchRegion, so callers must handle null.
    */
   public static IBlock lastLeaf(IContainer sequence) {
      IBlock leaf;
      if(sequence instanceof IBlock) {
         leaf = (IBlock)sequence;
      } else if(sequence instanceof IBranchRegion) {
         leaf = null;
      } else {
         if(!(sequence instanceof IRegion)) {
            throw new AppException(describeNode(sequence));
         }

         List<IContainer> children = ((IRegion)sequence).getSubBlocks();
         if(children.isEmpty()) {
            leaf = null;
         } else {
            leaf = lastLeaf(ListAccess.getFromEnd(children, -1));
         }
      }

      return leaf;
   }

   /**
    * Takes the same path as lastLeaf but returns the final instruction of the block it reaches. It
    * gives null when that block or a region on the path is empty.
    */
   public static InsnNode lastToken(IContainer node) {
      if(node instanceof IBlock) {
         List<InsnNode> tokens = ((IBlock)node).getInstructions();
         if(tokens.isEmpty()) {
            return null;
         }
         return ListAccess.getFromEnd(tokens, -1);
      }
      // A IBranchRegion yields no token, in the same way lastLeaf yields no leaf for it.
      if(node instanceof IBranchRegion) {
         return null;
      }
      if(!(node instanceof IRegion)) {
         throw new AppException(describeNode(node));
      }

      List<IContainer> children = ((IRegion)node).getSubBlocks();
      if(children.isEmpty()) {
         return null;
      }
      return lastToken(ListAccess.getFromEnd(children, -1));
   }

   /**
    * The parameter named low goes into the upper 32 bits and high into the lower 32. highInt
    * therefore returns low and lowInt returns high. Masking with 0xFFFFFFFF stops sign extension.
    * Example: packInts(1, -1) gives 0x1FFFFFFFF, so highInt returns 1 and lowInt returns -1.
    */
   public static long packInts(int low, int high) {
      return (long)high & 4294967295L | ((long)low & 4294967295L) << 32;
   }

   /**
    * Returns the region that directly holds target. When a child call returns a block, which can
    * only be target, the current region replaces it. A region found deeper is passed up unchanged.
    * Returns target itself only when target is the node passed in, and null when target is absent.
    * Children are searched in order, so the first occurrence wins.
    */
   public static IContainer findParentOf(IContainer child, BlockNode target) {
      IContainer found;
      if(child instanceof IBlock) {
         found = child == target ? child : null;
      } else {
         if(!(child instanceof IRegion)) {
            throw new AppException(describeNode(child));
         }

         IRegion container = (IRegion)child;
         IContainer match = null;

         for(IContainer next : container.getSubBlocks()) {
            IContainer result = findParentOf(next, target);
            if(result != null) {
               if(result instanceof IBlock) {
                  result = container;
               }

               match = result;
               break;
            }
         }

         found = match;
      }

      return found;
   }

   /**
    * Euclidean distance between (x2, y2) and (x1, y1); swapping the points gives the same result.
    * Math.hypot avoids overflow in the intermediate squares. Example: (0, 0) and (3, 4) give 5.
    */
   public static float distance(float x2, float y2, float x1, float y1) {
      float dx = x1 - x2;
      float dy = y1 - y2;
      return (float)Math.hypot(dx, dy);
   }

   /**
    * Keeps the lower 32 bits, and the cast reads bit 31 as the sign, so a negative int packed by
    * packInts comes back intact.
    */
   public static int lowInt(long value) {
      return (int)(4294967295L & value);
   }

   // Walks up from target to its root, then searches node's children (and their pooled members) for that root.
   public static boolean containsReference(IContainer node, IRegion target) {
      // Returns true when node is target or one of its ancestors. When the top region has
      // EXC_HANDLER, the search also covers node's children. For each child region carrying
      // EXC_CATCH, every handler region is checked recursively against that top region, then the
      // child itself is checked. If the top region lacks EXC_HANDLER, the result is false.
      boolean result;
      if(node == target) {
         result = true;
      } else if(target == null) {
         result = false;
      } else {
         IRegion current = target;

         IRegion root;
         while(true) {
            IRegion parent = current.getParent();
            root = current;
            current = parent;
            // Compared before the null test, so a null node gives true for any non-null target
            // once the walk passes the top region.
            if(node == parent) {
               result = true;
               break;
            }

            if(parent == null) {
               if(root.contains(AType.EXC_HANDLER)) {
                  if(node == root) {
                     return true;
                  }

                  if(node instanceof IRegion) {
                     Iterator<IContainer> children = ((IRegion)node).getSubBlocks().iterator();

                     while(children.hasNext()) {
                        IContainer child = children.next();
                        CatchAttr handle = child.get(AType.EXC_CATCH);
                        if(handle != null && child instanceof IRegion) {
                           Iterator<ExceptionHandler> members = handle.getHandlers().iterator();

                           while(members.hasNext()) {
                              if(containsReference(members.next().getHandlerRegion(), root)) {
                                 return true;
                              }
                           }
                        }

                        if(containsReference(child, root)) {
                           return true;
                        }
                     }
                  }

                  return false;
               }

               result = false;
               break;
            }
         }
      }

      return result;
   }

   /**
    * Maps 1 to ArcSegment and every other value, 0 included, to RoundedCornerTreatment, with a new
    * instance each call.
    */
   public static NodeRewriter createStrategy(int i) {
      NodeRewriter v;
      switch (i) {
         case 0 -> {
            v = new RoundedCornerTreatment();
         }
         case 1 -> {
            v = new ArcSegment();
         }
         default -> {
            v = new RoundedCornerTreatment();
         }
      }

      return v;
   }

   /**
    * The arithmetic shift returns the upper 32 bits with their sign; with lowInt it reverses
    * packInts.
    */
   public static int highInt(long value) {
      return (int)(value >> 32);
   }

   /**
    * Joins action and token with a decoded separator and attaches the text to node through
    * addWarn, so node must not be null.
    */
   public static void logEvent(String action, MethodNode node, InsnNode token) {
      String message = action + decode(469, 471, 553) + token;
      Logger logger = LoggerFactory.getLogger(ShadowUtils.class);
      node.addWarn(message);
   }

   /**
    * Returns a new AbsoluteCornerSize built with 0 on every call.
    */
   public static AbsoluteCornerSize createZeroStorage() {
      AbsoluteCornerSize storage = new AbsoluteCornerSize(0);
      return storage;
   }

   /**
    * Finds the latest end time, start delay plus duration, across the animations. It then inserts
    * a ValueAnimator from 0 to 0 with that duration at index 0 of the caller's list, which changes
    * that list and requires it to support insertion. Example: 300 ms with a 100 ms delay and 200
    * ms with no delay give 400. An empty list gets a zero-length animator.
    */
   public static void playTogetherWithDelay(AnimatorSet animatorSet, List<Animator> animations) {
      int count = animations.size();
      long duration = 0;

      for(int index = 0; index < count; ++index) {
         Animator animation = animations.get(index);
         long start = animation.getStartDelay();
         duration = Math.max(duration, animation.getDuration() + start);
      }

      ValueAnimator totalDuration = ValueAnimator.ofInt(new int[]{0, 0});
      totalDuration.setDuration(duration);
      animations.add(0, totalDuration);
      animatorSet.playTogether(animations);
   }

   /**
    * Does nothing unless the background is a MaterialShapeDrawable. The state field o is written
    * and w() is called only when the value differs, so repeated calls with the same scale change
    * nothing.
    */
   public static void setShadowScale(View view, float shadowScale) {
      Drawable background = view.getBackground();
      if(background instanceof MaterialShapeDrawable) {
         MaterialShapeDrawable drawable = (MaterialShapeDrawable)background;
         MaterialShapeDrawable.MaterialShapeDrawableState state = drawable.g;
         if(state.o != shadowScale) {
            state.o = shadowScale;
            drawable.w();
         }
      }

   }

   /**
    * Proceeds only when the drawable's overlay is non-null and its a flag is set. It sums
    * getElevation of each ancestor that is a View and stops at the first parent that is not a
    * View. The view's own elevation is left out. Example: parents at 2 and 4 give 6. The total
    * goes into n, and w() is called only when it changed.
    */
   public static void updateElevation(View view, MaterialShapeDrawable drawable) {
      ElevationOverlay overlay = drawable.g.b;
      boolean enabled;
      if(overlay != null && overlay.a) {
         enabled = true;
      } else {
         enabled = false;
      }

      if(enabled) {
         float elevation = 0.0F;

         for(ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View parentView = (View)parent;
            elevation += parentView.getElevation();
         }

         MaterialShapeDrawable.MaterialShapeDrawableState state = drawable.g;
         if(state.n != elevation) {
            state.n = elevation;
            drawable.w();
         }
      }

   }

   /**
    * Valid when 0 <= index < size, so size 0 rejects every index. Example: index 3 with size 3
    * throws. The message is built like formatIndexMessage but with its own decoded texts and a
    * fixed description. A negative size with a non-negative index throws IllegalArgumentException
    * instead.
    */
   public static int checkElementIndex(int index, int size) {
      if(index < 0 || index >= size) {
         String desc = decode(220, 225, 9129);
         String message;
         if(index < 0) {
            Object[] args = new Object[]{desc, Integer.valueOf(index)};
            message = MessageFormatter.format(decode(275, 303, 3562), args);
         } else {
            if(size < 0) {
               throw new IllegalArgumentException(Descriptors.concat(decode(260, 275, 886), size));
            }

            message = MessageFormatter.format(decode(225, 260, 7234), new Object[]{desc, Integer.valueOf(index), Integer.valueOf(size)});
         }

         throw new IndexOutOfBoundsException(message);
      }

      return index;
   }

   /**
    * Unlike checkElementIndex, index equal to size passes. Example: index 3 with size 3 returns 3,
    * and index 4 throws.
    */
   public static int checkPositionIndex(int index, int size) {
      if(index < 0 || index > size) {
         String message = formatIndexMessage(index, size, decode(391, 396, 6592));
         throw new IndexOutOfBoundsException(message);
      }

      return index;
   }

   // XOR-decodes the slice [start, end) of charTable with the given key.
   private static String decode(int start, int end, int key) {
      // Needs 0 <= start <= end <= charTable.length. If end is less than start, the array size is
      // negative and NegativeArraySizeException is thrown. A slice past the table throws
      // ArrayIndexOutOfBoundsException. Each char is the low 16 bits of entry XOR key.
      char[] result = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         result[i] = (char)(charTable[start + i] ^ key);
      }

      return new String(result);
   }

   /**
    * The bit tested here is the same one set on the next line, so each Annotation is processed
    * once and the superclass recursion ends on repeats. For a loaded class with no outer, it
    * recurses into the superclass, unless that superclass's name equals one decoded text. It then
    * scans method bodies for NEW instructions.
    */
   public static void markReachable(Annotation root) {
      if(BitFlags.hasFlag(root.flags, 140737488355328L)) {
         return;
      }

      root.flags |= 0x800000000000L;
      if(root.isLoaded() && root.getOuter() == null) {
         TypeNode superType = root.superclass;
         String name = superType.getName();
         if(!decode(25, 39, 8947).equals(name)) {
            Annotation superClass = superType.getClassData();
            if(superClass != null) {
               markReachable(superClass);
            }
         }

         if(root.getOuter() == null || !root.isLocal()) {
            for(MethodSignature method : root.methods) {
               if(!method.hasBody()) {
                  continue;
               }

               ClassData2 body = method.resolveCached();
               if(body == null) {
                  continue;
               }

               // Each NEW whose operand resolves to a loaded class with root as its direct
               // superclass links that class under root. The class gets root as outer, is added to
               // root.nested, and gets a second flag bit.
               for(Iterator it = ((Iterable) body.nameTable).iterator(); it.hasNext();) {
                  Instruction instruction = (Instruction)it.next();
                  if(instruction.opcode != ElementTag.NEW) {
                     continue;
                  }

                  TypeNode operandType = (TypeNode)instruction.getOperand(0);
                  Annotation candidate;
                  if(operandType != null) {
                     candidate = operandType.getClassData();
                  } else {
                     candidate = null;
                  }

                  // A class is skipped when it is unresolved, not loaded, or its superclass is not
                  // the same type as root according to TypeUtils.isSameType.
                  if(candidate == null || !candidate.isLoaded() || !TypeUtils.isSameType(root, candidate.superclass)) {
                     continue;
                  }

                  candidate.outer = root;
                  root.nested.add(candidate);
                  candidate.flags |= 0x100000000000L;
               }
            }
         }
      }
   }

   /**
    * Wraps the throwable in a Result.Failure and returns it typed as Object.
    */
   public static final Object wrapFailure(Throwable exception) {
      return new app.util3.Result.Failure(exception);
   }

   /**
    * Negative widths clamp to 0. With useTab, whole tabSize units become tabs and the remainder
    * becomes spaces; otherwise the output is all spaces. Example: width 10, tabSize 4, useTab
    * gives two tabs and two spaces. tabSize 0 with useTab throws ArithmeticException.
    */
   public static String indent(int deltaIndent, int tabSize, boolean useTab) {
      int columns = Math.max(0, deltaIndent);
      int tabCount;
      int delta;
      if(useTab) {
         tabCount = columns / tabSize;
         delta = columns % tabSize;
      } else {
         tabCount = 0;
         delta = columns;
      }

      StringBuilder sb = new StringBuilder();

      for(int i = 0; i < tabCount; ++i) {
         sb.append('\t');
      }

      for(int i = 0; i < delta; ++i) {
         sb.append(' ');
      }

      return sb.toString();
   }

   /**
    * Compares comparator by equals with the comparator the collection reports. A SortedIterable's
    * comparator is used exactly as returned. Both arguments must be non-null, or requireNonNull
    * throws NullPointerException.
    */
   public static boolean sameComparator(Comparator<?> comparator, Iterable<?> elements) {
      Objects.requireNonNull(comparator);
      Objects.requireNonNull(elements);
      Object other;
      if(elements instanceof SortedSet) {
         other = ((SortedSet)elements).comparator();
         // A SortedSet with natural ordering is compared against the natural ordering. Iterables that are
         // neither a SortedSet nor a SortedIterable return false.
         if(other == null) {
            other = Ordering.natural();
         }
      } else {
         if(!(elements instanceof SortedIterable)) {
            return false;
         }

         other = ((SortedIterable)elements).comparator();
      }

      return comparator.equals(other);
   }
}
