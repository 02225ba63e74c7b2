/*
 * Lets TreeParser test a target against a pattern node and fetch the target for each child pattern
 * by position; a null from lookup fails the match.
 */
package app.parser;

/**
 * A statement or expression that a pattern node can match and select children from. The
 * attribute keys a pattern node can carry are the Kind values.
 */
public interface PatternNode {
   enum Kind {
      MATCH_KIND, BIND_NAME, CHILD_COUNT, INPUT_COUNT, CHILD_INDEX, LIST_INDEX, LEVEL, NAME, INDEX, POSITION, MODE
   }

   boolean matches(Node pattern, TreeParser parser);

   PatternNode lookup(Node pattern, int position);
}
