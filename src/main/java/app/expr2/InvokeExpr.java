/*
 * Models an expression node whose declared type is either a class or an array type, and turns it
 * into source text. The constructor marks the node as a constructor reference when the registry
 * entry for its plain class type has kind 2 or 8, and kind 8 also makes it a super call. A super
 * call renders the entry's lambda info through InvokeEmitter, either as a method reference or as a
 * parameter list and an emitted body. Other nodes render as a qualified call on the type with
 * arguments from body, as an array with sizes from args, or as an initializer from extraArgs.
 * Rendering reads ClassRegistry state and temporarily swaps its current class, and createBuilder
 * supplies constraints for sizes and elements or delegates to body.
 */
package app.expr2;

import app.scan.ScanListener;
import app.remap.ClassRegistry;
import app.remap.ClassLookup.ClassEntry;
import app.remap.InvokeEmitter;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import app.sets.ArrayStack;
import app.sets.Utils;
import app.sets.WrappingTextBuilder;
import app.typenames.TypeNameFormatter;
import app.typenames.TypeNameNode;
import app.pelvivik.ClassFile;
import app.pelvivik.MethodEntry;
import codec2.ResolverState;
import decompile.fold.CodeGenUtils;
import decompile.fold.NodeStack;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import graph.Constraints;
import graph.IntPair;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import mapping.IndexMap;

public class InvokeExpr extends BaseNode {
   private static short[] ENCODED = {4590, 4600, 4607, 4607, 4584, 4579, 4601, 4594, 4590, 4577, 4588, 4606, 4606, 4594,
         4579, 4578, 4585, 4584, 1288, 1283, 1297, 1350, 3748, 3752, 96, 118, 113, 113, 102, 109, 119, 124, 96, 111,
         98, 112, 112, 124, 109, 108, 103, 102, 387, 398, 396, 3283, 3214, 3201, 3200, 3201, 3222, 3202, 3200, 3226,
         3228, 3279, 3212, 3200, 3201, 3228, 3227, 3229, 3226, 3212, 3227, 3200, 3229, 3281, 1646, 1609, 1604, 1608,
         1609, 1620, 1614, 1620, 1619, 1602, 1609, 1619, 1543, 1606, 1609, 1608, 1609, 1630, 1610, 1608, 1618, 1620,
         1543, 1604, 1611, 1606, 1620, 1620, 1543, 1620, 1614, 1600, 1609, 1606, 1619, 1618, 1621, 1602, 1565, 1543,
         9229, 9304, 9311, 9304, 9285, 9231, 5441, 5441, 3002, 2993, 2979, 6657, 6672, 6659, 6672, 6684, 4911, 4902,
         4907, 4920, 9871, 9940, 8898, 2783, 2772, 2755, 2772, 2714, 2777, 2772, 2779, 2770, 2714, 2810, 2775, 2783,
         2768, 2774, 2753, 7921, 7830, 7867, 7859, 7868, 7866, 7853, 7920, 850, 852};
   /**
    * Holds the call's receiver, arguments and parsed descriptor. Non-array nodes take their
    * children and argument text from it, and without it they have no children and print no
    * parentheses.
    */
   public Block body;
   /**
    * When set, render jumps straight to the brace initializer typed by the element type, with no
    * prefix or type name.
    */
   public boolean skipBody;
   public boolean isStaticCall;
   /**
    * Makes rendering drop the prefix and type name and start at the third call argument.
    */
   public boolean isVarArgs;
   /**
    * Operands taken at construction. For an array type these are the dimension size expressions,
    * rendered inside the brackets.
    */
   public List<BaseNode> args = new ArrayList<>();
   /**
    * Array initializer elements. They are rendered inside braces, or bare and joined by the
    * separator when isStaticCall is set.
    */
   public List<BaseNode> extraArgs = new ArrayList<>();
   public final TypeDescriptor declaredType;
   public boolean isConstructorRef;
   public boolean isSuperCall;

   public InvokeExpr(TypeDescriptor type, List<BaseNode> argList, Set<Integer> idSet) {
      super(10);
      this.declaredType = type;
      this.args = argList;
      this.isConstructorRef = false;
      this.isSuperCall = false;
      // Only a plain class type (sort 8, no dimensions) is looked up, and a missing registry entry
      // leaves both flags false.
      if (type.sort == 8 && type.dimensions == 0) {
         ClassEntry entry = ClassRegistry.lookup().entries.get(this.declaredType.className);
         if (entry != null) {
            int kind = entry.kind;
            if (kind == 2 || kind == 8) {
               this.isConstructorRef = true;
               if (kind == 8) {
                  this.isSuperCall = true;
               }
            }
         }
      }

      this.addIds(idSet);
   }

   /**
    * Compares the declared type, args, body, skipBody and extraArgs. isConstructorRef,
    * isSuperCall, isVarArgs and isStaticCall take no part.
    */
   @Override
   public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof InvokeExpr)) {
         return false;
      } else {
         InvokeExpr that = (InvokeExpr)other;
         return Utils.equalObjects(this.declaredType, that.declaredType)
            && Utils.equalLists(this.args, that.args)
            && Utils.equalObjects(this.body, that.body)
            && this.skipBody == that.skipBody
            && Utils.equalLists(this.extraArgs, that.extraArgs);
      }
   }

   @Override
   public BaseNode copy() {
      ArrayList argCopies = new ArrayList();

      for (BaseNode arg : this.args) {
         argCopies.add(arg.copy());
      }

      // Passing the type through the constructor recomputes the registry-derived flags.
      // isConstructorRef is then overwritten from the source node, so the copy keeps the source's
      // value even if the registry lookup now differs.
      InvokeExpr result = new InvokeExpr(this.declaredType, argCopies, this.ids);
      result.body = this.body == null ? null : (Block)this.body.copy();
      result.extraArgs = new ArrayList<>();
      for (BaseNode extra : this.extraArgs) {
         result.extraArgs.add(extra.copy());
      }
      result.skipBody = this.skipBody;
      result.isConstructorRef = this.isConstructorRef;
      result.isVarArgs = this.isVarArgs;
      return result;
   }

   /**
    * Builds the qualifier text that render prints before a '.' ahead of the type name. It returns
    * null, meaning no qualifier, when the class is not registered, has kind 0 or 4, has flag bit 8
    * set, or there are no call arguments.
    */
   public static String describeInvoke(String className, List<BaseNode> callArgs, int indent, IndexMap indexMap) {
      ClassEntry entry = ClassRegistry.lookup().entries.get(className);
      if (entry == null) {
         return null;
      } else {
         int kind = entry.kind;
         if (kind == 0 || kind == 4 || (entry.flags & 8) != 0) {
            return null;
         } else if (callArgs.isEmpty()) {
            return null;
         } else {
            BaseNode first = callArgs.get(0);
            // A literal first argument whose mapped value equals the current class's name yields
            // no qualifier. Any other first argument is rendered, and its text is returned.
            if (first.nodeType == 12) {
               Literal literal = (Literal)first;
               ClassFile classFile = ClassRegistry.context().currentClass.classFile;
               if (classFile.className.equals(literal.table.valueMap.get(new IntPair(literal)))) {
                  return null;
               }
            }

            return first.render(indent, indexMap).toString();
         }
      }
   }

   @Override
   public TypeDescriptor getDefaultType() {
      // A constructor reference reports the superType of its registry entry rather than its
      // declared type, so the entry must still be registered when this is called.
      return this.isConstructorRef ? ClassRegistry.lookup().entries.get(this.declaredType.className).superType : this.declaredType;
   }

   /**
    * Uses the top count nodes of the stack as the argument list, keeping the order in which they
    * were pushed.
    */
   public InvokeExpr(TypeDescriptor type, ArrayStack<BaseNode> stack, int count, Set<Integer> idSet) {
      this(type, popArgs(stack, count), idSet);
   }

   @Override
   public List<BaseNode> getChildren() {
      ArrayList children = new ArrayList();
      List rest;
      // For an array type, the children are the dimension sizes followed by the initializer
      // elements. Otherwise they are the body's receiver, if any, followed by the body's
      // arguments.
      if (this.declaredType.dimensions != 0) {
         children.addAll(this.args);
         rest = this.extraArgs;
      } else {
         if (this.body == null) {
            return children;
         }

         BaseNode receiver = this.body.receiver;
         if (receiver != null) {
            children.add(receiver);
         }

         rest = this.body.arguments;
      }

      children.addAll(rest);
      return children;
   }

   @Override
   public void replaceChild(BaseNode oldChild, BaseNode newChild) {
      // The body itself is swapped first, and the replacement is then passed into the current body
      // so that a match among its own children is replaced too. Every occurrence in args and
      // extraArgs is replaced, not just the first.
      if (oldChild == this.body) {
         this.body = (Block)newChild;
      }

      if (this.body != null) {
         this.body.replaceChild(oldChild, newChild);
      }

      int extraIndex = 0;

      for (int argIndex = 0; argIndex < this.args.size(); argIndex++) {
         if (oldChild == this.args.get(argIndex)) {
            this.args.set(argIndex, newChild);
         }
      }

      while (extraIndex < this.extraArgs.size()) {
         if (oldChild == this.extraArgs.get(extraIndex)) {
            this.extraArgs.set(extraIndex, newChild);
         }

         extraIndex++;
      }
   }

   @Override
   public WrappingTextBuilder render(int indent, IndexMap indexMap) {
      WrappingTextBuilder out = new WrappingTextBuilder();
      // prefix and separator are shared by all the rendering branches below.
      String prefix = decode(18, 22, 1382);
      String separator = decode(22, 24, 3720);
      if (this.isConstructorRef) {
         ClassEntry entry = ClassRegistry.lookup().entries.get(this.declaredType.className);
                  boolean isCurrentEntry = ClassRegistry.context().currentClass == entry;
         // featureKey names the registry switch that, for super calls, decides whether the text
         // before the lambda is kept and whether the lambda parameter list is printed.
         String featureKey = decode(42, 45, 495);
         // The qualifier, prefix and type name are written only for non-varargs nodes, and for
         // super calls only when the feature is enabled.
         if (!this.isVarArgs && (!this.isSuperCall || ClassRegistry.isEnabled(featureKey))) {
            String qualifier;
            // Only ordinary constructor references with a body get a qualifier, computed from the
            // superclass name and the body's arguments.
            if (!this.isSuperCall && this.body != null) {
               qualifier = describeInvoke(entry.superType.className, this.body.arguments, indent, indexMap);
               if (qualifier != null) {
                  out.buffer.append(qualifier);
                  out.buffer.append('.');
               }
            } else {
               qualifier = null;
            }

            out.buffer.append(prefix);
            // When the entry is the class currently being emitted, a fixed text stands in for the
            // type name.
            if (isCurrentEntry) {
               out.buffer.append(decode(45, 68, 3311));
            } else {
               String typeName = CodeGenUtils.formatType(entry.superType, true);
               // With a qualifier in front, the type name is shortened to the registered simple
               // name. If the superclass is not registered, it is cut to the part after the last
               // '.', so x.y.Inner becomes Inner.
               if (qualifier != null) {
                  ClassEntry typeEntry = ClassRegistry.lookup().entries.get(entry.superType.className);
                  typeName = typeEntry != null ? typeEntry.simpleName : typeName.substring(typeName.lastIndexOf('.') + 1);
               }

               // A resolver found for the class file overrides typeName. Its primary node is used
               // when secondary is empty, otherwise the first secondary node, and a warning is
               // reported when there is more than one and this is not a super call.
               ResolverState resolver = InvokeEmitter.findResolver(entry.classFile);
               if (resolver != null) {
                  Object resolved;
                  if (((List)resolver.secondary).isEmpty()) {
                     resolved = resolver.primary;
                  } else {
                     if (((List)resolver.secondary).size() > 1 && !this.isSuperCall) {
                        ClassRegistry.reporter()
                           .onVisited(
                              androidx.activity.result.a_2.a(decode(68, 108, 1575)).append(entry.classFile.className).toString(),
                              ScanListener.ModifierFlags.WARNING
                           );
                     }

                     resolved = ((List)resolver.secondary).get(0);
                  }

                  String formatted = TypeNameFormatter.format((TypeNameNode)resolved);
                  out.buffer.append(formatted);
               } else {
                  out.buffer.append(typeName);
               }
            }
         }

         out.buffer.append('(');
         String specialName = decode(108, 114, 9265);
         if (!this.isSuperCall && this.body != null) {
            List<BaseNode> callArgs = this.body.arguments;
            TypeIndex typeIndex = entry.getIndex();
            // Per-argument skip markers come from the type index under specialName joined with the
            // body descriptor. If none are found there, they come from ResultLookup by owner, name
            // and argument count, and a non-null marker at position i hides that argument.
            List<IntPair> skipped = typeIndex.classes.getByKey(Utils.concat(specialName, this.body.descriptor)).memberList;
            if (skipped == null) {
               Block entryBlock = entry.block;
               skipped = ResultLookup.lookupEntries(entryBlock.owner, entryBlock.name, callArgs.size());
            }

            boolean first = true;
            int start;
            // With varargs, the first two call arguments are never printed.
            if (this.isVarArgs) {
               start = 2;
            } else {
               start = 0;
            }

            for (int i = start; i < callArgs.size(); i++) {
               // skipped is indexed by absolute argument position, so when present it must be at
               // least as long as callArgs.
               IntPair skip = skipped == null ? null : skipped.get(i);
               if (skip == null) {
                  if (!first) {
                     out.buffer.append(separator);
                  }

                  CodeGenUtils.renderChild(callArgs.get(i), this.body.parsedDescriptor.params[i], out, indent, true, indexMap);
                  first = false;
               }
            }
         }

         out.buffer.append(')');
         // A varargs node writes no prefix, so a length of 2 means only the two parentheses were
         // written. The output is then cleared.
         if (this.isVarArgs && out.length() == 2) {
            out.truncate(0);
         }

         int lineCount;
         if (this.isSuperCall) {
            // A super call with the feature disabled discards the text built so far, leaving only
            // the lambda output appended below.
            if (!ClassRegistry.isEnabled(featureKey)) {
               out.truncate(0);
            }

            Block currentBody = this.body;
            BaseNode receiver = currentBody == null ? null : currentBody.receiver;
            WrappingTextBuilder lambdaOut = new WrappingTextBuilder();
            new InvokeEmitter();
            TypeIndex typeIndex = entry.getIndex();
            // Without a type index nothing is emitted, and an empty builder is appended with zero
            // lines.
            if (typeIndex != null) {
               boolean resolvable = ClassRegistry.isEnabled(featureKey);
               // The previous current class is saved so the finally block restores it even when
               // emission throws.
               ClassEntry previous = ClassRegistry.context().currentClass;
               // the entry is registered under the key only while its body is emitted
               ClassRegistry.context().currentClass = entry;
               // The lambda gets its own index map starting at the caller's offset. Only the line
               // count of its output is added back to indexMap below.
               IndexMap lambdaMap = new IndexMap(indexMap.offset);

               try {
                  ClassFile owner = typeIndex.owner;
                  Objects.requireNonNull(ClassRegistry.reporter());
                  ClassEntry.LambdaInfo lambda = entry.lambda;
                  // A method reference prints the receiver for an instance target with a known
                  // receiver, otherwise the owner type name. The fixed separator text and the
                  // method name follow, with specialName replaced by a fixed name.
                  if (lambda.isMethodRef) {
                     if (!lambda.isStatic && receiver != null) {
                        lambdaOut.append(receiver.render(indent, lambdaMap));
                     } else {
                        String ownerName = CodeGenUtils.formatType(new TypeDescriptor(lambda.ownerName, true), true);
                        lambdaOut.buffer.append(ownerName);
                     }

                     lambdaOut.buffer.append(decode(114, 116, 5499));
                     String methodName = specialName.equals(lambda.methodName) ? decode(116, 119, 3028) : lambda.methodName;
                     lambdaOut.buffer.append(methodName);
                  } else {
                     // The implementation method is looked up by its key, and its parameters are
                     // named from the local table of the class scope found for it.
                     MethodEntry method = owner.getMethodByName(lambda.methodKey);
                     ClassContext scope = typeIndex.findClass(method.ownerName, method.descriptor);
                     MethodDescriptor implDescriptor = MethodDescriptor.parse(lambda.implDescriptor);
                     MethodDescriptor samDescriptor = MethodDescriptor.parse(lambda.samDescriptor);
                     if (!resolvable) {
                        lambdaOut.buffer.append('(');
                        // Slots start at 1 for instance methods to step over the receiver, and
                        // each parameter advances the slot by its size. For example, an instance
                        // method with impl param sizes 1, 1, 2 and two SAM params gives firstParam
                        // 1, names taken from slots 2 and 3, and a final slot of 5.
                        int slot = lambda.isStatic ? 0 : 1;
                        // captured values come first; only the trailing parameters are lambda parameters
                        int firstParam = implDescriptor.params.length - samDescriptor.params.length;
                        boolean first = true;

                        for (int i = 0; i < implDescriptor.params.length; i++) {
                           if (i >= firstParam) {
                              if (!first) {
                                 lambdaOut.buffer.append(separator);
                              }

                              String paramName = scope.table.nameFor(new IntPair(slot, 0));
                              // A slot with no recorded name gets a fixed prefix followed by the
                              // slot number.
                              if (paramName == null) {
                                 paramName = decode(119, 124, 6769) + slot;
                              }

                              lambdaOut.buffer.append(paramName);
                              first = false;
                           }

                           slot += implDescriptor.params[i].size;
                        }

                        lambdaOut.buffer.append(decode(124, 128, 4870));
                     }

                     lambdaOut.buffer.append(decode(128, 130, 9903));
                     // After a newline and one step of lambdaMap, the body is emitted one indent
                     // level deeper. The closing text is then padded back to the caller's indent.
                     lambdaOut.newLine();
                     lambdaMap.increment();
                     InvokeEmitter.emitLambdaBody(entry, typeIndex, method, lambdaOut, indent + 1, !resolvable, lambdaMap);
                     lambdaOut.pad(indent);
                     lambdaOut.buffer.append(decode(130, 131, 8895));
                     // The method is released only after its body has been emitted with the same
                     // lambdaMap.
                     InvokeEmitter.releaseMethod(owner, method, lambdaMap);
                  }
               } finally {
                  ClassRegistry.context().currentClass = previous;
               }

               Objects.requireNonNull(ClassRegistry.reporter());
            }

            out.append(lambdaOut);
            lineCount = lambdaOut.countLines();
         } else {
            // For the class being emitted right now, nothing more is appended and no line count is
            // recorded in indexMap.
            if (isCurrentEntry) {
               return out;
            }

            WrappingTextBuilder classBody = new WrappingTextBuilder();
            // Other entries have their class body emitted at the current indent and appended after
            // the call text.
            new InvokeEmitter().emitSimple(entry, classBody, indent, indexMap);
            out.append(classBody);
            lineCount = classBody.countLines();
         }

         // indexMap grows by the number of lines the appended block spans.
         indexMap.add(lineCount);
         return out;
      }

      TypeDescriptor elementType;
      // With skipBody set, only the brace initializer at the end is rendered, typed by the element
      // type.
      if (this.skipBody) {
         elementType = this.declaredType.elementType();
      } else if (this.declaredType.dimensions == 0) {
         // Varargs nodes get no qualifier, prefix or type name. With a qualifier, the type name is
         // shortened as in the constructor-reference branch.
         if (!this.isVarArgs) {
            Block currentBody = this.body;
            String qualifier;
            if (currentBody != null) {
               qualifier = describeInvoke(this.declaredType.className, this.body.arguments, indent, indexMap);
               if (qualifier != null) {
                  out.buffer.append(qualifier);
                  out.buffer.append('.');
               }
            } else {
               qualifier = null;
            }

            out.buffer.append(prefix);
            String typeName = CodeGenUtils.formatType(this.declaredType, true);
            if (qualifier != null) {
               ClassEntry entry = ClassRegistry.lookup().entries.get(this.declaredType.className);
               if (entry != null) {
                  typeName = entry.simpleName;
               } else {
                  typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
               }
            }

            out.buffer.append(typeName);
         }

         Block currentBody = this.body;
         if (currentBody != null) {
            List<BaseNode> callArgs = currentBody.arguments;
            // Unlike the constructor-reference branch, skip markers here come only from
            // ResultLookup.
            List<IntPair> skipped = ResultLookup.lookupEntries(this.body.owner, this.body.name, callArgs.size());
            int start = 0;
            if (this.isVarArgs) {
               start = 2;
            }

            // A varargs call with nothing past its first two arguments returns the still empty
            // builder.
            if (this.isVarArgs && start >= callArgs.size()) {
               return out;
            }

            out.buffer.append('(');
            boolean first = true;
            boolean stop = false;

            for (int i = start; i < callArgs.size(); i++) {
               IntPair skip = skipped == null ? null : skipped.get(i);
               if (skip == null) {
                  BaseNode arg = callArgs.get(i);
                  TypeDescriptor paramType = this.body.parsedDescriptor.params[i];
                  // a trailing null argument for such a parameter is left out
                  if (i == callArgs.size() - 1 && arg.getDefaultType() == TypeDescriptor.NULL) {
                     String paramClassName = paramType.className;
                     ClassEntry paramEntry = ClassRegistry.lookup().entries.get(paramClassName);
                     // The trailing null is left out only when the last parameter's class is
                     // registered with kind 2. Otherwise it is printed like any other argument.
                     if (paramEntry != null && paramEntry.kind == 2) {
                        stop = true;
                     }

                     if (stop) {
                        break;
                     }
                  }

                  if (!first) {
                     out.buffer.append(separator);
                  }

                  CodeGenUtils.renderChildTyped(arg, paramType, out, indent, true, false, true, true, indexMap);
                  first = false;
                  stop = false;
               }
            }

            out.buffer.append(')');
            return out;
         }

         return out;
      } else if (this.isStaticCall) {
         elementType = this.declaredType.elementType();

         for (int i = 0; i < this.extraArgs.size(); i++) {
            if (i > 0) {
               out.buffer.append(separator);
            }

            BaseNode element = this.extraArgs.get(i);
            // Nested InvokeExpr elements (node type 10) have skipBody cleared so they render in
            // full rather than as a bare initializer. This changes those child nodes.
            if (element.nodeType == 10) {
               ((InvokeExpr)element).skipBody = false;
            }

            CodeGenUtils.renderChild(element, elementType, out, indent, false, indexMap);
         }

         // A single element whose type is an array of one particular class gets a fixed
         // 8-character text inserted at the front. The recorded break points are shifted by the
         // same 8 so they keep their positions in the text.
         if (this.extraArgs.size() == 1) {
            TypeDescriptor onlyType = this.extraArgs.get(0).getDefaultType();
            if (onlyType.sort == 8 && onlyType.className.equals(decode(131, 147, 2741)) && onlyType.dimensions >= 1) {
               out.buffer.insert(0, decode(147, 155, 7897));
               out.shiftBreakPoints(8);
               return out;
            }
         }

         return out;
      } else {
         out.buffer.append(prefix);
         // the element type without its brackets; the dimensions follow below
         String typeName = CodeGenUtils.formatType(new TypeDescriptor(this.declaredType.sort, 0, this.declaredType.className), true);
         out.buffer.append(typeName);
         // Without initializer elements, each dimension gets brackets, filled from args while
         // sizes remain. For example, 3 dimensions with sizes a and b render as [a][b][].
         if (this.extraArgs.isEmpty()) {
            for (int i = 0; i < this.declaredType.dimensions; i++) {
               out.buffer.append('[');
               if (i < this.args.size()) {
                  out.append(this.args.get(i).render(indent, indexMap));
               }

               out.buffer.append(']');
            }

            return out;
         }

         // With elements, every dimension gets the same fixed two-character text, and the braced
         // initializer follows.
         for (int i = 0; i < this.declaredType.dimensions; i++) {
            out.buffer.append(decode(155, 157, 777));
         }

         elementType = this.declaredType.elementType();
      }

      // Both the skipBody branch and the array-with-elements branch end here, with the elements
      // inside braces and typed by elementType.
      out.buffer.append('{');

      for (int i = 0; i < this.extraArgs.size(); i++) {
         if (i > 0) {
            out.buffer.append(separator);
         }

         CodeGenUtils.renderChild(this.extraArgs.get(i), elementType, out, indent, false, indexMap);
      }

      out.buffer.append('}');
      return out;
   }

   /**
    * Pops count nodes and inserts each at the front, so the first one popped ends up last. For a
    * stack with top c over b and count 2, the result is [b, c]. The cast requires the stack to be
    * a NodeStack.
    */
   private static List<BaseNode> popArgs(ArrayStack<BaseNode> stack, int count) {
      ArrayList popped = new ArrayList();

      for (int i = 0; i < count; i++) {
         popped.add(0, ((NodeStack)stack).pop());
      }

      return popped;
   }

   // Decodes the XOR-masked characters ENCODED[start..end).
   private static String decode(int start, int end, int key) {
      char[] chars = new char[end - start];
      for (int i = 0; i < end - start; i++) {
         chars[i] = (char)(ENCODED[start + i] ^ key);
      }
      return new String(chars);
   }

   @Override
   public Constraints createBuilder() {
      Constraints constraints = new Constraints();
      // For arrays, each dimension size is bounded between INT and RESERVED_15. For
      // one-dimensional arrays, each element is also bounded below by the element type and above
      // by the type built from its category, while more dimensions add no element bounds.
      if (this.declaredType.dimensions != 0) {
         for (BaseNode arg : this.args) {
            constraints.addUpper(arg, TypeDescriptor.RESERVED_15);
            constraints.addLower(arg, TypeDescriptor.INT);
         }

         if (this.declaredType.dimensions == 1) {
            TypeDescriptor elementType = this.declaredType.elementType();

            for (BaseNode element : this.extraArgs) {
               constraints.addUpper(element, TypeDescriptor.fromSort(elementType.category));
               constraints.addLower(element, elementType);
            }
         }

         return constraints;
      } else {
         // Non-array nodes take their constraints from body, or return an empty set when there is
         // no body.
         Block currentBody = this.body;
         return currentBody == null ? constraints : currentBody.createBuilder();
      }
   }

   /**
    * Reports depth 1 whatever the children are.
    */
   @Override
   public int getDepth() {
      return 1;
   }
}
