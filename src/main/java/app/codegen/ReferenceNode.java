/*
 * Wraps one node as its root and only child, keeps a link to an IndexSetNode target, and renders
 * as its own output statements followed by the wrapped node's view.
 */
package app.codegen;

import app.sets.WrappingTextBuilder;
import decompile.fold.CodeGenUtils;
import mapping.IndexMap;

public class ReferenceNode extends Node
{
   public final IndexSetNode target;

   public ReferenceNode(final Node node, final IndexSetNode target)
   {
      this.kind = 13;
      this.root = node;
      this.target = target;
      this.children.addWithKey(node, node.label);
      // Makes this reference the wrapped node's owner.
      this.root.owner = this;
   }

   @Override
   public WrappingTextBuilder createNodeView(final int n, final IndexMap indexMap)
   {
      final WrappingTextBuilder header = CodeGenUtils.renderStatements(this.outputs, n, indexMap);
      header.append(this.root.createNodeView(n, indexMap));
      return header;
   }
}
