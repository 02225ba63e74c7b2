/*
 * Scans model definitions for a fixed byte pattern at the start of the attribute body and, when it
 * matches, reads the field that the body writes. If that field's declared class has type
 * parameters and its name appears among the definition's parameters, the class type parameterised
 * by its own variables is recorded in store.fieldTypes under "owner:fieldName". The walk enters
 * fragments, elements and value blocks. Callbacks, classes, loops and expressions are empty
 * visits, so their subtrees are never searched.
 */
package app.inline;

import app.tree.ClassNode;
import app.layout.tree.FragmentNode;
import app.tree.TextNode;
import app.tree.ValueNode;
import app.model9.Response;
import classfile.ClassFile;
import app.value.PairValue;
import app.value.RangeValue;
import app.location.TaggedNode;
import descriptor2.ClassType;
import descriptor2.Literal;
import descriptor2.Term;
import descriptor2.TermList;
import app.layout.tree.Block;
import app.layout.tree.ElementNode;
import app.layout.tree.ExpressionNode;
import app.tree.LoopNode;
import app.layout.tree.ModelDefinition;
import app.layout.tree.ParameterNode;
import app.layout.tree.VariableNode;
import app.frames.TypeResolver;
import holder.BaseVisitor;

import java.util.Iterator;

public class TableLoader extends BaseVisitor {
   public TypeResolver store;
   public NameMatcher matcher = new NameMatcher();
   /**
    * These are the four masked characters of the attribute name read in visitModelDefinition.
    */
   private static short[] encodedKey = new short[]{11377, 11357, 11350, 11351};

   @Override
   public void visitFragment(FragmentNode fragment) {
      this.walk(fragment.info);
   }

   @Override
   public void visitCallback(VariableNode variable) {
   }

   @Override
   public void visitClass(ClassNode classNode) {
   }

   @Override
   public void visitElement(ElementNode element) {
      this.walk(element.info);
   }

   @Override
   public void visitLoop(LoopNode loop) {
   }

   @Override
   public void visitValue(ValueNode node) {
      Block block = (Block)node;
      // Definitions are skipped in locked contexts, but terms are always walked.
      if (!block.context.isLocked()) {
         this.walk(block.definitions);
      }

      this.walk(block.terms);
   }

   @Override
   public void visitExpression(ExpressionNode expression) {
   }

   @Override
   public void visitModelDefinition(ModelDefinition definition) {
      int flagBit = definition.position & 8;
      // The bit with value 8 in `position` must be clear, and the location must have a parent.
      if (flagBit == 0 && definition.location.parent != null && flagBit == 0) {
         ClassFile source = definition.source;
         // The attribute is cast to Response, and its body supplies the bytes inspected below.
         byte[] bytes = ((Response)source.getAttribute(decodeString(0, 4, 11314))).body;
         // Only bodies starting with aload_0, aload_1, putfield are handled.
         if ((bytes[0] & 255) != 42) {
            return;
         }

         if ((bytes[1] & 255) != 43) {
            return;
         }

         if ((bytes[2] & 255) != 181) {
            return;
         }

         // Bytes 3 and 4 form a big-endian 16-bit constant-pool index. For example, bytes 0x01 and
         // 0x2A give (1 << 8) | 42 = 298.
         int high = (bytes[3] & 255) << 8;
         int index = bytes[4] & 255 | high;
         TaggedNode constantPool = source.constants;
         // The entry's `start` names the owner class and its `end` points at the name-and-type
         // pair.
         RangeValue fieldRef = (RangeValue)constantPool.getEntry(index);
         String owner = constantPool.lookupName(fieldRef.start);
         PairValue nameAndType = (PairValue)constantPool.getEntry(fieldRef.end);
         String descriptor = constantPool.getNameOf(nameAndType.second);
         // Stripping the first and last characters turns a descriptor such as "Lpkg/Name;" into
         // "pkg/Name" for the lookup.
         TypeResolver.ClassInfo classInfo = this.store.getClassInfo(descriptor.substring(1, descriptor.length() - 1));
         if (classInfo != null && classInfo.typeParameters != null) {
            String fieldName = constantPool.getNameOf(nameAndType.first);
            NameMatcher nameMatcher = this.matcher;
            // The matcher is reset for each definition, because `matched` only accumulates within
            // one search.
            nameMatcher.name = fieldName;
            nameMatcher.matched = false;
            Iterator<ParameterNode> iterator = definition.block.parameters.iterator();

            // Returns without recording anything if no parameter name matches. Otherwise it stops
            // at the first match.
            do {
               if (!iterator.hasNext()) {
                  return;
               }

               iterator.next().accept(this.matcher);
            } while(!this.matcher.matched);

            Term argument;
            // Several type parameters become a TermList of literals, for example T and U give [T,
            // U]. A single one becomes a lone Literal.
            if (classInfo.typeParameters.isList()) {
               TermList arguments = new TermList(classInfo.typeParameters.size());
               argument = arguments;
               for (descriptor2.TextNode parameter : classInfo.typeParameters) {
                  arguments.add(new Literal(parameter.text));
               }
            } else {
               argument = new Literal(classInfo.typeParameters.getFirst().text);
            }

            TypeResolver resolver = this.store;
            ClassType fieldType = classInfo.type.withTypeArgument(argument);
            // The key joins the owner and field name with a colon, for example "pkg/Owner:items".
            String key = owner + ":" + fieldName;
            resolver.fieldTypes.put(key, fieldType);
         }
      }
   }

   public TableLoader(TypeResolver store) {
      this.store = store;
   }

   private static String decodeString(int start, int end, int mask) {
      char[] chars = new char[end - start];

      for(int index = 0; index < end - start; ++index) {
         chars[index] = (char)(encodedKey[start + index] ^ mask);
      }

      return new String(chars);
   }

   /**
    * Once any visited text equals `name`, `matched` stays true until the caller resets it.
    */
   public static class NameMatcher extends BaseVisitor {
      public String name;
      public boolean matched;

      @Override
      public void visitText(TextNode text) {
         boolean previous = this.matched;
         this.matched = text.text.equals(this.name) | previous;
      }
   }
}
