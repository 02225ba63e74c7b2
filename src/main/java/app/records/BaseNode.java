package app.records;

import app.config.ResultListener;
import app.output.Transform;

/**
 * One attribute of a class, field or method as read from the class file: its name, its length
 * in bytes (the header included), how it is written, and the types it uses (none unless the
 * attribute holds some).
 */
public abstract class BaseNode implements Transform, ResultListener {

	/** The attribute's name as the class file spells it. */
	public abstract String getName();

	/** Bytes taken by the attribute, its six header bytes included. */
	public abstract long getLength();

	@Override
	public void onResult(androidx.activity.result.d_2 collector) {
	}
}
