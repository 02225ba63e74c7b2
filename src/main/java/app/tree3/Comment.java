/*
 * Leaf node holding comment text; EMPTY is one shared instance built in the static block, and its
 * content is null.
 */
package app.tree3;

public class Comment implements Node {
	public Comment(String content) {
		this.content = content;
	}
	public static final Comment EMPTY;
	public String content;

	@Override
	public void accept(Visitor visitor) {
		visitor.visitComment(this);
	}

	@Override
	public boolean isLeaf() {
		return true;
	}

	public Comment() {
		this.content = null;
	}
	static {
		EMPTY = new Comment();
	}
}
