/*
 * length gives each entry's size in bytes, counting its tag byte. Tag lists the seventeen entry
 * kinds in tag-number order.
 */
package app.serial;

/**
 * One entry of a class file's constant pool, as read by Table.
 */
public interface Operand {
	/** Bytes the entry takes in the pool, its tag byte included. */
	long length();

	/** The constant-pool tags, by the order of their tag numbers. */
	enum Tag {
		UTF8,
		INTEGER,
		FLOAT,
		LONG,
		DOUBLE,
		CLASS,
		STRING,
		FIELD_REF,
		METHOD_REF,
		INTERFACE_METHOD_REF,
		NAME_AND_TYPE,
		METHOD_HANDLE,
		METHOD_TYPE,
		DYNAMIC,
		INVOKE_DYNAMIC,
		MODULE,
		PACKAGE
	}
}
