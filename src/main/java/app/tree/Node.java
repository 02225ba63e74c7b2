/*
 * Tree node with a kind, label, index and owning context; size2 reports the kind, and visitors
 * reach the node through visitTerm.
 */
package app.tree;

public class Node implements SizedNode {
	public int kind;
	public String label;
	/**
	 * Neither constructor sets index, so it stays 0 until assigned directly.
	 */
	public int index;
	public Context2 owner;
	
	public Node(int kind, String label, Context2 owner) {
		this.kind = kind;
		this.label = label;
		this.owner = owner;
	}

	/**
	 * The label-only form leaves kind at 0 and owner null.
	 */
	public Node(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	@Override
	public int size2() {
		return kind;
	}
	
	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visitTerm(this);
	}
	
	@Override
	public String toString() {
		// The decoded pieces frame label, index and owner in that order; owner is appended through
		// its own toString, or as the text null when absent.
		return androidx.activity.result.a_2.a(decodeString(0, 29, 21055)).append(label).append(decodeString(29, 40, 16586)).append(index)
				.append(decodeString(40, 62, 18370)).append(owner).append(decodeString(62, 63, 17033)).toString();
	}

	//埋め込まれた値をキーでXORして文字列に戻す
	private static String decodeString(int from, int to, int key) {
		short[] encodedString = {21107, 21072, 21084, 21086, 21075, 21097, 21086, 21069, 21078, 21086, 21085, 21075, 21082, 21115, 21082, 21084, 21075, 21086, 21069, 21086, 21067, 21072, 21069, 21060, 21073, 21086, 21074, 21082, 20994, 16614, 16618, 16558, 16547, 16551, 16559, 16548, 16569, 16547, 16549, 16548, 18414, 18402, 18356, 18339, 18352, 18347, 18339, 18336, 18350, 18343, 18315, 18348, 18347, 18358, 18347, 18339, 18350, 18347, 18360, 18343, 18352, 18431, 17140};
		char[] res = new char[to-from];
		for(int i = 0; i < to-from; i++) {
			res[i] = (char) (encodedString[from+i] ^ key);
		}
		return new String(res);
	}
}
