/*
 * Renders a block of child nodes as indented text, wrapped in a labeled opening line and a closing
 * line when the node has a flagged edge. The list constructor adds the given nodes as keyed
 * children, takes its priority from an element picked by ListAccess.getFromEnd, and makes the
 * first child the root; the no-arg constructor only sets the kind. createNodeView writes the
 * node's output statements and then each child, one level deeper when wrapped. It adds a
 * separating newLine only after a child that produced non-space text, and advances the shared
 * IndexMap once for each newLine it writes.
 */
package app.codegen;

import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import java.util.List;
import mapping.IndexMap;
import lists.ListAccess;

public class BlockNode extends Node
{
   /**
    * Slices of this table, XOR-decoded by decode, supply the fixed text written before and after
    * the label and at the end of a wrapped block.
    */
   private static short[] scrambledTable;

   public BlockNode(final List<? extends Node> list)
   {
      this.kind = 15;
      // Priority comes from the element ListAccess.getFromEnd returns for offset -1, so the list
      // must not be empty.
      this.priority = ((Node)ListAccess.getFromEnd(list, -1)).priority;
      for (final Node next : list)
      {
         this.children.addWithKey(next, next.label);
      }
      // The first added child becomes root, so it renders first in createNodeView.
      this.root = this.children.get(0);
   }

   public BlockNode()
   {
      this.kind = 15;
   }

   // XOR-decodes the slice [n, n2) of the scrambled table with key n3.
   private static String decode(final int n, final int n2, final int n3)
   {
      final char[] value = new char[n2 - n];
      for (int i = 0; i < n2 - n; ++i)
      {
         value[i] = (char)(BlockNode.scrambledTable[n + i] ^ n3);
      }
      return new String(value);
   }

   @Override
   public Node getParentOrThrow()
   {
      // Builds a new empty BlockNode; no children, label or priority are copied from this one.
      return new BlockNode();
   }

   @Override
   public WrappingTextBuilder createNodeView(final int n, final IndexMap indexMap)
   {
      final WrappingTextBuilder append = new WrappingTextBuilder();
      // Read once so that the opening line and the closing line are either both written or both
      // skipped.
      final boolean b = this.hasFlaggedEdge();
      append.append(CodeGenUtils.renderStatements(this.outputs, n, indexMap));
      int n2 = n;
      if (b)
      {
         append.pad(n2);
         append.buffer.append(decode(0, 5, 5594));
         final String string = this.label.toString();
         append.buffer.append(string);
         append.buffer.append(decode(5, 8, 1980));
         append.newLine();
         // Each newLine is paired with indexMap.increment so the map's line count matches the
         // emitted text.
         indexMap.increment();
         // Children of a wrapped block go one level deeper; the closing line later uses n2 - 1 to
         // return to the outer indent.
         ++n2;
      }
      int length = 0;
      for (int i = 0; i < this.children.size(); ++i)
      {
         final Node node = this.children.get(i);
         // length holds 1 if the previous child printed a non-space character. For children A
         // (text), B (blank) and C, a separator goes before B but none before C.
         if (i > 0 && length != 0)
         {
            append.newLine();
            indexMap.increment();
         }
         final WrappingTextBuilder renderChild = CodeGenUtils.renderChild(node, n2, false, indexMap);
         append.append(renderChild);
         // Remember whether the child rendered anything besides spaces.
         length = 0;
         for (int j = 0; j < renderChild.buffer.length(); ++j)
         {
            if (renderChild.buffer.charAt(j) != ' ')
            {
               length = 1;
               break;
            }
         }
      }
      if (b)
      {
         // n2 - 1 equals n here, so the closing line lines up with the opening line.
         append.pad(n2 - 1);
         append.buffer.append(decode(8, 9, 8154));
         append.newLine();
         indexMap.increment();
      }
      return append;
   }

   static
   {
      BlockNode.scrambledTable = new short[] { 5558, 5563, 5560, 5567, 5558, 1926, 1948, 1991, 8103 };
   }
}
