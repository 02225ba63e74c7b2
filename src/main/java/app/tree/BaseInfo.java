/*
 * Abstract base that stores the context, numeric code, name, path and info value shared by named
 * group nodes, and exposes the name and info through getters.
 */
package app.tree;

import syntax.tree.TypeNode;

public abstract class BaseInfo implements Nameable, Group {
	public TypeNode context;
	public int code;
	public String name;
	public String path;
	public ValueNode info;
	
	public BaseInfo(TypeNode context, int code, String name, String path, ValueNode info) {
		this.context = context;
		this.code = code;
		this.name = name;
		this.path = path;
		this.info = info;
	}
	
	public String getName() {
		return name;
	}
	
	public ValueNode getInfo() {
		return info;
	}
	
}
