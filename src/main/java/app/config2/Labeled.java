package app.config2;

/**
 * A named label
 */
public interface Labeled {
	/** Name of the label */
	String getLabel();

	/** Default value */
	public static final int defaultValue = 0;
}
