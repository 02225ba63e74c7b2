/*
 * Keeps a stack of graph nodes, newest at the head of the LinkedList, each paired with an int
 * index. pop and setIndex compare identity with the top entry and throw IllegalStateException on a
 * mismatch, so push and pop calls must pair up. collectDependencies walks the entries from the top
 * down.
 */
package app.graph3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.ast2.SequenceNode2;
import app.tree7.FlowNode;

/**
 * Stack of nodes, each with an index.
 */
public class NodeStack
{
  public final LinkedList<Entry> nodes = new LinkedList<Entry>();

  public static class Entry {
    public Node node;
    public int index;

    public Entry(Node node) {
      this.node = node;
      this.index = 0;
    }

    @Override
    public String toString()
    {
      return node.toString();
    }
  }

  public NodeStack()
  {
  }

  public List<Node> collectNodes() {
    ArrayList<Node> result = new ArrayList<Node>();

    for (Entry entry : nodes) {
      result.add(entry.node);
    }

    return result;
  }

  /**
   * The top entry is skipped only when it is node itself. Each later step tests the previous
   * entry's key and stops at a sequence whose tail lacks that region or at a non-terminal,
   * non-sequence node. An index of -1 adds nothing, and Entry starts at 0.
   */
  public Set<FlowNode> collectDependencies(Node node) {
    FlowNode region = node.getKey();
    Set<FlowNode> dependencies = new HashSet<FlowNode>();

    int start = -1;
    for (Entry entry : nodes) {
      start++;
      if ((start == 0) && (entry.node == node)) {
        continue;
      }

      if (entry.node instanceof SequenceNode2) {
        if (entry.index != -1) {
          dependencies.addAll(((SequenceNode2)entry.node).collectFrom(entry.index));
        }
        if (! ((SequenceNode2)entry.node).isInTail(region)) {
          break;
        }
      } else if (! (entry.node.isTerminal())) {
        break;
      }

      region = entry.node.getKey();
    }

    return dependencies;
  }

  public void push(Node item)
  {
    nodes.addFirst(new Entry(item));
  }

  /**
   * Counts from the top: after push(A) then push(B), getNode(0) is B and getNode(2) is null.
   */
  public Node getNode(int size) {
    if (size >= nodes.size()) {
      return null;
    }

    return nodes.get(size).node;
  }

  public void pop(Node node)
  {
    if (node != nodes.removeFirst().node) {
      throw new IllegalStateException();
    }
  }

  public void setIndex(Node node, int index) {
    Entry entry = nodes.getFirst();
    if (entry.node != node) {
      throw new IllegalStateException();
    }
    entry.index = index;
  }
}
