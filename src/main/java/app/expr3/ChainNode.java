/*
 * Wraps a chain Expression as a node whose behaviour depends on its mode and two prioritized
 * bindings. The scope and location passes replace the chain with substituted or transformed forms,
 * and collectInto registers it with a reference collector. Output writes fixed text around the
 * chain and then hands on to the superclass. getAnnotations turns the mode ordinal into a choice
 * or field-step node, using the item at index 1 as context.
 */
package app.expr3;

import androidx.activity.result.a_2;
import app.access.AccessMode;
import app.access.AccessVisitor;
import analysis.Checks;
import analysis.ConstraintMap;
import analysis.Environment2;
import analysis.PrioritizedItem;
import analysis.RefCollector;
import app.ast2.ReferenceNode;
import app.ast2.ChoiceNode;
import app.ast2.FieldStep;
import app.ast2.KindNode;
import app.ast2.SingleRefNode;
import app.coverage.Coverage;
import app.expr.Expression;
import app.graph3.Node;
import app.model.ClassNode;
import app.model.ClassType;
import app.model7.CopyContext;
import app.output.CodeWriter;
import app.tree7.FlowNode;
import resolver.FeatureFilter;

public class ChainNode extends ColumnNode {
  /**
   * Character table read only through decode; each call takes its own slice and key, so the slices
   * in use are fixed by the calls below.
   */
  private static short[] encodedChars7 = {7043, 7052, 7486, 6546, 9417, 5694, 5637, 5646, 5651, 5659, 5646, 5640, 5663, 5646, 5647, 5707, 5633, 5662, 5638, 5659, 5707, 5663, 5650, 5659, 5646, 5707, 5634, 5637, 5707, 5634, 5645, 5707, 5641, 5639, 5636, 5640, 5632, 5707, 5702, 5707, 1609, 1660, 1647, 1658, 1656, 1641, 1597, 1650, 1659, 1597, 1660, 1651, 1650, 1651, 1636, 1648, 1650, 1640, 1646, 1597, 1663, 1647, 1656, 1660, 1654, 1597, 1640, 1651, 1656, 1637, 1645, 1656, 1662, 1641, 1656, 1657, 1587};

  /**
   * Start and end bindings default to null and are read only when the mode ordinal is 1, 2 or 3,
   * where both are passed to the ChoiceNode.
   */
  public PrioritizedItem startBinding = null;

  public PrioritizedItem endBinding = null;

  public Expression chain;

  public ChainNode(Coverage context, Expression chain) {
    super(context);
    this.chain = chain;
  }

  @Override
  public boolean isCompatible(FeatureFilter opcodeBuilder) {
    return this.chain.isSubclassOf(opcodeBuilder);
  }

  @Override
  public CodeWriter apply(CodeWriter output) {
    // The slice 2..3 text is written both before and after the chain tokens, so the chain is
    // bracketed by the same fragment; the superclass output then follows on the original writer.
    CodeWriter writer = output.write(decode(0, 2, 7146));
    String decode = decode(2, 3, 7454);
    writer.write(decode).writeToken(decode(3, 4, 6586)).apply(this.chain)
      .writeToken(decode(4, 5, 9440)).write(decode);
    return super.apply(output);
  }

  @Override
  public ClassNode copy(CopyContext copyCtx) {
    // The chain is mapped as an element; the mode and both bindings carry over.
    ChainNode out = new ChainNode(this.context, (Expression) copyCtx.mapElement(this.chain));
    out.mode = this.mode;
    out.startBinding = this.startBinding;
    out.endBinding = this.endBinding;
    return out;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other == null || ChainNode.class != other.getClass()) {
      return false;
    }
    ChainNode node = (ChainNode) other;
    // Only the chain decides equality; mode and both bindings are ignored, so two nodes that
    // differ only in mode compare equal.
    if (this.chain != null ? !this.chain.equals(node.chain) : node.chain != null) {
      return false;
    }
    return true;
  }

  @Override
  public void setScope(Environment2 enclosing, ConstraintMap wildcards) {
    ClassType result = this.chain.substitute(enclosing, wildcards, this.owner);
    // Identity check: the field is reassigned only when substitution produced a new object, and
    // the cast expects that object to be an Expression.
    if (result != this.chain) {
      this.chain = (Expression) result;
    }
  }

  @Override
  public void setLocation(AccessVisitor visitor, ConstraintMap wildcards) {
    this.chain = visitor.transformExpression(this.chain, wildcards, this.owner, AccessMode.DEFAULT);
  }

  @Override
  public void collectInto(RefCollector collector) {
    this.chain.setEnclosing(collector);
  }


  public void resetChain() {
    this.chain = this.chain.simplify();
  }

  @Override
  public ClassNode getContext() {
    return itemAt(1);
  }

  // XOR-decodes the slice [start, end) of the character table with the given key.
  private static String decode(int start, int end, int key) {
    char[] chars = new char[end - start];
    for (int index = 0; index < end - start; index++) {
      chars[index] = (char) (encodedChars7[start + index] ^ key);
    }
    return new String(chars);
  }

  @Override
  public Coverage getCoverage() {
    return Coverage.merge(this, this.chain);
  }

  @Override
  public Node getAnnotations() {
    Coverage coverage = this.context;
    // Ordinal 0 and any ordinal above 6 fall to the default branch and throw; for example, ordinal
    // 2 yields a ChoiceNode and ordinal 6 a FieldStep over the source builder.
    switch (this.mode.ordinal()) {
      case 1:
      case 2:
      case 3:
        return new ChoiceNode(coverage, this.chain, this.startBinding, this.endBinding);
      case 4:
        return new FieldStep(coverage, this.chain, new FlowNode(new KindNode(coverage, this.getContext().getMembers().getAllImports())));
      case 5:
        // Mode 5 needs the context item to be a ConstantNode, whose value becomes the referenced
        // binding; any other context throws.
        ClassNode context = this.getContext();
        if (context instanceof ConstantNode) {
          PrioritizedItem value = ((ConstantNode) context).value;
          FlowNode result = new FlowNode(new ReferenceNode(coverage, value));
          return new FieldStep(coverage, this.chain, result);
        }
        throw new IllegalStateException(decode(40, 77, 1565));
      case 6:
        return new FieldStep(coverage, this.chain, new FlowNode(new SingleRefNode(coverage, this.getSourceBuilder())));
      default:
        throw new UnsupportedOperationException(a_2.a(decode(5, 40, 5739)).append(this.mode).toString());
    }
  }
}
