/*
 * Control-transfer node whose target is a BaseInfo or a String, and whose kind picks the visitor
 * method in accept.
 */
package app.tree3;

import app.tree.BaseInfo;

public class Jump implements Node {
	public Jump(BaseInfo target) {
		this.kind = 2;
		this.target = target;
	}
	public Object target;
	public final int kind;

	public Jump(String target, int kind) {
		this.kind = kind;
		if (kind != 1) {
			this.target = target;
			return;
		}
		this.target = target;
	}

	@Override
	public void accept(Visitor visitor) {
		// Kind 0 goes to visitReturn and kind 1 to visitBreak; every other value, including the 2
		// set by the BaseInfo constructor, goes to visitJump.
		switch (this.kind) {
			case 0:
				visitor.visitReturn(this);
				return;
			case 1:
				visitor.visitBreak(this);
				return;
		} 
		visitor.visitJump(this);
	}
}
