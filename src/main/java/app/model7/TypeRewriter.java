/*
 * Walks a Target tree by kind index, writes each child's rewritten result back, and returns the
 * same node.
 */
package app.model7;

import codec2.Checks;

import tree.Target;

import types.Cell;

public class TypeRewriter {
	public Target rewriteType(Target target) {
		// Kinds 1, 2 and 3 recurse into one child, a left and right pair, or a child array changed
		// in place; any other kind returns target untouched.
		switch(Checks.kindIndex(target.kind)) {
			case 1:
				target.setChild(rewriteType(target.getChild()));
				break;
			case 2:
				target.setLeft(rewriteType(target.getLeft()));
				target.setRight(rewriteType(target.getRight()));
				break;
			case 3:
				Target parent[] = target.getChildren();
				for(int i = 0; i < parent.length; i++) {
					parent[i] = rewriteType(parent[i]);
				}
				break;
		}
		return target;
	}



	public Cell rewriteBound(Cell b) {
		switch(Checks.kindIndex(b.kind)) {
			case 1:
				b.setChild(rewriteType(b.getChild()));
				break;
			case 2:
				b.setLeft(rewriteType(b.getLeft()));
				b.setRight(rewriteType(b.getRight()));
				break;
			case 3:
				throw new NullPointerException();
		}
		return b;
	}
}
