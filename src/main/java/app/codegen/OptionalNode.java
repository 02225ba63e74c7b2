/*
 * A conditional node with a root, an optional body, an optional alternative and one expression
 * slot taken from the root's last input. selectRoot picks these from the children and chooses
 * startRef and endRef from the root's out-edges of kind 1073741824; mergeInto repoints body and
 * alternative and re-derives both edges. onSetup moves the root's last input into the slot,
 * negating a copy when lazy. createNodeView writes the statements, the root, the slot line, and
 * then the body or a line derived from startRef. It follows with the alternative, inline or as an
 * indented section. When body is null, startRef must already be set, because it is dereferenced
 * there.
 */
package app.codegen;

import app.expr2.BaseNode;
import app.expr2.LiteralNode;
import app.parser.PatternNode;
import app.parser.TreeParser;
import app.sets.JavaSourceUtils;
import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import decompile.fold.Edge;
import java.util.ArrayList;
import java.util.List;
import mapping.IndexMap;

public final class OptionalNode extends Node
{
   private static short[] scrambledTable;

   /**
    * Root out-edge read by createNodeView when there is no body.
    */
   public Edge startRef;
   /**
    * Second root out-edge; mergeInto clears it in mode 0, and selectRoot sets it only in mode 1.
    */
   public Edge endRef;
   /**
    * When true, selectRoot swaps which out-edge index becomes startRef and which becomes endRef,
    * and onSetup negates a copy of the slot literal.
    */
   public boolean lazy;
   public Node alternative;
   public Node body;
   /**
    * selectRoot expects two out-edges and a third child in mode 1, and mergeInto expects two
    * out-edges in any mode other than 0.
    */
   public int mode;
   /**
    * A single slot seeded with null and filled by onSetup or onPortsChanged.
    */
   public final List<BaseNode> slots;

   public OptionalNode()
   {
      this.lazy = false;
      this.slots = new ArrayList<BaseNode>(1);
      this.kind = 2;
      this.slots.add(null);
   }

   // XOR-decodes the slice [n, n2) of the scrambled table with key n3.
   private static String decode(final int n, final int n2, final int n3)
   {
      final char[] value = new char[n2 - n];
      for (int i = 0; i < n2 - n; ++i)
      {
         value[i] = (char)(OptionalNode.scrambledTable[n + i] ^ n3);
      }
      return new String(value);
   }

   @Override
   public void mergeInto(final Node node, final Node root)
   {
      // The base merge runs first; body and alternative are then repointed before the edges are
      // re-read from the current root.
      super.mergeInto(node, root);
      if (this.body == node)
      {
         this.body = root;
      }
      if (this.alternative == node)
      {
         this.alternative = root;
      }
      final List<Edge> outEdgesByKind = this.root.getOutEdgesByKind(1073741824);
      Edge endRef;
      // Mode 0 needs only one out-edge and clears endRef; other modes need at least two, or get(1)
      // throws IndexOutOfBoundsException.
      if (this.mode == 0)
      {
         this.startRef = outEdgesByKind.get(0);
         endRef = null;
      }
      else
      {
         final Edge startRef = outEdgesByKind.get(0);
         final Edge endRef2 = outEdgesByKind.get(1);
         // If the first edge does not lead to body, the two are swapped: edges [e0 to alternative,
         // e1 to body] give startRef e1 and endRef e0. The return skips the final assignment
         // because endRef is already set.
         if (startRef.target != this.body)
         {
            this.startRef = endRef2;
            this.endRef = startRef;
            return;
         }
         this.startRef = startRef;
         endRef = endRef2;
      }
      this.endRef = endRef;
   }

   @Override
   public WrappingTextBuilder createNodeView(final int n, final IndexMap indexMap)
   {
      final WrappingTextBuilder textBuilder = new WrappingTextBuilder();
      textBuilder.append(CodeGenUtils.renderStatements(this.outputs, n, indexMap));
      // The root is rendered at the same indent, ahead of the label line and the slot line.
      textBuilder.append(this.root.createNodeView(n, indexMap));
      if (this.hasFlaggedEdge())
      {
         textBuilder.pad(n);
         textBuilder.buffer.append(decode(0, 5, 913));
         textBuilder.buffer.append(this.label.toString());
         textBuilder.buffer.append(decode(5, 6, 2203));
         textBuilder.newLine();
         indexMap.increment();
      }
      textBuilder.pad(n);
      // The slot must be non-null by now, normally set by onSetup, or render throws
      // NullPointerException.
      textBuilder.append(this.slots.get(0).render(n, indexMap));
      textBuilder.buffer.append(decode(6, 8, 5877));
      textBuilder.newLine();
      indexMap.increment();
      boolean b = false;
      // Without a body, one line is written only if startRef is active. Its text depends on
      // whether the edge kind is 4, and when flagged it adds the label of the edge's owner.
      if (this.body == null)
      {
         final Edge startRef = this.startRef;
         if (startRef.active)
         {
            if (startRef.kind == 4)
            {
               textBuilder.pad(n + 1);
               textBuilder.buffer.append(decode(8, 13, 2566));
            }
            else
            {
               textBuilder.pad(n + 1);
               textBuilder.buffer.append(decode(13, 21, 1217));
            }
            if (this.startRef.flagged)
            {
               textBuilder.buffer.append(decode(21, 27, 8788));
               textBuilder.buffer.append(this.startRef.owner.label.toString());
            }
            b = true;
         }
         if (b)
         {
            textBuilder.buffer.append(decode(27, 28, 2982));
            textBuilder.newLine();
            indexMap.increment();
         }
      }
      else
      {
         textBuilder.append(CodeGenUtils.renderChild(this.body, n + 1, true, indexMap));
      }
      boolean b2 = false;
      if (this.alternative != null)
      {
         final Node alternative = this.alternative;
         // The alternative goes inline only if it has kind 2 (the kind this class sets), no
         // outputs, a root with no inputs and no flagged edge, and either no kind-1073741824
         // out-edge or an inactive first one.
         if (alternative.kind == 2 && alternative.outputs.isEmpty() && alternative.root.inputs.isEmpty() && !alternative.hasFlaggedEdge() && (alternative.getOutEdgesByKind(1073741824).isEmpty() || !alternative.getOutEdgesByKind(1073741824).get(0).active))
         {
            // Render the alternative inline on the same line, dropping its leading indent.
            textBuilder.pad(n);
            textBuilder.buffer.append(decode(28, 35, 3889));
            final WrappingTextBuilder renderChild = CodeGenUtils.renderChild(alternative, n, false, indexMap);
            // Removes exactly the width of the level-n indent from the child's text and shifts its
            // break points by the same amount, so wrapping positions still match the shorter
            // buffer.
            final int length = JavaSourceUtils.indent(n).length();
            renderChild.buffer.delete(0, length);
            renderChild.shiftBreakPoints(-length);
            textBuilder.append(renderChild);
            b2 = true;
         }
         else
         {
            // The alternative renders into a separate map whose offset is one higher, which covers
            // the header newLine written without its own increment. The map is copied back only
            // when the alternative produced text.
            final IndexMap indexMap2 = new IndexMap(1 + indexMap.offset);
            final WrappingTextBuilder renderChild2 = CodeGenUtils.renderChild(alternative, 1 + n, false, indexMap2);
            if (renderChild2.length() > 0)
            {
               textBuilder.pad(n);
               textBuilder.buffer.append(decode(35, 43, 3419));
               textBuilder.newLine();
               indexMap.offset = indexMap2.offset;
               indexMap.merge(indexMap2);
               textBuilder.append(renderChild2);
            }
         }
      }
      // Inline alternatives skip this closing line.
      if (!b2)
      {
         textBuilder.pad(n);
         textBuilder.buffer.append(decode(43, 44, 8257));
         textBuilder.newLine();
         indexMap.increment();
      }
      return textBuilder;
   }

   @Override
   public PatternNode lookup(final app.parser.Node pattern, final int n)
   {
      // A base-class match wins; the name comparison below is only a fallback for patterns of kind
      // 1.
      final PatternNode lookup = super.lookup(pattern, n);
      if (lookup != null)
      {
         return lookup;
      }
      if (pattern.kind == 1)
      {
         final String s = (String)pattern.getAttribute(PatternNode.Kind.NAME);
         final String decode = decode(44, 48, 6427);
         if (decode.equals(s))
         {
            // Returns the slot literal; the cast in getOwnChild throws ClassCastException if the
            // slot holds another node type.
            return this.getOwnChild();
         }
      }
      return null;
   }

   @Override
   public void selectRoot()
   {
      this.root = this.children.get(0);
      final List<Edge> outEdgesByKind = this.root.getOutEdgesByKind(1073741824);
      int n;
      // Example: in mode 1 and not lazy, startRef is edge 1 and endRef is edge 0; in mode 1 and
      // lazy, they are edges 0 and 1. Mode 0 always uses edge 0.
      if (this.mode == 0 || this.lazy)
      {
         n = 0;
      }
      else
      {
         n = 1;
      }
      this.startRef = outEdgesByKind.get(n);
      // With only one child, body keeps its earlier value, which may be null.
      if (this.children.size() > 1)
      {
         this.body = this.children.get(1);
      }
      if (this.mode == 1)
      {
         int n2;
         if (this.lazy)
         {
            n2 = 1;
         }
         else
         {
            n2 = 0;
         }
         this.endRef = outEdgesByKind.get(n2);
         // Mode 1 needs a third child, or get(2) throws IndexOutOfBoundsException.
         this.alternative = this.children.get(2);
      }
   }

   @Override
   public List<Object> asList()
   {
      final List<Object> list = new ArrayList<Object>(this.children);
      // Places the slot right after the first child, which requires at least one child.
      list.add(1, this.slots.get(0));
      return list;
   }

   @Override
   public Node getParentOrThrow()
   {
      // Copies only mode and lazy; children, edges and the slot start empty.
      final OptionalNode optionalNode = new OptionalNode();
      optionalNode.mode = this.mode;
      optionalNode.lazy = this.lazy;
      return optionalNode;
   }

   @Override
   public boolean matches(final app.parser.Node pattern, final TreeParser treeParser)
   {
      if (!super.matches(pattern, treeParser))
      {
         return false;
      }
      final Integer n = (Integer)pattern.getAttribute(PatternNode.Kind.MODE);
      // A pattern without a MODE attribute matches a node in any mode.
      return n == null || this.mode == n;
   }

   public LiteralNode getOwnChild()
   {
      return (LiteralNode)this.slots.get(0);
   }

   @Override
   public void onSetup()
   {
      // Removes the root's last input, so the root must have at least one. When lazy, a negated
      // copy is stored and the removed literal is left unchanged.
      final LiteralNode literalNode = (LiteralNode)super.root.inputs.remove(-1 + super.root.inputs.size());
      LiteralNode copy;
      if (this.lazy)
      {
         copy = (LiteralNode)literalNode.copy();
         copy.negate();
      }
      else
      {
         copy = literalNode;
      }
      this.slots.set(0, copy);
   }

   @Override
   public void onPortsChanged(final BaseNode baseNode, final BaseNode baseNode2)
   {
      if (this.slots.get(0) == baseNode)
      {
         this.slots.set(0, baseNode2);
      }
   }

   static
   {
      OptionalNode.scrambledTable = new short[] { 1021, 1008, 1011, 1012, 1021, 2209, 5845, 5774, 2660, 2676, 2659, 2663, 2669, 1186, 1198, 1199, 1205, 1192, 1199, 1204, 1188, 8820, 8760, 8757, 8758, 8753, 8760, 2973, 3916, 3857, 3924, 3933, 3906, 3924, 3857, 3366, 3451, 3390, 3383, 3368, 3390, 3451, 3360, 8252, 6515, 6526, 6522, 6527 };
   }
}
