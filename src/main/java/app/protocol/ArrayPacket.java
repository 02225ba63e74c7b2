package app.protocol;

public final class ArrayPacket extends NodeUpdater {
	public final app.values.AnnotationValue[] items;

	/**
	 * The items array is stored as given, not cloned, so later writes by the caller show through.
	 */
	public ArrayPacket(String name, int totalSize, app.values.AnnotationValue[] items) {
		super(name, totalSize);
		this.items = items;
	}
}
