/*
 * A recursive-descent reader over the JVM signature grammar. parseType dispatches on the first
 * character, and parseClass and parseArguments recurse for nested type arguments. parseTypeParams
 * reads the optional formal parameter list. All methods share chars and pos, so the caller sets
 * both and then calls the parse methods in the order the signature's parts appear. Each call
 * consumes exactly what it reads and leaves pos on the next character. Errors report the position
 * and the whole text.
 */
package app.expressions;

import app.types.SignatureException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a descriptor or generic signature into signature nodes. chars and pos are set by the
 * caller before each parse; pos is the index of the next character.
 */
public final class SignatureLexer {

   public static boolean DEBUG = false;

   public char[] chars = new char[0];
   public int pos;

   /** The next character, or 0 at the end. */
   public char peek() {
      // Returning 0 at the end means loops such as peek() != '>' fall into parseType or expect,
      // which throw on it, instead of indexing past the array.
      return this.pos < this.chars.length ? this.chars[this.pos] : 0;
   }

   public void advance() {
      this.pos++;
   }

   public SignatureException error(String message) {
      // Builds the exception but does not throw it, so callers write throw error(...).
      return new SignatureException(message + " at " + this.pos + " in " + new String(this.chars), null);
   }

   private void expect(char ch) {
      if (peek() != ch) {
         throw error("expected '" + ch + "'");
      }
      advance();
   }

   private String identifier() {
      // Stops at any separator of the grammar without consuming it, and returns an empty string
      // when pos already sits on one.
      int start = this.pos;
      while (this.pos < this.chars.length) {
         char ch = this.chars[this.pos];
         if (ch == ';' || ch == '<' || ch == '.' || ch == '/' || ch == ':' || ch == '>') {
            break;
         }
         this.pos++;
      }
      return new String(this.chars, start, this.pos - start);
   }

   /** The formal type parameters "<T:Bound;U::Iface;>", or an empty array when there are none. */
   public Expressions.TypeParam[] parseTypeParams() {
      if (peek() != '<') {
         return new Expressions.TypeParam[0];
      }
      advance();
      List<Expressions.TypeParam> params = new ArrayList<>();
      while (peek() != '>') {
         String name = identifier();
         expect(':');
         List<TypeExpression> bounds = new ArrayList<>();
         char next = peek();
         // A class bound may be absent, as in "T::Ljava/lang/Runnable;", where a second ':'
         // follows at once; EMPTY then fills slot 0, so bounds[0] is always the class bound.
         bounds.add(next == 'L' || next == 'T' || next == '[' ? parseType() : Expressions.EMPTY);
         // Each further ':' introduces one interface bound.
         while (peek() == ':') {
            advance();
            bounds.add(parseType());
         }
         params.add(new Expressions.TypeParam(name, bounds.toArray(new TypeExpression[0])));
      }
      // Consumes the closing '>' that ended the loop.
      advance();
      return params.toArray(new Expressions.TypeParam[0]);
   }

   /** One field type: primitive, class, array or type variable. */
   public TypeExpression parseType() {
      char ch = peek();
      switch (ch) {
         case 'B':
         case 'C':
         case 'D':
         case 'F':
         case 'I':
         case 'J':
         case 'S':
         case 'Z':
         case 'V':
            advance();
            return new Expressions.Primitive(ch);
         case '[':
            advance();
            // Recurses once per '[', so "[[I" gives Array(Array(Primitive 'I')).
            return new Expressions.Array(parseType());
         case 'T': {
            advance();
            String name = identifier();
            expect(';');
            return new Expressions.Variable(name);
         }
         case 'L':
            // parseClass consumes the 'L' itself, so there is no advance here.
            return parseClass();
         default:
            throw error("unexpected '" + ch + "'");
      }
   }

   /** A thrown type after '^': a class type or a type variable. */
   public TypeExpression parseThrows() {
      return parseType();
   }

   private TypeExpression parseClass() {
      expect('L');
      StringBuilder packageName = new StringBuilder();
      String name = identifier();
      // Each '/' shows that the name read so far was a package segment; e.g. "Ljava/util/Map;"
      // gives package "java.util" and name "Map".
      while (peek() == '/') {
         advance();
         if (packageName.length() > 0) {
            packageName.append('.');
         }
         packageName.append(name);
         name = identifier();
      }
      List<Expressions.ClassPart> parts = new ArrayList<>();
      parts.add(new Expressions.ClassPart(name, parseArguments()));
      // '.' separates member classes, each with its own arguments, as in "Lp/Outer<TT;>.Inner;".
      while (peek() == '.') {
         advance();
         parts.add(new Expressions.ClassPart(identifier(), parseArguments()));
      }
      expect(';');
      return new Expressions.ClassType(packageName.toString(), parts);
   }

   private TypeExpression[] parseArguments() {
      if (peek() != '<') {
         return new TypeExpression[0];
      }
      advance();
      List<TypeExpression> arguments = new ArrayList<>();
      while (peek() != '>') {
         char ch = peek();
         // '*' has no bound, so its wildcard gets null.
         if (ch == '*') {
            advance();
            arguments.add(new Expressions.Wildcard('*', null));
         } else if (ch == '+' || ch == '-') {
            advance();
            arguments.add(new Expressions.Wildcard(ch, parseType()));
         } else {
            arguments.add(parseType());
         }
      }
      advance();
      return arguments.toArray(new TypeExpression[0]);
   }
}
