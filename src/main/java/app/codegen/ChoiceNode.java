/*
 * Lays out one root body in one of four modes, 0 to 3, with up to three expression slots. Each
 * slot is a one-element list, so it can be replaced in place. asList orders the slots around the
 * root according to the mode, and onPortsChanged swaps a replaced expression into every slot that
 * held it. createNodeView writes the output statements, an optional labeled line, and a header
 * line. It then writes the root one level deeper and a closing piece, each shaped by the mode. For
 * any other mode value, only the statements and the label line are produced.
 */
package app.codegen;

import app.expr2.BaseNode;
import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import java.util.ArrayList;
import java.util.List;
import mapping.IndexMap;

public final class ChoiceNode extends Node
{
   private static short[] scrambledTable;

   /**
    * Chooses the layout in asList and createNodeView; values outside 0 to 3 add nothing after the
    * label line.
    */
   public int mode;
   /**
    * Every slot list is created with one null element, so index 0 always exists and get(0) and
    * set(0) stay in range.
    */
   public final List<BaseNode> first;
   public final List<BaseNode> second;
   public final List<BaseNode> third;

   public ChoiceNode()
   {
      this.first = new ArrayList<BaseNode>();
      this.second = new ArrayList<BaseNode>();
      this.third = new ArrayList<BaseNode>();
      this.kind = 5;
      this.mode = 0;
      // Until a slot is set, getFirst, getSecond and getThird return null.
      this.first.add(null);
      this.second.add(null);
      this.third.add(null);
   }

   // XOR-decodes the slice [n, n2) of the scrambled table with key n3.
   private static String decode(final int n, final int n2, final int n3)
   {
      final char[] value = new char[n2 - n];
      for (int i = 0; i < n2 - n; ++i)
      {
         value[i] = (char)(ChoiceNode.scrambledTable[n + i] ^ n3);
      }
      return new String(value);
   }

   public BaseNode getSecond()
   {
      return this.second.get(0);
   }

   public BaseNode getThird()
   {
      return this.third.get(0);
   }

   public BaseNode getFirst()
   {
      return this.first.get(0);
   }

   public void setSecond(final BaseNode baseNode)
   {
      this.second.set(0, baseNode);
   }

   @Override
   public List<Object> asList()
   {
      // Resulting order by mode: 0 gives [root], 1 gives [root, second], 2 gives [second, root],
      // and 3 gives [first if non-null, second, root, third].
      final List<Object> asList = new ArrayList<Object>();
      switch (this.mode)
      {
         case 2:
         {
            asList.add(this.getSecond());
            break;
         }
         case 3:
         {
            if (this.getFirst() != null)
            {
               asList.add(this.getFirst());
            }
            asList.add(this.getSecond());
            break;
         }
      }
      asList.add(this.root);
      switch (this.mode)
      {
         case 1:
         {
            asList.add(this.getSecond());
            break;
         }
         case 3:
         {
            asList.add(this.getThird());
            break;
         }
      }
      return asList;
   }

   @Override
   public Node getParentOrThrow()
   {
      // Returns a new choice with mode 0 and null slots; the current mode and slots are not
      // copied.
      return new ChoiceNode();
   }

   @Override
   public void onPortsChanged(final BaseNode baseNode, final BaseNode baseNode2)
   {
      // Three separate checks, so a node held in more than one slot is replaced in each of them.
      if (this.first.get(0) == baseNode)
      {
         this.first.set(0, baseNode2);
      }
      if (this.second.get(0) == baseNode)
      {
         this.second.set(0, baseNode2);
      }
      if (this.third.get(0) == baseNode)
      {
         this.third.set(0, baseNode2);
      }
   }

   @Override
   public WrappingTextBuilder createNodeView(final int n, final IndexMap indexMap)
   {
      final WrappingTextBuilder append = new WrappingTextBuilder();
      append.append(CodeGenUtils.renderStatements(this.outputs, n, indexMap));
      if (this.hasFlaggedEdge())
      {
         append.pad(n);
         append.buffer.append(decode(0, 5, 6065));
         final String string = this.label.toString();
         append.buffer.append(string);
         append.buffer.append(decode(5, 6, 5571));
         append.newLine();
         indexMap.increment();
      }
      final int mode = this.mode;
      // Modes 0, 2 and 3 share this closing piece, while mode 1 writes its own closing text around
      // the second slot.
      final String decode = decode(6, 7, 3815);
      switch (mode)
      {
         case 0:
         {
            append.pad(n);
            append.buffer.append(decode(36, 49, 5336));
            append.newLine();
            indexMap.increment();
            append.append(CodeGenUtils.renderChild(this.root, 1 + n, false, indexMap));
            append.pad(n);
            append.buffer.append(decode);
            break;
         }
         case 1:
         {
            append.pad(n);
            append.buffer.append(decode(22, 26, 6721));
            append.newLine();
            indexMap.increment();
            append.append(CodeGenUtils.renderChild(this.root, 1 + n, false, indexMap));
            append.pad(n);
            append.buffer.append(decode(26, 34, 9505));
            // In mode 1 the second slot is rendered after the body; if it is still null, calling
            // render throws NullPointerException.
            append.append(this.second.get(0).render(n, indexMap));
            append.buffer.append(decode(34, 36, 814));
            break;
         }
         case 2:
         {
            // Mode 3 decodes the same slice (7 to 10), so modes 2 and 3 end their header line the
            // same way.
            final String decode2 = decode(7, 10, 1787);
            append.pad(n);
            append.buffer.append(decode(16, 22, 7122));
            append.append(this.second.get(0).render(n, indexMap));
            append.buffer.append(decode2);
            append.newLine();
            indexMap.increment();
            append.append(CodeGenUtils.renderChild(this.root, 1 + n, false, indexMap));
            append.pad(n);
            append.buffer.append(decode);
            break;
         }
         case 3:
         {
            final String decode3 = decode(10, 14, 669);
            final String decode4 = decode(14, 16, 8588);
            final String decode5 = decode(7, 10, 1787);
            append.pad(n);
            append.buffer.append(decode3);
            // In mode 3 the first slot is optional: when it is null, nothing is written before the
            // first separator, but second and third are always rendered.
            if (this.first.get(0) != null)
            {
               final BaseNode baseNode = this.first.get(0);
               append.append(baseNode.render(n, indexMap));
            }
            append.buffer.append(decode4);
            append.append(this.second.get(0).render(n, indexMap));
            append.buffer.append(decode4);
            append.append(this.third.get(0).render(n, indexMap));
            append.buffer.append(decode5);
            append.newLine();
            indexMap.increment();
            append.append(CodeGenUtils.renderChild(this.root, 1 + n, false, indexMap));
            append.pad(n);
            append.buffer.append(decode);
            break;
         }
         default:
         {
            // An unknown mode returns early and skips the final newLine and increment.
            return append;
         }
      }
      // All four modes share this step, which ends the closing line and keeps indexMap in step.
      append.newLine();
      indexMap.increment();
      return append;
   }

   static
   {
      ChoiceNode.scrambledTable = new short[] { 6109, 6096, 6099, 6100, 6109, 5625, 3738, 1746, 1755, 1664, 763, 754, 751, 693, 8631, 8620, 7077, 7098, 7099, 7102, 7095, 7162, 6693, 6702, 6753, 6714, 9564, 9473, 9558, 9545, 9544, 9549, 9540, 9481, 775, 789, 5295, 5296, 5297, 5300, 5309, 5360, 5292, 5290, 5293, 5309, 5361, 5368, 5283 };
   }
}
