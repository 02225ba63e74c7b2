/*
 * Block is a scope node. It holds resolved parameter and definition maps, a local alias table of
 * terms and a link to its enclosing block. Name lookup walks outward through the parent chain.
 * minLevel keeps the smallest positive level seen by updateLevel. Term nodes built with this block
 * as scope copy minLevel once when constructed, so a later updateLevel call does not reach nodes
 * that already exist.
 */
package app.layout.tree;

import app.text5.ElementInfo;
import app.tree.ValueNode;
import app.util7.ItemList;
import descriptor2.Descriptive;
import descriptor2.Element;
import text.Formatter;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Block extends ValueNode implements Measured {
  public Map<String, Descriptive> resolvedParameters;
  public Map<String, Element> resolvedDefinitions;
  public ElementInfo context;
  /**
   * Starts as the shared immutable empty map, so lookup works before any aliases are assigned.
   * Putting into it throws UnsupportedOperationException, so callers must replace the whole map
   * instead.
   */
  public Map<String, Term> aliases = Collections.emptyMap();
  public ItemList<String> defaultValue;
  /**
   * Zero means no level has been recorded yet; updateLevel treats it as unset.
   */
  public int minLevel;
  public List<ParameterNode> parameters;
  public List<Definition> definitions;
  public List<Term> terms;
  public Block parent;
  public String label;

  private static short[] encodedChars = {23503, 23520, 23533, 23551, 23551, 23498, 23525, 23520, 23529, 23502, 23523, 23528, 23541, 23496, 23529, 23535, 23520, 23533, 23550, 23533, 23544, 23525, 23523, 23522, 23543, 23530, 23525, 23550, 23551, 23544, 23488, 23525, 23522, 23529, 23490, 23545, 23521, 23534, 23529, 23550, 23473, 19539, };
  // XOR-decodes the table slice [from, to) with the given key.
  private static String decode(int from, int to, int key) {
        char[] chars = new char[to - from];
        for (int i = 0; i < to - from; ++i) {
            chars[i] = (char) ((int) encodedChars[from + i] ^ (int) key);
        }
        return new String(chars);
    }

  @Override
  public int getLevel() {
    return minLevel;
  }

  /**
   * Searches this block's aliases first, then recurses into each enclosing block, and returns null
   * if no block in the chain has the name. An alias mapped to null is treated as absent, so the
   * search goes on outward.
   */
  public Term lookup(String name) {
    Term term = aliases.get(name);
    if (term == null) {
      Block block = parent;
      
      if (block != null) {
        term = block.lookup(name);
      }
    }
    return term;
  }

  public Block(ElementInfo context, Map<String, Descriptive> parameters, Map<String, Element> definitions, Block parent) {
    // The node name comes from context.name, so context must be non-null.
    super(context.name, null);
    this.context = context;
    this.resolvedParameters = parameters;
    this.resolvedDefinitions = definitions;
    this.parent = parent;
  }

  @Override
  public String toString() {
    return Formatter.appendAndBuild(new StringBuilder().append(decode(0, 41, 23436)), minLevel, decode(41, 42, 19502));
  }

  // Every entry with a positive level is taken into account.
  public void updateLevel(List<? extends Measured> measures) {
    Iterator<? extends Measured> i = measures.iterator();
    while (i.hasNext()) {
      Measured measure = i.next();
      int level = measure.getLevel();
      if (level <= 0) continue;
      // Zero means unset, so the first positive level always replaces it; otherwise only a smaller
      // level does. For example, minLevel 5 and entries [0, 3] give 3. With minLevel 0, entries
      // [0, 7, 2] give 2.
      if (minLevel == 0 || minLevel > level) {
        minLevel = level;
      }
    }
  }
}
