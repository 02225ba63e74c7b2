/*
 * Parses generic signatures into a tree of nodes, one call per type. A one-element array serves as
 * the shared cursor, so the recursive calls for type arguments and their caller move through the
 * same string.
 */
package app.typenames;

import java.util.ArrayList;
import java.util.List;

/**
 * One type of a generic signature: a primitive (its descriptor letter), a class with its type
 * arguments (and, for a nested class, the arguments of the outer part), a type variable, or a
 * wildcard; with its array dimensions.
 */
public class TypeNameNode {
   /** 'B' 'C' 'D' 'F' 'I' 'J' 'S' 'Z' 'V' for primitives, 'L' for a class, 'T' for a variable, '*' for "?". */
   public char kind;
   /** The binary class name (a/b/C$D) or the variable name. */
   public String name;
   public int dimensions;
   public final List<TypeNameNode> arguments = new ArrayList<>();
   /** For a type argument: '+' (? extends), '-' (? super) or 0. */
   public char bound;

   /** Reads one type at position[0] of signature and moves position past it. */
   public static TypeNameNode parse(String signature, int[] position) {
      // Expects position[0] at the start of a well-formed type; running off the end throws from
      // charAt. For example, Ljava/util/Map<TK;[I>; gives the name java/util/Map with the
      // arguments K and an int of one dimension.
      TypeNameNode node = new TypeNameNode();
      int i = position[0];
      while (signature.charAt(i) == '[') {
         node.dimensions++;
         i++;
      }
      char c = signature.charAt(i);
      if (c == 'L') {
         node.kind = 'L';
         StringBuilder name = new StringBuilder();
         i++;
         while (true) {
            char d = signature.charAt(i);
            if (d == ';') {
               i++;
               break;
            } else if (d == '<') {
               // the arguments of the last part are the ones kept; outer ones are dropped
               node.arguments.clear();
               i++;
               while (signature.charAt(i) != '>') {
                  char b = signature.charAt(i);
                  if (b == '*') {
                     TypeNameNode any = new TypeNameNode();
                     any.kind = '*';
                     node.arguments.add(any);
                     i++;
                     continue;
                  }
                  char bound = 0;
                  if (b == '+' || b == '-') {
                     bound = b;
                     i++;
                  }
                  // The cursor is written before the recursive call and read back after it, so the
                  // argument's length need not be known here.
                  position[0] = i;
                  TypeNameNode argument = parse(signature, position);
                  // Set after parsing, because parse makes a fresh node whose bound is 0.
                  argument.bound = bound;
                  node.arguments.add(argument);
                  i = position[0];
               }
               i++;
            } else if (d == '.') {
               // An inner part after '.' is joined with '$', so Lp/Outer<TT;>.Inner; gives the
               // name p/Outer$Inner.
               name.append('$');
               i++;
            } else {
               name.append(d);
               i++;
            }
         }
         node.name = name.toString();
      } else if (c == 'T') {
         node.kind = 'T';
         int end = signature.indexOf(';', i);
         // The name skips the leading T and stops before ';'. A missing ';' makes end -1, and the
         // substring then throws.
         node.name = signature.substring(i + 1, end);
         i = end + 1;
      } else {
         // Any other letter is taken as a primitive without being checked.
         node.kind = c;
         i++;
      }
      position[0] = i;
      return node;
   }
}
