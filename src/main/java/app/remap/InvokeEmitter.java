/*
 * Writes Java source text for a class entry into a WrappingTextBuilder. writeClass writes the
 * header and braces and calls writeMembers. writeMembers writes enum constants, fields, methods
 * and then the kind-1 child classes, recursing through writeClass. emitSimple writes only the
 * braced member list. Every writer that enters a class or method sets the shared ClassRegistry's
 * current class, current method and variable table for the duration, and restores the previous
 * values in finally, so nested classes and lambdas do not leak into their enclosing context. Each
 * newLine is paired with indexMap.increment(), which keeps the index map counting the same lines
 * that are written.
 */
package app.remap;

import app.bytecode.InsnList;
import app.codegen.ReferenceNode;
import app.constant.ConstantValueRef;
import app.expr2.ConstantNode;
import app.pelvivik.ClassFile;
import app.pelvivik.MemberBase;
import app.pelvivik.MemberRef;
import app.pelvivik.MethodEntry;
import app.remap.ClassLookup.ClassEntry;
import app.rename.ClassContext;
import app.rename.TypeIndex;
import app.scan.ScanListener;
import app.sets.WrappingTextBuilder;
import app.typenames.TypeNameFormatter;
import app.typenames.TypeNameNode;
import codec2.ResolverState;
import decompile.fold.CodeGenUtils;
import descriptor3.MethodDescriptor;
import descriptor3.TypeDescriptor;
import graph.Context2;
import graph.IntPair;
import mapping.IndexMap;
import table.parse.Attribute;
import table.parse.IndexAttribute;
import table.parse.SourceFileAttribute;
import table.parse.StringIndexList;

import java.util.List;

/**
 * The class writer: turns a class entry, with the method trees its TypeIndex holds, into Java
 * source: the class header, the fields with their constant values, the methods with their bodies,
 * and the member classes nested in it.
 */
public class InvokeEmitter {
   /**
    * Each mask list is walked in order, so modifiers always come out in this order, and each mask
    * is also the index of its word in FLAG_NAMES.
    */
   private static final int[] CLASS_FLAGS = {1, 2, 4, 8, 0x10, 0x400};
   private static final int[] FIELD_FLAGS = {1, 2, 4, 8, 0x10, 0x40, 0x80};
   private static final int[] METHOD_FLAGS = {1, 2, 4, 8, 0x10, 0x20, 0x100, 0x400, 0x800};
   /**
    * Sized 0x1000 so that every single-bit mask up to 0x800 indexes it directly; the slots that
    * are not named stay null.
    */
   private static final String[] FLAG_NAMES = new String[0x1000];

   static {
      FLAG_NAMES[1] = "public";
      FLAG_NAMES[2] = "private";
      FLAG_NAMES[4] = "protected";
      FLAG_NAMES[8] = "static";
      FLAG_NAMES[0x10] = "final";
      FLAG_NAMES[0x20] = "synchronized";
      FLAG_NAMES[0x40] = "volatile";
      FLAG_NAMES[0x80] = "transient";
      FLAG_NAMES[0x100] = "native";
      FLAG_NAMES[0x400] = "abstract";
      FLAG_NAMES[0x800] = "strictfp";
   }

   /**
    * The generic super types of a class from its signature: primary the super class, secondary the
    * interfaces, tertiary the type parameters with their bounds; null when the class has no signature.
    */
   public static ResolverState findResolver(ClassFile classFile) {
      String signature = signatureOf(classFile);
      if (signature == null) {
         return null;
      }
      ResolverState state = new ResolverState(9);
      int[] position = {0};
      // The type parameter text comes out as "T" for "<T:Ljava/lang/Object;>" because an Object
      // bound is dropped. Any other bound is appended with " extends ", and later bounds with " &
      // ". Every parsed bound, Object included, is still added to extra.
      if (signature.charAt(0) == '<') {
         // type parameters: name ':' class bound (maybe empty), then ':' interface bounds
         position[0] = 1;
         while (signature.charAt(position[0]) != '>') {
            int colon = signature.indexOf(':', position[0]);
            List<String> parameters = (List<String>)state.tertiary;
            parameters.add(signature.substring(position[0], colon));
            position[0] = colon;
            String joiner = " extends ";
            // An empty class bound shows as two colons in a row, as in
            // "T::Ljava/lang/Comparable;". The first ':' is then followed by ':' and nothing is
            // parsed, and the loop goes on to the interface bound.
            while (signature.charAt(position[0]) == ':') {
               position[0]++;
               if (signature.charAt(position[0]) != ':' && signature.charAt(position[0]) != '>') {
                  TypeNameNode bound = TypeNameNode.parse(signature, position);
                  ((List<TypeNameNode>)state.extra).add(bound);
                  if (!"java/lang/Object".equals(bound.name)) {
                     parameters.set(parameters.size() - 1, parameters.get(parameters.size() - 1) + joiner + TypeNameFormatter.format(bound));
                     joiner = " & ";
                  }
               }
            }
         }
         // Steps past the closing '>' so that the super class parse starts at its first character.
         position[0]++;
      }
      // After the type parameters, the rest is the super class followed by each interface, parsed
      // until the end of the string.
      state.primary = TypeNameNode.parse(signature, position);
      while (position[0] < signature.length()) {
         ((List<TypeNameNode>)state.secondary).add(TypeNameNode.parse(signature, position));
      }
      return state;
   }

   /** The value of a member's Signature attribute (the one attribute with that layout), or null. */
   private static String signatureOf(MemberBase member) {
      // Attributes are scanned in the map's iteration order and the first matching one wins; a
      // member with no attributes map gives null.
      if (member.attributes == null) {
         return null;
      }
      for (Attribute attribute : member.attributes.values()) {
         if (attribute instanceof SourceFileAttribute) {
            return ((SourceFileAttribute)attribute).sourceFile;
         }
      }
      return null;
   }

   /** The body of a lambda's method, written as the lambda's block. */
   public static void emitLambdaBody(ClassEntry entry, TypeIndex index, MethodEntry method, WrappingTextBuilder out, int indent, boolean codeOnly,
         IndexMap indexMap) {
      // The registry's current method and variable table are swapped to the lambda's method so
      // that its body renders against its own local names. Restoring them in finally keeps the
      // enclosing method's context intact, even when rendering throws.
      ClassContext context = index.findClass(method.ownerName, method.descriptor);
      ClassRegistry registry = ClassRegistry.context();
      ClassContext previousMethod = registry.currentMethod;
      Context2 previousVariables = registry.variables;
      registry.currentMethod = context;
      registry.variables = context == null ? null : context.table;
      try {
         writeBody(context, method, out, indent, indexMap);
      } finally {
         registry.currentMethod = previousMethod;
         registry.variables = previousVariables;
      }
   }

   /** Drops the method's parsed code once its text is written. */
   public static void releaseMethod(ClassFile owner, MethodEntry method, IndexMap indexMap) {
      method.releaseCode();
   }

   /** The body of an anonymous class, from its opening brace to its closing one. */
   public void emitSimple(ClassEntry entry, WrappingTextBuilder out, int indent, IndexMap indexMap) {
      ClassRegistry registry = ClassRegistry.context();
      ClassEntry previous = registry.currentClass;
      registry.currentClass = entry;
      try {
         out.buffer.append(" {");
         out.newLine();
         indexMap.increment();
         writeMembers(entry, out, indent + 1, indexMap);
         out.pad(indent);
         out.buffer.append('}');
      } finally {
         registry.currentClass = previous;
      }
   }

   /** A whole class: its header, its members and the member classes nested in it. */
   public void writeClass(ClassEntry entry, WrappingTextBuilder out, int indent, IndexMap indexMap) {
      ClassRegistry registry = ClassRegistry.context();
      ClassEntry previous = registry.currentClass;
      registry.currentClass = entry;
      try {
         ClassFile classFile = entry.classFile;
         boolean isInterface = (classFile.accessFlags & 0x200) != 0;
         boolean isEnum = (classFile.accessFlags & 0x4000) != 0;
         out.pad(indent);
         // Entries of kind 0 take their modifiers from the class file; other kinds use the flags
         // stored on the entry.
         int flags = entry.kind == 0 ? classFile.accessFlags : entry.flags;
         for (int flag : CLASS_FLAGS) {
            // abstract is not written for an interface, and final is not written for an enum.
            if ((flags & flag) != 0 && !(isInterface && flag == 0x400) && !(isEnum && flag == 0x10)) {
               out.buffer.append(FLAG_NAMES[flag]).append(' ');
            }
         }
         // An interface that also has 0x2000 set is written as an annotation type, "@interface".
         out.buffer.append(isInterface ? ((classFile.accessFlags & 0x2000) != 0 ? "@interface " : "interface ") : isEnum ? "enum " : "class ");
         out.buffer.append(entry.simpleName != null ? entry.simpleName : simpleNameOf(classFile.className));

         ResolverState generic = findResolver(classFile);
         if (generic != null && !((List<String>)generic.tertiary).isEmpty()) {
            List<String> parameters = (List<String>)generic.tertiary;
            out.buffer.append('<');
            for (int i = 0; i < parameters.size(); i++) {
               out.buffer.append(i > 0 ? ", " : "").append(parameters.get(i));
            }
            out.buffer.append('>');
         }
         String superName = classFile.superClass == null ? null : (String)classFile.superClass.value;
         // An extends clause is written only for a plain class whose super class is not Object;
         // interfaces and enums never get one here.
         if (!isInterface && !isEnum && superName != null && !superName.equals("java/lang/Object")) {
            out.buffer.append(" extends ");
            out.buffer.append(generic != null ? TypeNameFormatter.format((TypeNameNode)generic.primary) : typeName(superName));
         }
         if (classFile.interfaceNames.length > 0) {
            out.buffer.append(isInterface ? " extends " : " implements ");
            for (int i = 0; i < classFile.interfaceNames.length; i++) {
               if (i > 0) {
                  out.buffer.append(", ");
               }
               List<TypeNameNode> interfaces = generic == null ? null : (List<TypeNameNode>)generic.secondary;
               // The generic interface is used when the signature lists one at the same position;
               // otherwise the raw name is taken from the class file's interface list.
               out.buffer.append(interfaces != null && i < interfaces.size() ? TypeNameFormatter.format(interfaces.get(i))
                  : typeName(classFile.interfaceNames[i]));
            }
         }
         out.buffer.append(" {");
         out.newLine();
         indexMap.increment();
         writeMembers(entry, out, indent + 1, indexMap);
         out.pad(indent);
         out.buffer.append('}');
         out.newLine();
         indexMap.increment();
      } finally {
         registry.currentClass = previous;
      }
   }

   private void writeMembers(ClassEntry entry, WrappingTextBuilder out, int indent, IndexMap indexMap) {
      ClassFile classFile = entry.classFile;
      TypeIndex index = entry.getIndex();
      boolean first = true;
      boolean isEnum = (classFile.accessFlags & 0x4000) != 0;
      if (isEnum) {
         // Enum constants come first, as Java requires. first stays true only when there were
         // none, so a blank line is added only after something has already been written.
         first = writeEnumConstants(classFile, index, out, indent, indexMap);
      }
      for (MemberRef field : classFile.fields) {
         // Synthetic fields are skipped, and so are fields whose name-and-descriptor key appears
         // in the index's names set.
         if (field.isSynthetic() || index != null && index.names.contains(app.sets.Utils.concat(field.name, field.descriptor))) {
            continue;
         }
         // Fields flagged 0x4000 were already written as enum constants.
         if (isEnum && (field.accessFlags & 0x4000) != 0) {
            continue;
         }
         String key = app.sets.Utils.concat(field.name, field.descriptor);
         app.expr2.BaseNode initializer = index == null ? null : index.fieldNames.getByKey(key);
         // The initializer is looked up by the same key in fieldNames first and, when it is absent
         // there, in methodNames. With no index at all it stays null.
         writeField(classFile, field, initializer != null || index == null ? initializer : index.methodNames.getByKey(key), out, indent, indexMap);
         first = false;
      }
      for (MethodEntry method : classFile.methods) {
         if (method.isSynthetic() || index != null && index.names.contains(app.sets.Utils.concat(method.ownerName, method.descriptor))) {
            continue;
         }
         if (isDefaultConstructor(entry, method, index) || isEmptyStaticInit(method, index) || isEnum && isEnumHelper(classFile, method)) {
            continue;
         }
         // Only methods and nested classes get a blank line before them; fields are written one
         // under another with no blank lines between them.
         if (!first) {
            out.newLine();
            indexMap.increment();
         }
         writeMethod(entry, method, out, indent, indexMap);
         first = false;
      }
      for (ClassEntry child : entry.children) {
         // Only children of kind 1 are written here as nested classes. indent is already one
         // deeper than the class header.
         if (child.kind != 1) {
            continue;
         }
         if (!first) {
            out.newLine();
            indexMap.increment();
         }
         this.writeClass(child, out, indent, indexMap);
         first = false;
      }
   }

   /**
    * The constants of an enum, each with the arguments its static initializer passes after the
    * name and position; returns whether none was written.
    */
   private static boolean writeEnumConstants(ClassFile classFile, TypeIndex index, WrappingTextBuilder out, int indent, IndexMap indexMap) {
      List<MemberRef> constants = new java.util.ArrayList<>();
      for (MemberRef field : classFile.fields) {
         if ((field.accessFlags & 0x4000) != 0) {
            constants.add(field);
         }
      }
      for (int i = 0; i < constants.size(); i++) {
         MemberRef field = constants.get(i);
         out.pad(indent);
         out.buffer.append(field.name);
         app.expr2.BaseNode value = index == null ? null : index.fieldNames.getByKey(app.sets.Utils.concat(field.name, field.descriptor));
         // A constant whose value is a call node (node type 10) with more than two arguments gets
         // parentheses. Arguments from index 2 on are written, so a call with arguments (name,
         // position, 5) gives "RED(5)". With exactly two arguments the constant is written bare.
         if (value != null && value.nodeType == 10 && ((app.expr2.InvokeExpr)value).args.size() > 2) {
            List<app.expr2.BaseNode> arguments = ((app.expr2.InvokeExpr)value).args;
            out.buffer.append('(');
            for (int k = 2; k < arguments.size(); k++) {
               if (k > 2) {
                  out.buffer.append(", ");
               }
               out.append(arguments.get(k).render(indent, indexMap));
            }
            out.buffer.append(')');
         }
         // Constants are separated by commas, and the last one ends with ';' so that members can
         // follow it.
         out.buffer.append(i < constants.size() - 1 ? "," : ";");
         out.newLine();
         indexMap.increment();
      }
      return constants.isEmpty();
   }

   // values() and valueOf(String), which every enum has without saying.
   private static boolean isEnumHelper(ClassFile classFile, MethodEntry method) {
      // For class a/Color, self is "La/Color;", so a static values must have "()[La/Color;" and a
      // static valueOf must have "(Ljava/lang/String;)La/Color;".
      String self = "L" + classFile.className + ";";
      return (method.accessFlags & 8) != 0
         && (method.ownerName.equals("values") && method.descriptor.equals("()[" + self)
            || method.ownerName.equals("valueOf") && method.descriptor.equals("(Ljava/lang/String;)" + self));
   }

   // An implicit constructor: public, no parameters, a body that only calls super().
   private static boolean isDefaultConstructor(ClassEntry entry, MethodEntry method, TypeIndex index) {
      // Only a "()V" constructor in an entry of kind 0 can count as implicit.
      if (!method.ownerName.equals("<init>") || !method.descriptor.equals("()V") || entry.kind != 0) {
         return false;
      }
      ClassContext context = index == null ? null : index.findClass(method.ownerName, method.descriptor);
      if (context == null || context.parent == null) {
         return false;
      }
      // The body is rendered into a throwaway IndexMap at indent 0 so that the real output's line
      // count is untouched; text that is blank after trimming means the body writes nothing.
      WrappingTextBuilder body = context.parent.createNodeView(0, new IndexMap());
      return body.toString().trim().isEmpty() && (method.accessFlags & 1) != 0;
   }

   // A static initializer left without statements once its field values moved to the fields.
   private static boolean isEmptyStaticInit(MethodEntry method, TypeIndex index) {
      if (!method.ownerName.equals("<clinit>")) {
         return false;
      }
      ClassContext context = index == null ? null : index.findClass(method.ownerName, method.descriptor);
      // A static initializer is dropped when it has a rendered body and that body trims to empty
      // text. Without a context it is kept, and writeBody then writes the failure line.
      return context != null && context.parent != null && context.parent.createNodeView(0, new IndexMap()).toString().trim().isEmpty();
   }

   private static void writeField(ClassFile classFile, MemberRef field, app.expr2.BaseNode initializer, WrappingTextBuilder out, int indent,
         IndexMap indexMap) {
      out.pad(indent);
      for (int flag : FIELD_FLAGS) {
         if ((field.accessFlags & flag) != 0) {
            out.buffer.append(FLAG_NAMES[flag]).append(' ');
         }
      }
      // A field's Signature-style text gives its generic type; otherwise the type is formatted
      // from the descriptor.
      String signature = signatureOf(field);
      TypeDescriptor type = new TypeDescriptor(field.descriptor, false);
      out.buffer.append(signature != null ? TypeNameFormatter.format(TypeNameNode.parse(signature, new int[]{0})) : CodeGenUtils.formatType(type, true));
      out.buffer.append(' ').append(field.name);
      IndexAttribute constant = null;
      // Only static fields are checked for a constant attribute, and if there are several, the
      // last IndexAttribute wins. A constant found this way takes precedence over any initializer
      // expression.
      if ((field.accessFlags & 8) != 0 && field.attributes != null) {
         for (Attribute attribute : field.attributes.values()) {
            if (attribute instanceof IndexAttribute) {
               constant = (IndexAttribute)attribute;
            }
         }
      }
      if (constant != null) {
         // The constant pool entry at the attribute's index gives the raw value, which is wrapped
         // in a ConstantNode typed as the field so that it renders in the field's type.
         ConstantValueRef value = classFile.loadConstantPool().T(constant.index);
         ConstantNode node = new ConstantNode(type, value.value, null);
         node.setType(type);
         out.buffer.append(" = ");
         out.append(node.render(indent, indexMap));
      } else if (initializer != null) {
         out.buffer.append(" = ");
         if (type.sort == 8 || type.dimensions > 0) {
            // the value's own class fits the field's declared one
            out.append(initializer.render(indent, indexMap));
         } else {
            // Other field types are rendered through renderChild with the field's type passed in.
            CodeGenUtils.renderChild(initializer, type, out, indent, false, indexMap);
         }
      }
      out.buffer.append(';');
      out.newLine();
      indexMap.increment();
   }

   private static void writeMethod(ClassEntry entry, MethodEntry method, WrappingTextBuilder out, int indent, IndexMap indexMap) {
      ClassFile classFile = entry.classFile;
      TypeIndex index = entry.getIndex();
      ClassContext context = index == null ? null : index.findClass(method.ownerName, method.descriptor);
      ClassRegistry registry = ClassRegistry.context();
      ClassContext previousMethod = registry.currentMethod;
      Context2 previousVariables = registry.variables;
      registry.currentMethod = context;
      registry.variables = context == null ? null : context.table;
      try {
         boolean isStaticInit = method.ownerName.equals("<clinit>");
         boolean isConstructor = method.ownerName.equals("<init>");
         boolean isInterface = (classFile.accessFlags & 0x200) != 0;
         out.pad(indent);
         // A static initializer is written as the bare word static, with no modifiers, name,
         // parameters or throws clause.
         if (isStaticInit) {
            out.buffer.append("static");
         } else {
            for (int flag : METHOD_FLAGS) {
               // public and abstract are left out inside an interface.
               if ((method.accessFlags & flag) != 0 && !(isInterface && (flag == 1 || flag == 0x400))) {
                  out.buffer.append(FLAG_NAMES[flag]).append(' ');
               }
            }
            if (isInterface && !isConstructor && (method.accessFlags & 0x40A) == 0 && context != null) {
               out.buffer.append("default ");
            }
            MethodDescriptor descriptor = MethodDescriptor.parse(method.descriptor);
            // the generic form of the signature, when the method has one that fits its descriptor
            List<TypeNameNode> genericParams = new java.util.ArrayList<>();
            TypeNameNode genericReturn = null;
            String signature = signatureOf(method);
            if (signature != null) {
               int[] position = {0};
               if (signature.charAt(0) == '<') {
                  // type parameters: a name, then its class bound and interface bounds, each after ':'
                  StringBuilder names = new StringBuilder();
                  position[0] = 1;
                  while (signature.charAt(position[0]) != '>') {
                     int colon = signature.indexOf(':', position[0]);
                     names.append(names.length() > 0 ? ", " : "").append(signature, position[0], colon);
                     position[0] = colon;
                     String joiner = " extends ";
                     while (signature.charAt(position[0]) == ':') {
                        position[0]++;
                        if (signature.charAt(position[0]) != ':' && signature.charAt(position[0]) != '>') {
                           TypeNameNode bound = TypeNameNode.parse(signature, position);
                           if (!"java/lang/Object".equals(bound.name)) {
                              names.append(joiner).append(TypeNameFormatter.format(bound));
                              joiner = " & ";
                           }
                        }
                     }
                  }
                  // The parameter list is written before the return type, as in "<T> T
                  // first(...)".
                  out.buffer.append('<').append(names).append("> ");
                  position[0]++;
               }
               // Skips the '(' that opens the parameter types; the loop below then reads up to
               // ')'.
               position[0]++;
               while (signature.charAt(position[0]) != ')') {
                  genericParams.add(TypeNameNode.parse(signature, position));
               }
               position[0]++;
               genericReturn = TypeNameNode.parse(signature, position);
               // genericParams is indexed with the same i as the descriptor's parameters. When the
               // counts differ it is emptied, and every parameter falls back to its descriptor
               // type.
               if (genericParams.size() != descriptor.params.length) {
                  genericParams.clear();
               }
            }
            if (isConstructor) {
               out.buffer.append(entry.simpleName != null ? entry.simpleName : simpleNameOf(classFile.className));
            } else {
               out.buffer.append(genericReturn != null ? TypeNameFormatter.format(genericReturn) : CodeGenUtils.formatType(descriptor.returnType, true));
               out.buffer.append(' ').append(method.ownerName);
            }
            out.buffer.append('(');
            // Local slots start at 0 for static methods and at 1 otherwise. For an instance method
            // (JI)V the long sits at slot 1 and takes two slots, so the int is at slot 3. Unnamed,
            // they are written as var1 and var3.
            int slot = (method.accessFlags & 8) != 0 ? 0 : 1;
            // an enum's constructor gets the constant's name and position first, without saying
            int hidden = isConstructor && (classFile.accessFlags & 0x4000) != 0 && descriptor.params.length >= 2 ? 2 : 0;
            for (int i = 0; i < descriptor.params.length; i++) {
               TypeDescriptor parameter = descriptor.params[i];
               // Hidden parameters still advance slot, so the later names line up. For an enum
               // constructor (Ljava/lang/String;II)V the first written parameter is the int at
               // slot 3. The comma test uses i > hidden, so no comma comes before the first
               // parameter that is shown.
               if (i < hidden) {
                  slot += parameter.size;
                  continue;
               }
               if (i > hidden) {
                  out.buffer.append(", ");
               }
               String name = context == null ? null : context.table.nameFor(new IntPair(slot, 0));
               String typeName = genericParams.isEmpty() ? CodeGenUtils.formatType(parameter, true) : TypeNameFormatter.format(genericParams.get(i));
               out.buffer.append(typeName).append(' ').append(name != null ? name : "var" + slot);
               slot += parameter.size;
            }
            out.buffer.append(')');
            StringIndexList exceptions = null;
            // When several StringIndexList attributes are present, the last one is used for the
            // throws clause.
            if (method.attributes != null) {
               for (Attribute attribute : method.attributes.values()) {
                  if (attribute instanceof StringIndexList) {
                     exceptions = (StringIndexList)attribute;
                  }
               }
            }
            if (exceptions != null && !exceptions.indexes.isEmpty()) {
               out.buffer.append(" throws ");
               for (int i = 0; i < exceptions.indexes.size(); i++) {
                  out.buffer.append(i > 0 ? ", " : "").append(typeName(exceptions.stringAt(i, classFile.loadConstantPool())));
               }
            }
         }
         if ((method.accessFlags & 0x500) != 0 || isInterface && (method.accessFlags & 8) == 0 && context == null) {
            out.buffer.append(';');
            out.newLine();
            indexMap.increment();
            return;
         }
         out.buffer.append(" {");
         out.newLine();
         indexMap.increment();
         writeBody(context, method, out, indent + 1, indexMap);
         out.pad(indent);
         out.buffer.append('}');
         out.newLine();
         indexMap.increment();
      } finally {
         registry.currentMethod = previousMethod;
         registry.variables = previousVariables;
      }
   }

   private static void writeBody(ClassContext context, MethodEntry method, WrappingTextBuilder out, int indent, IndexMap indexMap) {
      // The context's parent node is the method's rendered statement tree; without it, a marker
      // comment is written in place of the body.
      ReferenceNode root = context == null ? null : context.parent;
      if (root == null) {
         // the method's code could not be turned into statements
         out.pad(indent);
         out.buffer.append("// could not be decompiled");
         out.newLine();
         indexMap.increment();
         // The same failure is also sent to the reporter as a warning, naming the method by its
         // name and descriptor.
         ClassRegistry.reporter().onVisited("Method " + method.ownerName + method.descriptor + " could not be decompiled", ScanListener.ModifierFlags.WARNING);
         return;
      }
      out.append(root.createNodeView(indent, indexMap));
   }

   // A class written on its own keeps its whole binary name (Outer$1 stays Outer$1).
   private static String simpleNameOf(String className) {
      // A name with no '/' gives -1 from lastIndexOf, so the whole name is kept.
      return className.substring(className.lastIndexOf('/') + 1);
   }

   private static String typeName(String className) {
      return CodeGenUtils.formatType(new TypeDescriptor(className, true), true);
   }
}
