/*
 * Maps each Node2 to a NodeChain over its children, throwing NullPointerException on null input.
 */
package ast;

import java.util.Objects;

import functional.Mapper;

public class NodeMapper implements Mapper
{
  @Override
  public Object apply(Object t)
  {
    Node2 n = (Node2) t;
    return new NodeChain(Objects.requireNonNull(n));
  }

  public NodeMapper(Node2 node)
  {
  }
}
