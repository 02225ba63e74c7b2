/*
 * Abstract clause node whose children fall into typed groups: modifier literals under NODE_TYPE2,
 * attributes under ATTR_TYPE, and key and source children under Terms keys. The static helpers
 * edit the modifier group of any Node2, while sameShape compares two clauses group by group,
 * letting the matched flag skip the modifier comparison.
 */
package ast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import app.crypto2.Modifier2;
import app.format2.Position;
import html.select.EvalContext;
import html.select.TokenType;

public abstract class Clause extends Node2
{
  /**
   * Static fields initialize in textual order, so this array must stay above every decodeString
   * call that builds the token types below.
   */
  private static short[] encodedChars = { 6302, 6309, 6314, 6335, 6335, 6314, 6312, 6307, 6318, 6319, 6282, 6309,
      6309, 6308, 6335, 6314, 6335, 6306, 6308, 6309, 1783, 1749, 1758, 1747, 1756, 1747, 1759, 1736, 7033, 7003, 6976,
      7007, 6984, 7005, 6988, 7008, 6980, 7001, 6981, 6988, 6980, 6988, 6983, 7005, 6984, 7005, 6976, 6982, 6983, 7037,
      6992, 7001, 6988 };
  public static final TokenType<BinaryNode> ATTR_TYPE = Terms.SLOT_KEY;

  static {
    // constructed but not kept
    new TokenType<>(decodeString(0, 20, 6347), BinaryNode.class, null);
  }

  public static final TokenType<EnumLiteral> NODE_TYPE2 = new TokenType<>(decodeString(20, 28, 1722),
                                                                          EnumLiteral.class, null);
  public static final TokenType<ExprNode> CHILD_TYPE = new TokenType<>(decodeString(28, 53, 6953), ExprNode.class,
                                                                       ExprNode.NULL_NODE3);

  /**
   * When true, sameShape does not compare modifier children; clone carries the flag over.
   */
  public boolean matched;

  /**
  * Appends an {@link EnumLiteral} child for the modifier unless one with it already exists.
  */
  public static void addUnique(Node2 n, Modifier2 attr)
  {
    List<Modifier2> attrs = null;
    // The list is only built when a modifier child exists; with none, the empty list is checked
    // and the modifier is always appended.
    for (EnumLiteral sc : new TypedChildren<>(n, NODE_TYPE2)) {
      if (attrs == null) {
        attrs = new ArrayList<>();
      }
      attrs.add(sc.value);
    }
    final List<Modifier2> existing = attrs != null ? Collections.unmodifiableList(attrs) : Collections.emptyList();
    // Uses Modifier2 equality: with children A and B, adding A changes nothing while adding C
    // appends it last.
    if (existing.contains(attr)) {
      return;
    }
    n.appendChild(new EnumLiteral(Position.ZERO, attr), NODE_TYPE2);
  }

  public static void setAll(Node2 n, Collection<Modifier2> attr)
  {
    TypedChildren<EnumLiteral> cl = new TypedChildren<>(n, NODE_TYPE2);
    // Clearing first makes the collection replace the old modifiers, in its iteration order;
    // unlike addUnique, duplicates are kept.
    cl.clear();
    attr.forEach(value -> {
      EnumLiteral scn = new EnumLiteral(Position.ZERO, value);
      cl.owner.appendChild(scn, cl.nodeType);
    });
  }

  public final TypedChildren<BinaryNode> getAttrs()
  {
    return new TypedChildren<>(this, ATTR_TYPE);
  }

  public final boolean sameShape(Clause element, EvalContext other)
  {
    // A top-level element never matches; attributes are always compared, modifiers only when
    // matched is false.
    return !element.isTopLevel() && (matched || getNodes().sameShape(element.getNodes(), other))
        && getAttrs().sameShape(element.getAttrs(), other);
  }

  public final TypedChildren<EnumLiteral> getNodes()
  {
    return new TypedChildren<>(this, NODE_TYPE2);
  }

  public final String getKey()
  {
    // getValue and setKey read and replace this same TAIL_KEY child.
    return firstChildOfType(Terms.TAIL_KEY).text;
  }

  private static String decodeString(int from, int to, int key)
  {
    char[] cs = new char[(to - from)];
    for (int j = 0; j < to - from; j++) {
      cs[j] = (char) (encodedChars[from + j] ^ key);
    }
    return new String(cs);
  }

  @Override
  public Clause clone()
  {
    Clause result = (Clause) super.clone();
    result.matched = matched;
    return result;
  }

  @Override
  public TokenType<? extends Clause> getTokenType()
  {
    return (TokenType<? extends Clause>) super.getTokenType();
  }

  public final NameExpr getValue()
  {
    return firstChildOfType(Terms.TAIL_KEY);
  }

  public final ExprNode getSource()
  {
    return firstChildOfType(Terms.NAME_KEY);
  }

  public final void setKey(String s)
  {
    setChildOfType(Terms.TAIL_KEY, NameExpr.of(s));
  }

  @Override
  public int nodeKind()
  {
    return 4;
  }
}
