/*
 * Turns one class from a jar into Java source text. load resolves the class and writes the package
 * line, then writeType writes the declaration, fields and methods while typeText, addNames and
 * JavaWriter fill a shared names map. Only after the whole type is written are import lines built
 * from that map and inserted at a saved offset, so they cover every type used. Bodies the engine
 * cannot turn into statements are written as commented instruction listings.
 */
package app.help;

import analysis.frame.Instruction;
import app.codec2.ConnectionState;
import app.codec2.DescriptorPrinter;
import app.codec2.StringEmitter;
import app.config2.FileImporter;
import app.crypto2.Modifier2;
import app.node.CompositeNode;
import app.node.Dialect;
import app.node.JavaWriter;
import app.node.Processor;
import app.protocol.ValuePacket;
import app.types.Annotation;
import app.types.BitFlags;
import app.types.CachedTypeResolver;
import app.types.ClassData2;
import app.types.ContainerNode;
import app.types.Edge;
import app.types.MethodSignature;
import app.types.Parameterized;
import app.types.StandardTypes;
import app.types.TypeNode;
import app.types.TypeVariable;
import app.types.WildcardType;
import ast.DialectRewriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarFile;

/**
 * The editor option that turns a class into Java through the type-model engine: the class is
 * read from the jar through a type cache of its own and written as a Java declaration. Each method
 * body is built into the engine's bytecode tree (app.node.Processor), given its loops and
 * conditions (ast.DialectRewriter) and written as Java statements (app.node.JavaWriter).
 */
public final class HelpAction implements FileImporter {

   @Override
   public String getLabel() {
      return "Java (type model)";
   }

   /**
    * className may be given as a descriptor ("La/b/C;"), an internal name ("a/b/C") or a dotted
    * name ("a.b.C").
    */
   @Override
   public String load(String className, File jarFile) {
      // Normalizes the accepted spellings to an internal name: "La/b/C;" loses the L and the
      // semicolon, and "a.b.C" has its dots turned into slashes, so all three give "a/b/C".
      String name = className;
      if (name.startsWith("L") && name.endsWith(";")) {
         name = name.substring(1, name.length() - 1);
      }
      name = name.replace('.', '/');
      // Try-with-resources closes the jar once the text is built; the resolver and its cache are
      // created per call, so nothing is shared between loads.
      try (JarFile jar = new JarFile(jarFile)) {
         CachedTypeResolver resolver = new CachedTypeResolver(new JarTypeLoader(jar));
         Annotation type = resolver.resolveType(name, false);
         if (type == null) {
            throw new IllegalArgumentException("class not found: " + className);
         }
         StringEmitter output = new StringEmitter();
         if (!type.packageName.isEmpty()) {
            output.writeKeyword("package");
            output.append(" " + type.packageName + ";");
            output.newLine();
            output.newLine();
         }
         // the classes written by simple name (the class's own first); their imports go after the package line
         Map<String, String> names = new HashMap<>();
         JavaWriter.typeName(type, names);
         // Offset just after the package line; the imports are spliced in here once writeType has
         // finished filling names.
         int at = output.buffer.length();
         writeType(output, type, names);
         StringBuilder imports = new StringBuilder();
         // The TreeSet sorts the qualified names and drops duplicates, so each import appears
         // once, in alphabetical order.
         for (String top : new TreeSet<>(names.values())) {
            // The package is the text before the last dot, e.g. "java.util.List" gives
            // "java.util"; a name with no dot has lastIndexOf -1, clamped to 0, giving an empty
            // package and no import.
            String packageName = top.substring(0, Math.max(top.lastIndexOf('.'), 0));
            // java.lang and the class's own package need no import; a subpackage such as
            // java.lang.reflect is not equal to java.lang and is still imported.
            if (!packageName.isEmpty() && !packageName.equals("java.lang") && !packageName.equals(type.packageName)) {
               imports.append("import ").append(top).append(";\n");
            }
         }
         output.buffer.insert(at, imports.length() == 0 ? "" : imports + "\n");
         return output.toString();
      } catch (IOException e) {
         // load declares no checked exceptions, so failures reading the jar are rethrown
         // unchecked.
         throw new UncheckedIOException(e);
      }
   }

   private static void writeModifiers(StringEmitter output, long flags, long mask) {
      // Only flag bits inside mask can appear; each resulting modifier is written as a keyword
      // followed by a space.
      for (Modifier2 modifier : BitFlags.modifiersOf(flags & mask)) {
         output.writeKeyword(modifier.toString());
         output.writeChar(' ');
      }
   }

   /**
    * A type as written where it is used: a type variable by its name alone, a member class read by
    * its binary name (no inner-class entry names it) with '.' for '$', as JavaWriter.typeName
    * writes it. The classes it names are kept in names.
    */
   private static String typeText(TypeNode type, Map<String, String> names) {
      addNames(type, names);
      // Names are recorded before the text is returned, so every type written through here ends up
      // in the import list.
      return type instanceof TypeVariable ? type.getName() : type.getRenderedText().replace('$', '.');
   }

   private static void addNames(TypeNode type, Map<String, String> names) {
      if (type instanceof TypeVariable) {
         // A type variable names no class of its own; its bound is handled in writeTypeParameters.
         return;
      }
      if (type instanceof WildcardType) {
         // An unbounded wildcard has no bound to name; a bounded one names the classes in its
         // bound.
         if (!type.isStar()) {
            addNames(((WildcardType) type).bound, names);
         }
      } else if (type.isArray()) {
         // An array names the classes of its component type, recursing through nested arrays.
         addNames(type.getComponentType(), names);
      } else if (type.getOuter() != null) {
         // a member class is written by its own name: that class is imported
         names.putIfAbsent(type.getDisplayName(), type.getQualifiedName());
      } else if (!type.isPrimitive() && !type.isVoid()) {
         JavaWriter.typeName(type, names);
      }
      // Arguments are checked after whichever branch above ran, so a parameterized class names
      // both itself and each of its arguments.
      if (type instanceof Parameterized) {
         for (TypeNode argument : ((Parameterized) type).getArguments()) {
            addNames(argument, names);
         }
      }
   }

   private static void writeTypeParameters(StringEmitter output, List<TypeVariable> variables, Map<String, String> names) {
      // A type with no type variables gets no angle brackets at all.
      if (variables.isEmpty()) {
         return;
      }
      output.writeChar('<');
      for (int i = 0; i < variables.size(); i++) {
         if (i != 0) {
            output.append(", ");
         }
         // A bound equal to StandardTypes.CONTEXT_TYPE adds no name; the classes of any other
         // bound are recorded for import.
         if (!StandardTypes.CONTEXT_TYPE.equals(variables.get(i).bound)) {
            addNames(variables.get(i).bound, names);
         }
         output.append(variables.get(i).getRenderedText());
      }
      output.writeChar('>');
   }

   private static void writeType(StringEmitter output, Annotation type, Map<String, String> names) {
      boolean isInterface = type.isInterface();
      // Interfaces and enums share one narrow mask and other classes get a wider one, so fewer of
      // their flags are written as modifiers.
      long mask = isInterface ? 0x1L : type.isEnum() ? 0x1L : 0x411L;
      writeModifiers(output, type.flags, mask);
      // The annotation test comes first, so an annotation type is written as @interface even if it
      // also counts as an interface.
      output.writeKeyword(type.isAnnotation() ? "@interface" : isInterface ? "interface" : type.isEnum() ? "enum" : "class");
      output.writeChar(' ');
      output.appendDefinition(type.getDisplayName(), type);
      writeTypeParameters(output, type.getAnnotations(), names);
      TypeNode superclass = type.superclass;
      if (superclass != null && !isInterface && !type.isEnum() && !"java.lang.Object".equals(superclass.getQualifiedName())) {
         output.append(" extends ");
         output.appendReference(typeText(superclass, names), superclass);
      }
      // Interfaces list their supertypes with extends and classes with implements; annotation
      // types write no list.
      if (!type.interfaces.isEmpty() && !type.isAnnotation()) {
         output.append(isInterface ? " extends " : " implements ");
         for (int i = 0; i < type.interfaces.size(); i++) {
            if (i != 0) {
               output.append(", ");
            }
            TypeNode face = type.interfaces.get(i);
            output.appendReference(typeText(face, names), face);
         }
      }
      output.append(" {");
      output.newLine();
      output.indent();
      for (Edge field : type.members) {
         if (field.isSealed()) {
            continue;
         }
         writeModifiers(output, field.flags, 0xDFL);
         output.appendReference(typeText(field.container, names), field.container);
         output.writeChar(' ');
         output.appendDefinition(field.simpleName, field);
         // Each ValuePacket attribute appends an initializer; a field with none is declared
         // without one.
         for (Object attribute : field.annotationList) {
            if (attribute instanceof ValuePacket) {
               Object value = ((ValuePacket) attribute).value;
               output.append(" = ");
               DescriptorPrinter.printValue(output, value);
            }
         }
         output.writeChar(';');
         output.newLine();
      }
      for (MethodSignature method : type.methods) {
         if (method.isSynthetic() || BitFlags.hasFlag(method.flags, BitFlags.BRIDGE)) {
            continue;
         }
         output.newLine();
         writeMethod(output, type, method, names);
      }
      output.dedent();
      output.writeChar('}');
      output.newLine();
   }

   private static void writeMethod(StringEmitter output, Annotation type, MethodSignature method, Map<String, String> names) {
      // A method for which isReservedName holds is written as a bare static block, with no
      // modifiers, name, parameters or throws clause.
      boolean initializer = method.isReservedName();
      if (initializer) {
         output.writeKeyword("static");
      } else {
         // Interface methods get a narrower mask; a non-static interface method with a body is
         // marked default instead.
         long mask = type.isInterface() ? 0x8L : 0xD3FL;
         writeModifiers(output, method.flags, mask);
         if (type.isInterface() && method.hasBody() && !method.isStatic()) {
            output.writeKeyword("default");
            output.writeChar(' ');
         }
         writeTypeParameters(output, method.getAnnotations(), names);
         // The space between '>' and the return type is written only when type parameters were
         // written.
         if (!method.getAnnotations().isEmpty()) {
            output.writeChar(' ');
         }
         // When isOtherReservedName holds, no return type is written and the class's simple name
         // stands in the method name's place.
         boolean constructor = method.isOtherReservedName();
         if (!constructor) {
            output.appendReference(typeText(method.returnType, names), method.returnType);
            output.writeChar(' ');
         }
         output.appendDefinition(constructor ? type.getDisplayName() : method.methodName, method);
         output.writeChar('(');
         List<ContainerNode> parameters = method.getChildren();
         for (int i = 0; i < parameters.size(); i++) {
            if (i != 0) {
               output.append(", ");
            }
            ContainerNode parameter = parameters.get(i);
            output.appendReference(typeText(parameter.type, names), parameter.type);
            // Parameter names come from Processor.parameterName, given the parameter and its
            // position.
            output.append(" " + Processor.parameterName(parameter, i));
         }
         output.writeChar(')');
         if (!method.thrownTypes.isEmpty()) {
            output.append(" throws ");
            for (int i = 0; i < method.thrownTypes.size(); i++) {
               if (i != 0) {
                  output.append(", ");
               }
               TypeNode thrown = method.thrownTypes.get(i);
               output.appendReference(typeText(thrown, names), thrown);
            }
         }
      }
      // A method without a body ends with a semicolon and nothing more.
      if (!method.hasBody()) {
         output.writeChar(';');
         output.newLine();
         return;
      }
      output.append(" {");
      output.newLine();
      output.indent();
      ClassData2 body = method.resolveCached();
      // When resolveCached gives null, the braces are written with nothing between them.
      if (body != null) {
         try {
            // The state carries the method and its class through every step; the steps run in this
            // order because the rewrite works on the tree that build produced and the writer on
            // the rewritten tree.
            ConnectionState state = new ConnectionState();
            state.signature = method;
            state.annotation = type;
            CompositeNode tree = new CompositeNode();
            tree.items.addAll(Processor.build(body, true, state));
            DialectRewriter.rewrite(state, tree, Dialect.R);
            // Statements go to a separate emitter, so a failure while writing leaves output
            // untouched, and each finished line is re-emitted under the current indent.
            StringEmitter statements = new StringEmitter();
            new JavaWriter(statements, method, names).write(tree);
            for (String line : statements.toString().split("\n")) {
               if (!line.isEmpty()) {
                  output.append(line);
                  output.newLine();
               }
            }
         } catch (RuntimeException e) {
            // the body as the engine read it, when it could not be turned into statements
            output.append("// " + e);
            output.newLine();
            // Each nameTable entry is cast to Instruction and printed as one comment line.
            for (Object item : body.nameTable) {
               output.append("// ");
               DescriptorPrinter.printInstruction(output, (Instruction) item);
               output.newLine();
            }
         }
      }
      output.dedent();
      output.writeChar('}');
      output.newLine();
   }
}
