/*
 * Expression node of type 4 that holds one optional operand, an integer position and a
 * TypeDescriptor. Position 0 renders as a decoded keyword followed by the operand, and in
 * createBuilder it bounds the operand's type from above and below. Any other position renders as a
 * fixed prefix before the operand. That path first tries to take the operand's type from a string
 * list on the current method's source, looked up through the registry context. Otherwise it falls
 * back to the operand's own rendering.
 */
package app.expr2;

import mapping.IndexMap;
import app.parser.Node;
import app.parser.PatternNode.Kind;
import app.parser.TreeParser;
import app.remap.ClassLookup;
import app.remap.ClassRegistry;
import app.rename.ClassContext;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import table.parse.StringIndexList;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class IndexedNode extends BaseNode {
   /**
    * Zero selects the keyword branch in render and the only branch of createBuilder that adds
    * constraints.
    */
   public final int position;

   /**
    * May be null; getChildren then returns an empty list, and replaceChild can swap it.
    */
   public BaseNode operand;

   public final TypeDescriptor type;
   private static short[] encodedKeys = new short[]{5389, 5402, 5387, 5386, 5389, 5393, 7435, 7453, 7450, 7450, 7437, 7430, 7452, 7447, 7429, 7437, 7452, 7424, 7431, 7436, 7447, 7455, 7450, 7433, 7448, 7448, 7437, 7450, 8180, 8162, 8165, 8165, 8178, 8185, 8163, 8168, 8180, 8187, 8182, 8164, 8164, 8168, 8185, 8184, 8179, 8178, 9950, 9922, 9944, 9925, 9949, 9866, 3946, 3927, 3916, 3914, 3935, 3931, 3910, 3904, 3905, 3932, 3845, 3854, 3865, 3854, 3904, 3843, 3854, 3841, 3848, 3904, 3899, 3847, 3869, 3840, 3864, 3854, 3853, 3843, 3850, 3706, 3697, 3686, 3697, 3647, 3708, 3697, 3710, 3703, 3647, 3669, 3688, 3699, 3701, 3680, 3684, 3705, 3711, 3710};

   public IndexedNode(int position, BaseNode operand, TypeDescriptor type, Set<Integer> ids) {
      // Fixes nodeType at 4, so only patterns whose LEVEL is 4, or that have no LEVEL, pass the
      // base check.
      super(4);
      this.position = position;
      this.operand = operand;
      this.type = type;
      this.addIds(ids);
   }

   // XOR-decodes the slice [start, end) of the encoded table
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(encodedKeys[start + i] ^ key);
      }

      return new String(chars);
   }

   @Override
   public boolean matches(Node node, TreeParser parser) {
      if (!super.matches(node, parser)) {
         return false;
      } else {
         // A pattern with no POSITION attribute accepts any position.
         Integer requested = (Integer)node.getAttribute(Kind.POSITION);
         return requested == null || this.position == requested;
      }
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      if (this.position == 0) {
         TypeDescriptor descriptor = this.type;
         // For sort 10 no constraint is added; otherwise the operand is bounded above by the
         // descriptor built from this type's category and below by the type itself.
         if (descriptor.sort != 10) {
            constraints.addUpper(this.operand, TypeDescriptor.fromSort(descriptor.category));
            constraints.addLower(this.operand, this.type);
         }
      }

      return constraints;
   }

   @Override
   public BaseNode copy() {
      // Copies the operand deeply but shares the type; the constructor copies ids into a new set
      // of its own.
      return new IndexedNode(this.position, this.operand == null ? null : this.operand.copy(), this.type, this.ids);
   }

   @Override
   public List<BaseNode> getChildren() {
      // A new list on each call, which collectDescendants may append to without touching this
      // node.
      ArrayList<BaseNode> children = new ArrayList<>();
      if (this.operand != null) {
         children.add(this.operand);
      }

      return children;
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      // Matches by identity, so a child that is only equal to the operand is not replaced.
      if (oldChild == this.operand) {
         this.operand = newChild;
      }
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (!(other instanceof IndexedNode)) {
         return false;
      } else {
         IndexedNode node = (IndexedNode)other;
         // Only position and operand take part; type and ids do not affect equality.
         return this.position == node.position && Utils.equalObjects(this.operand, node.operand);
      }
   }

   @Override
   public WrappingTextBuilder render(int i, IndexMap indexMap) {
      // The node's ids are recorded in the index map before any text is produced.
      indexMap.addKeys(this.ids);
      if (this.position == 0) {
         WrappingTextBuilder builder = new WrappingTextBuilder(decode(0, 6, 5503));
         // For sort 10 the keyword is rendered alone and the operand is left out.
         if (this.type.sort != 10) {
            builder.buffer.append(' ');
            CodeGenUtils.renderChild(this.operand, this.type, builder, i, false, indexMap);
         }

         return builder;
      } else {
         ClassContext context = ClassRegistry.context().currentMethod;
         ClassLookup.ClassEntry entry = ClassRegistry.context().currentClass;
         // The prefix is six characters long, which is why the fallback shifts break points by 6.
         String prefix = decode(46, 52, 9898);
         // The typed rendering needs both a current method and a current class; if either is
         // missing, the fallback is used.
         if (context != null && entry != null) {
            // The decoded attribute name selects the method source's string list; when it is
            // absent the fallback is used.
            StringIndexList strings = (StringIndexList)context.source.attributes.get(decode(52, 62, 3887));
            if (strings != null) {
               String match = null;

               // an exact match on the first candidate wins, otherwise the last fallback match is used
               for (int idx = 0; idx < strings.indexes.size(); idx++) {
                  // The constant pool of the current class file is requested again for each
                  // candidate.
                  String value = strings.stringAt(idx, entry.classFile.loadConstantPool());
                  if (decode(62, 81, 3951).equals(value)) {
                     match = value;
                     break;
                  }

                  if (decode(81, 100, 3600).equals(value)) {
                     match = value;
                  }
               }

               if (match != null) {
                  // The matched string becomes the type that the operand is rendered against, in
                  // place of this node's own type.
                  TypeDescriptor resolvedType = new TypeDescriptor(match, true);
                  WrappingTextBuilder result = new WrappingTextBuilder(prefix);
                  CodeGenUtils.renderChild(this.operand, resolvedType, result, i, false, indexMap);
                  return result;
               }
            }
         }

         // Requires a non-null operand. The prefix is inserted before the operand's text, and
         // break points move by its 6 characters so they still mark the same places.
         WrappingTextBuilder rendered = this.operand.render(i, indexMap);
         rendered.buffer.insert(0, prefix);
         rendered.shiftBreakPoints(6);
         return rendered;
      }
   }
}
