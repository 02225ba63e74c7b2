/*
 * Node holding a string and flagged by isText; EMPTY is a shared instance whose content is null.
 */
package app.tree3;

public class Text implements Node {
	public Text(String content) {
		this.content = content;
	}

	public Text() {
		this.content = null;
	}

	public static final Text EMPTY = new Text();
	public String content;

	@Override
	public boolean isText() {
		return true;
	}

	@Override
	public void accept(Visitor visitor) {
		visitor.visitText(this);
	}
}
