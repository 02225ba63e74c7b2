/*
 * Pairs a name and total size, passed to the NodeUpdater constructor, with an array of
 * annotations.AnnotationValue items kept as given.
 */
package app.protocol;

public final class ArrayPacket extends NodeUpdater {
	public final annotations.AnnotationValue[] items;

	public ArrayPacket(String name, int totalSize, annotations.AnnotationValue[] items) {
		super(name, totalSize);
		this.items = items;
	}
}
