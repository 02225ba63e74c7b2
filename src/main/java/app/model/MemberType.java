/*
 * Declares the contract for a member's type, covering kind queries, bounds, substitution and
 * type-argument binding, writing and dependency collection. The nested TypeWriter writes a type
 * reference in one of three ways. It uses the source file's own rendering when there is one, a
 * fixed decoded text for interfaces, or else the metadata's type node. It then writes one more
 * decoded character and the type's own writeTo output.
 */
package app.model;

import app.access.AccessMode;
import app.access.AccessVisitor;
import app.typing.Typed;

import analysis.Collector2;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.Filter;
import analysis.RefCollector;

import app.config.ResultListener;

import app.output.CodeWriter;
import app.output.Stage;
import app.output.Transform;

import app.transport.HandleProvider;

import resolver.FeatureFilter;

import app.typeref.TypeRef;

public interface MemberType extends Stage, Typed<MemberType>, ResultListener {
   boolean isInterface();
   boolean isFinal();
   boolean isPrimitive();

   ConstraintMap<MemberType> getBounds(Filter<MemberType, ?> filter);

   void resetState();

   boolean isInstanceOf(FeatureFilter filter);
   MemberType substituteWith(Environment2 environment, ConstraintMap constraints, TypeMembers members);
   boolean isSubtypeOf(MemberType memberType, ClassType classType);
   MemberType withTypeArgs(AccessVisitor visitor, ConstraintMap constraints, TypeMembers members, AccessMode mode);

   CodeWriter writeTo(CodeWriter codeWriter, boolean drop);
   <T> void accept(ClassType classType, TypeMembers<T> builder, Collector2<T> collector);

   void collectDependencies(RefCollector collector);

   void clearCache();

   /** This place as the copy pass maps it: the copy already made, or a new one. */
   Object copyAllTo(app.model7.CopyContext context);
   HandleProvider getSourceFile();
   TypeRef getMetadata();

   class TypeWriter {
      /**
       * Character data for writeType's literals, read in slices by decodeChars with an XOR key.
       */
      private static short[] encoded = {0x1f1a, 0x1f0d, 0x1f1e, 0xdb0};
      private static String decodeChars(int start, int end, int xorValue) {
         char[] charArray = new char[end - start];
         for (int i = 0; i < end - start; i++) {
            charArray[i] = (char) (encoded[start + i] ^ xorValue);
         }
         return new String(charArray);
      }
      /**
       * The source file is checked first, so an interface that has a source file is written from
       * that file, not from the fixed text.
       */
      public static CodeWriter writeType(CodeWriter codeWriter, MemberType writer) {
         Transform sourceFile = writer.getSourceFile();
         if (sourceFile != null) {
            sourceFile.apply(codeWriter);
         } else if (writer.isInterface()) {
            codeWriter.write(decodeChars(0, 3, 0x1f6c));
         } else {
            // Reached only when there is no source file and the type is not an interface;
            // getMetadata must then be non-null.
            codeWriter.writeNode(writer.getMetadata().getType());
         }
         codeWriter.write(decodeChars(3,4,0xd90));
         writer.writeTo(codeWriter, true);
         return codeWriter;
      }
   }
}
