/*
 * Takes three optional syntax nodes and a required root, reads reference info from the root's
 * first child and from the third node, and counts how many inputs were given.
 */
package app.node;

import app.util8.CoreUtils;

public final class ViewNode {

  public final SyntaxNode first;
  public final SyntaxNode second;
  public final SyntaxNode third;
  public final SyntaxNode root;

  public final ReferenceInfo head;
  public final ReferenceInfo tail;

  public final int argCount;

  public ViewNode(
      Context2     context, SyntaxNode first,
      SyntaxNode second, SyntaxNode third,
      SyntaxNode root
  ) {

    super();

    this.first  = first;
    this.second = second;
    this.third  = third;

    // Fails before the child lookup below if root is null; the message comes from decode.
    CoreUtils.checkNotNull(root, decode(0, 11, 3567));
    this.root   = root;

    // Root must have at least one child whose value is a ReferenceInfo, or get or the cast throws.
    this.head   = (ReferenceInfo)root.children.get(0 ).value;
    this.tail   = third != null ?
                  (ReferenceInfo)third.value         : null;
    // Root always counts as one, plus one for each non-null second, third and context; first is
    // not counted. Example: second and context set, third null gives 1 + 1 + 0 + 1 = 3.
    this.argCount  = 1 + (second != null ? 1 : 0) 
                + (third != null ? 1 : 0) + (context != null ? 1 : 0);
   }
   private static short[] scrambled = { 3459, 3456, 3468, 3460, 3502, 3468, 3486, 3482, 3462, 3485, 3466 };
   /**
    * Each char is the short at that index of scrambled, from start up to but not including end,
    * XORed with key.
    */
   private static String decode(final int start, final int end, final int key) {
      final char[] buf = new char[end - start];
      for (int i = 0; i < end - start; i++) {
          buf[i] = (char)(scrambled[start + i] ^ key);
      }
      return new String(buf);
   }
}
