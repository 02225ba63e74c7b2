package app.types;

/**
 * Something with a size, an outer type and a sealed flag.
 */
public interface Sized {
	public long getSize();
	
	public TypeNode getOuter();
	
	public boolean isSealed();
}
