package flags;

import app.ast2.TreeStep;
import app.graph3.Node;
import app.graph3.NodeStack;
import app.net2.Callback;
import app.typemodel.Type;

/**
 * Looks for one kind of switch in the structured tree (children first) and notes whether it met
 * one: kind 3 a switch on a string, kind 4 a switch on an enum (a reference that is not a string),
 * any other kind a switch still reading a compiler's synthetic lookup table.
 */
public class FlagVisitor implements Callback {
	public final int kind;
	public boolean matched;

	public FlagVisitor(int kind) {
		this.kind = kind;
	}

	@Override
	public Node visit(Node node, NodeStack stack) {
		node.restoreContext(this, stack);
		if (node instanceof TreeStep && ((TreeStep) node).selector != null)
			matched |= matches((TreeStep) node);
		return node;
	}

	private boolean matches(TreeStep step) {
		Type type = step.selector.getDeclaredKind().getType();
		boolean string = "java.lang.String".equals(type.getQualifiedName());
		switch (kind) {
			case 3:
				return string;
			case 4:
				return type.isReference() && !string;
			default:
				return step.selector.toString().contains("$SwitchMap$");
		}
	}
}
