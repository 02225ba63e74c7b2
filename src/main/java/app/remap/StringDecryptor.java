/*
 * Finds static decoder methods by the shape of their body and replaces calls to them with the
 * string constants passed as their arguments. collectDecoders walks the class tree and keeps, for
 * each TypeIndex, the first qualifying ClassContext whose body is a two-case Dispatch matching
 * getterPattern and initPattern. replaceDecodedStrings then walks the tree again. It sends each
 * method body through a kind-0 NodeVisitor and scans the field and method name lists in place,
 * where extractDecodedString recognises a field-caching call form and replaceDecodedInTree swaps
 * in the constant. Every decoder key that caused a replacement is added to the caller's set.
 */
package app.remap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.codegen.Dispatch;
import app.codegen.LoopBlock;
import app.codegen.Node;
import app.expr2.BaseNode;
import app.expr2.Block;
import app.expr2.ConstantNode;
import app.expr2.FieldRef;
import app.expr2.IndexedNode;
import app.expr2.InvokeExpr;
import app.expr2.Literal;
import app.expr2.Lookup;
import app.expr2.MethodSig;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import app.sets.Utils;
import app.pelvivik.MemberRef;
import app.pelvivik.MethodEntry;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;

public final class StringDecryptor {
   /**
    * Table read only by decode; slices of it give the pattern names, owners and descriptors, two
    * option names and two descriptors used in collectDecoders.
    */
   private static short[] encoded = new short[]{(short)3916, (short)3909, (short)3928, (short)3940, (short)3915, (short)3911, (short)3919, (short)8011, (short)8000, (short)8023, (short)8000, (short)7950, (short)8013, (short)8000, (short)8015, (short)8006, (short)7950, (short)8034, (short)8013, (short)8000, (short)8018, (short)8018, (short)4955, (short)4927, (short)4889, (short)4882, (short)4869, (short)4882, (short)4956, (short)4895, (short)4882, (short)4893, (short)4884, (short)4956, (short)4896, (short)4871, (short)4865, (short)4890, (short)4893, (short)4884, (short)4936, (short)4954, (short)4927, (short)4889, (short)4882, (short)4869, (short)4882, (short)4956, (short)4895, (short)4882, (short)4893, (short)4884, (short)4956, (short)4912, (short)4895, (short)4882, (short)4864, (short)4864, (short)4936, (short)3726, (short)3803, (short)3804, (short)3803, (short)3782, (short)3724, (short)6272, (short)6283, (short)6300, (short)6283, (short)6341, (short)6278, (short)6283, (short)6276, (short)6285, (short)6341, (short)6308, (short)6277, (short)6313, (short)6278, (short)6283, (short)6297, (short)6297, (short)6318, (short)6287, (short)6284, (short)6316, (short)6277, (short)6303, (short)6276, (short)6286, (short)6319, (short)6296, (short)6296, (short)6277, (short)6296, (short)6087, (short)6086, (short)6073, (short)5246, (short)5241, (short)5246, (short)5219, (short)5204, (short)5238, (short)5218, (short)5220, (short)5234, (short)7698, (short)7798, (short)7760, (short)7771, (short)7756, (short)7771, (short)7701, (short)7766, (short)7771, (short)7764, (short)7773, (short)7701, (short)7790, (short)7762, (short)7752, (short)7765, (short)7757, (short)7771, (short)7768, (short)7766, (short)7775, (short)7681, (short)7699, (short)7798, (short)7760, (short)7771, (short)7756, (short)7771, (short)7701, (short)7766, (short)7771, (short)7764, (short)7773, (short)7701, (short)7790, (short)7762, (short)7752, (short)7765, (short)7757, (short)7771, (short)7768, (short)7766, (short)7775, (short)7681, (short)5805, (short)5798, (short)5809, (short)5798, (short)5864, (short)5803, (short)5798, (short)5801, (short)5792, (short)5864, (short)5764, (short)5803, (short)5798, (short)5812, (short)5812, (short)5769, (short)5800, (short)5811, (short)5761, (short)5800, (short)5810, (short)5801, (short)5795, (short)5762, (short)5823, (short)5796, (short)5794, (short)5815, (short)5811, (short)5806, (short)5800, (short)5801, (short)2436, (short)2436, (short)2457, (short)1622, (short)1622, (short)1611, (short)1761, (short)1669, (short)1699, (short)1704, (short)1727, (short)1704, (short)1766, (short)1701, (short)1704, (short)1703, (short)1710, (short)1766, (short)1690, (short)1725, (short)1723, (short)1696, (short)1703, (short)1710, (short)1778, (short)1760, (short)1669, (short)1699, (short)1704, (short)1727, (short)1704, (short)1766, (short)1701, (short)1704, (short)1703, (short)1710, (short)1766, (short)1674, (short)1701, (short)1704, (short)1722, (short)1722, (short)1778, (short)2706, (short)2713, (short)2702, (short)2713, (short)2775, (short)2708, (short)2713, (short)2710, (short)2719, (short)2775, (short)2747, (short)2708, (short)2713, (short)2699, (short)2699, (short)2742, (short)2711, (short)2700, (short)2750, (short)2711, (short)2701, (short)2710, (short)2716, (short)2749, (short)2688, (short)2715, (short)2717, (short)2696, (short)2700, (short)2705, (short)2711, (short)2710};
   /**
    * Expected input of the Dispatch root case: position 0 over a static call with one literal
    * argument.
    */
   public static final IndexedNode getterPattern;
   /**
    * Expected input of the second case: position 1 over an instance call whose receiver is an
    * InvokeExpr wrapping another call.
    */
   public static final IndexedNode initPattern;

   // Returns the constant argument of a matching decoder call and records the decoded member, or null
   public static String extractDecodedString(BaseNode node, TypeIndex index, ClassContext context) {
      if(node.nodeType == 6) {
         Lookup lookup = (Lookup)node;
         // Accepted shape: an op-36 lookup whose first operand is an op-42 comparison, whose
         // second operand assigns to the field and whose third operand is that same field.
         if(lookup.op == 36 && lookup.operands.get(0).nodeType == 6) {
            Lookup inner = (Lookup)lookup.operands.get(0);
            // The comparison must have a FieldRef first and a NULL-typed constant second.
            if(inner.op == 42 && inner.operands.get(0).nodeType == 5 && inner.operands.get(1).nodeType == 3 && ((ConstantNode)inner.operands.get(1)).type.equals(TypeDescriptor.NULL)) {
               FieldRef field = (FieldRef)inner.operands.get(0);
               ClassLookup.ClassEntry entry = ClassRegistry.lookup().entries.get(field.owner);
               // The field's owner must resolve to the same class as the decoder's index.
               if(entry != null && entry.classFile.className.equals(index.owner.className)) {
                  MemberRef member = index.owner.getField(field.name, field.nameType.name);
                  // The field must exist with flag 8 and be synthetic unless the option is on.
                  if(member != null && member.hasFlag(8) && (member.isSynthetic() || ClassRegistry.isEnabled(decode(183, 186, 2538))) && lookup.operands.get(1).nodeType == 2 && lookup.operands.get(2).equals(field)) {
                     MethodSig assignment = (MethodSig)lookup.operands.get(1);
                     if(assignment.left.equals(field)) {
                        BaseNode value = assignment.right;
                        if(value.nodeType == 8) {
                           Block call = (Block)value;
                           // The assigned call must target the decoder method itself, with the
                           // same owner and descriptor as context.source, and have a constant
                           // first argument; for example, a call with "x" yields "x".
                           if(call.owner.equals(index.owner.className) && call.owner.equals(context.source.classFile.className) && call.descriptor.equals(context.source.descriptor) && call.arguments.get(0).nodeType == 3) {
                              // As a side effect, the cache field's name plus descriptor is added
                              // to index.names.
                              index.names.add(Utils.concat(member.name, member.descriptor));
                              return ((ConstantNode)call.arguments.get(0)).value.toString();
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return null;
   }

   public static void collectDecoders(ClassLookup.ClassEntry entry, Map<TypeIndex, ClassContext> decoders) {
      // When this option is off, only synthetic methods qualify.
      boolean enabled = ClassRegistry.isEnabled(decode(186, 189, 1592));
      TypeIndex index = entry.getIndex();

      for(ClassContext context : index.classes) {
         MethodEntry method = context.source;
         if(!enabled && !method.isSynthetic() || !method.descriptor.equals(decode(189, 226, 1737)) || !method.hasFlag(8)) {
            continue;
         }

         Node body = context.parent;
         if(body == null) {
            continue;
         }

         // The body's root must be kind 7, which is cast to Dispatch.
         Node root = body.root;
         if(root.kind != 7) {
            continue;
         }

         Dispatch dispatch = (Dispatch)root;
         // Requires exactly two children, both cases of kind 8, and a first target whose default
         // type equals the decoded type.
         if(dispatch.children.size() != 2 || dispatch.root.kind != 8 || dispatch.children.get(1).kind != 8 || !dispatch.targets.get(0).getDefaultType().equals(new TypeDescriptor(8, 0, decode(226, 258, 2808)))) {
            continue;
         }

         Node firstCase = (LoopBlock)dispatch.root;
         Node secondCase = (LoopBlock)dispatch.children.get(1);
         // The first qualifying method wins for each index. break stops the scan of that index's
         // methods, but the recursion into child entries below still runs.
         if(firstCase.inputs.size() == 1 && secondCase.inputs.size() == 1 && getterPattern.equals(firstCase.inputs.get(0)) && initPattern.equals(secondCase.inputs.get(0))) {
            decoders.put(index, context);
            break;
         }
      }

      for(ClassLookup.ClassEntry child : entry.children) {
         collectDecoders(child, decoders);
      }
   }

   public static void replaceDecodedStrings(ClassLookup.ClassEntry entry, Map<TypeIndex, ClassContext> decoders, Set<? super TypeIndex> changed) {
      TypeIndex index = entry.getIndex();

      for(ClassContext context : index.classes) {
         if(context.parent != null) {
            // Bodies go through a kind-0 NodeVisitor, which tries every decoder and adds each one
            // that matched to changed.
            context.resolveInfo().filterEdges(new NodeVisitor(decoders, changed));
         }
      }

      // Pass 0 scans fieldNames and pass 1 scans methodNames; entries are replaced in place.
      for(int pass = 0; pass < 2; ++pass) {
         ArrayList nodes;
         if(pass == 0) {
            nodes = index.fieldNames;
         } else {
            nodes = index.methodNames;
         }

         for(int i = 0; i < nodes.size(); ++i) {
            for(Map.Entry<TypeIndex, ClassContext> decoder : decoders.entrySet()) {
               // The entry is read again for each decoder, because an earlier decoder may already
               // have replaced position i.
               BaseNode node = (BaseNode)nodes.get(i);
               if(replaceDecodedInTree(node, decoder.getKey(), decoder.getValue())) {
                  changed.add(decoder.getKey());
               }

               // The entry itself is tested after its children, since replaceDecodedInTree only
               // replaces children.
               String decoded = extractDecodedString(node, decoder.getKey(), decoder.getValue());
               if(decoded != null) {
                  // Dots become slashes, so a.b.C is stored as a/b/C.
                  nodes.set(i, new ConstantNode(TypeDescriptor.OBJECT_TYPE_1, decoded.replace('.', '/'), node.ids));
                  changed.add(decoder.getKey());
               }
            }
         }
      }

      for(ClassLookup.ClassEntry child : entry.children) {
         replaceDecodedStrings(child, decoders, changed);
      }
   }

   /**
    * Returns whether any descendant was replaced; the node passed in is never replaced itself.
    */
   public static boolean replaceDecodedInTree(BaseNode node, TypeIndex index, ClassContext context) {
      boolean changed = false;

      // Restart the scan after every replacement, since the children changed
      while(true) {
         boolean replaced = false;
         Iterator<BaseNode> iterator = node.getChildren().iterator();

         while(iterator.hasNext()) {
            BaseNode child = iterator.next();
            String decoded = extractDecodedString(child, index, context);
            if(decoded == null) {
               // Children that are not decoder calls are searched recursively.
               changed |= replaceDecodedInTree(child, index, context);
               continue;
            }

            // Same conversion as in replaceDecodedStrings: dots become slashes in the stored
            // constant.
            node.replaceChild(child, new ConstantNode(TypeDescriptor.OBJECT_TYPE_1, decoded.replace('.', '/'), child.ids));
            changed = true;
            replaced = true;
            break;
         }

         if(!replaced) {
            return changed;
         }
      }
   }

   // XOR-decodes a slice of the encoded table
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encoded[start + i] ^ key);
      }

      return new String(chars);
   }

   static {
      // Builds the static call of getterPattern, whose single argument is a literal at index 0.
      Block firstCall = new Block();
      firstCall.name = decode(0, 7, 3882);
      firstCall.owner = decode(7, 22, 7969);
      firstCall.parsedDescriptor = MethodDescriptor.parse(firstCall.descriptor = decode(22, 59, 4979));
      firstCall.isStatic = true;
      firstCall.arguments = Collections.singletonList(new Literal(0, TypeDescriptor.OBJECT_TYPE_0, null, -1));
      getterPattern = new IndexedNode(0, firstCall, TypeDescriptor.OBJECT_TYPE_1, null);
      Block innerCall = new Block();
      innerCall.name = decode(59, 65, 3762);
      String owner = decode(65, 95, 6378);
      innerCall.owner = owner;
      String descriptor = innerCall.descriptor = decode(95, 98, 6127);
      innerCall.invokeType = 2;
      innerCall.parsedDescriptor = MethodDescriptor.parse(descriptor);
      // The receiver is an InvokeExpr of the owner type whose body is innerCall with invokeType 2;
      // secondCall is made on this receiver.
      InvokeExpr receiver = new InvokeExpr(new TypeDescriptor(8, 0, owner), new ArrayList(), null);
      receiver.body = innerCall;
      Block secondCall = new Block();
      secondCall.name = decode(98, 107, 5143);
      secondCall.owner = owner;
      secondCall.parsedDescriptor = MethodDescriptor.parse(secondCall.descriptor = decode(107, 151, 7738));
      secondCall.receiver = receiver;
      // The single argument of secondCall is a literal at index 2 with the decoded object type.
      secondCall.arguments = Collections.singletonList(new Literal(2, new TypeDescriptor(8, 0, decode(151, 183, 5831)), null, -1));
      initPattern = new IndexedNode(1, secondCall, null, null);
   }
}
