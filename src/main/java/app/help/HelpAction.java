package app.help;

import app.codec2.ConnectionState;
import app.codec2.PrintContext;
import app.codec2.StringEmitter;
import app.config2.FileImporter;
import app.types.Annotation;
import app.types.CachedTypeResolver;
import ast.Root;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.jar.JarFile;

/**
 * The editor option that turns a class into Java through the type-model engine: the class is
 * read from the jar through a type cache of its own, its syntax tree is built, transformed and
 * written as plain text.
 */
public final class HelpAction implements FileImporter {

   @Override
   public String getLabel() {
      return "Java (AST)";
   }

   /**
    * className may be given as a descriptor ("La/b/C;"), an internal name ("a/b/C") or a dotted
    * name ("a.b.C").
    */
   @Override
   public String load(String className, File jarFile) {
      String name = className;
      if (name.startsWith("L") && name.endsWith(";")) {
         name = name.substring(1, name.length() - 1);
      }
      name = name.replace('.', '/');
      try (JarFile jar = new JarFile(jarFile)) {
         CachedTypeResolver resolver = new CachedTypeResolver(new JarTypeLoader(jar));
         Annotation type = resolver.resolveType(name, false);
         if (type == null) {
            throw new IllegalArgumentException("class not found: " + className);
         }
         PrintContext settings = new PrintContext();
         settings.getOptions();
         ConnectionState state = new ConnectionState(settings);
         state.annotation = type;
         Root builder = new Root(state);
         builder.addType(type);
         builder.runTransforms();
         StringEmitter output = new StringEmitter();
         builder.generateCode(output);
         return output.toString();
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
