/*
 * Renames a subtree using a map from names to NamedPair arguments. In visitNameExpr, a NameExpr
 * whose text is a key takes the mapped pair's name. In visitNamedPair, a NamedPair whose name is a
 * key is replaced by a clone of the mapped pair. InlineRewriter runs it over a cloned method body
 * with its parameter-to-argument map.
 */
package app.rewrite2;

import java.util.Map;

import ast.Condition;
import ast.ContextVisitor;
import ast.NameExpr;
import ast.NamedPair;
import codec2.Checks;
import app.codec2.ConnectionState;

public class SubstitutionVisitor extends ContextVisitor<Void> {
   private static short[] encodedChars = {6231, 6232, 6228, 6236};
   /**
    * Values must be NamedPair instances. Both visit methods cast them, so any other value throws
    * ClassCastException.
    */
   public final Map replacements;

   @Override
   public Void visitNameExpr(NameExpr v, Void o) {
      Void arg = (Void)o;
      String text = v.text;
      if (text != null) {
         NamedPair w = (NamedPair)this.replacements.get(text);
         // Names with no mapping, or mapped to a pair without a name, stay unchanged. The node's
         // children are visited either way.
         if (w != null && w.getName() != null) {
            String replaced = w.getName();
            // beforeModify is called before the text is overwritten.
            v.beforeModify();
            Checks.checkNotNull(replaced, decodeChars(0, 4, 6201));
            v.text = replaced;
         }
      }

      this.visitChildren(v, arg);
      return null;
   }

   @Override
   public Void visitNamedPair(NamedPair w, Void o) {
      Void arg = (Void)o;
      String nam = w.getName();
      if (nam != null) {
         Condition r = (NamedPair)this.replacements.get(nam);
         if (r != null) {
            // A clone of the argument takes the matching pair's place. The pair ends detached and
            // its children are not visited.
            w.insertBefore(r.clone());
            return null;
         }
      }

      this.visitChildren(w, arg);
      return null;
   }

   public SubstitutionVisitor(InlineRewriter rewriter, ConnectionState context, Map replacements) {
      super(context);
      this.replacements = replacements;
   }

   private static String decodeChars(int start, int end, int key) {
      char[] chars = new char[end - start];

      for(int i = 0; i < end - start; ++i) {
         chars[i] = (char)(encodedChars[start + i] ^ key);
      }

      return new String(chars);
   }
}
