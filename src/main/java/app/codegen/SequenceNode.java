/*
 * Groups an owner node with a collection of other nodes. The owner becomes root and first child,
 * and the rest follow in HashSet iteration order with duplicates and the owner dropped.
 * createNodeView writes an optional label line and an opening line. It then writes each child's
 * view one level deeper and a closing piece without a trailing newLine.
 */
package app.codegen;

import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import mapping.IndexMap;

public class SequenceNode extends Node
{
   private static short[] scrambledTable;

   public SequenceNode(final Node owner, final Collection<? extends Node> collection, final Node partner)
   {
      this.kind = 0;
      this.root = owner;
      this.children.addWithKey(owner, this.root.label);
      // The HashSet drops duplicates, and removing the root keeps the owner from being added
      // twice; the remaining order is not the collection's order.
      final Set<Node> set = new HashSet<Node>(collection);
      set.remove(this.root);
      for (final Node next : set)
      {
         this.children.addWithKey(next, next.label);
      }
      this.partner = partner;
   }

   @Override
   public WrappingTextBuilder createNodeView(final int n, final IndexMap indexMap)
   {
      final WrappingTextBuilder ownString = new WrappingTextBuilder();
      if (this.hasFlaggedEdge())
      {
         ownString.pad(n);
         ownString.buffer.append(decode(0, 5, 3380));
         final String string = this.label.toString();
         ownString.buffer.append(string);
         ownString.buffer.append(decode(5, 6, 2727));
         // These newLine calls do not increment indexMap; only the children's views advance it.
         ownString.newLine();
      }
      ownString.pad(n);
      ownString.buffer.append(decode(6, 26, 5840));
      ownString.newLine();
      final Iterator<Node> iterator = this.children.iterator();
      while (iterator.hasNext())
      {
         ownString.append(iterator.next().createNodeView(n + 1, indexMap));
      }
      ownString.pad(n);
      ownString.buffer.append(decode(26, 27, 7150));
      // No newLine follows the closing piece, so the returned text ends mid-line.
      return ownString;
   }

   // XOR-decodes the slice [n, n2) of the scrambled table with key n3.
   private static String decode(final int n, final int n2, final int n3)
   {
      final char[] value = new char[n2 - n];
      for (int i = 0; i < n2 - n; ++i)
      {
         value[i] = (char)(SequenceNode.scrambledTable[n + i] ^ n3);
      }
      return new String(value);
   }

   static
   {
      SequenceNode.scrambledTable = new short[] { 3416, 3413, 3414, 3409, 3416, 2717, 5809, 5810, 5795, 5796, 5794, 5809, 5811, 5796, 5872, 5795, 5796, 5809, 5796, 5813, 5821, 5813, 5822, 5796, 5872, 5803, 7059 };
   }
}
