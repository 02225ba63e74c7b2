/*
 * A single shared instance of a fixed annotation type. Its name, descriptor, source name and
 * qualified name are each rebuilt by XORing a six-entry slice of $ with its own mask, and accept
 * passes the instance to the visitor's Y method.
 */
package app.types;

public final class ObjectTypeInfo extends Annotation {
	private static short[] $ = {8199, 8199, 8214, 8237, 8244, 8244, 9391, 9391, 9406, 9349, 9372, 9372, 9140, 9140, 9125, 9118, 9095, 9095, 9427, 9427, 9410, 9465, 9440, 9440};
	public ObjectTypeInfo() {
		name=decodeString(0, 6, 8280);
	}
	@Override
	public String getDescriptor() {
		return decodeString(6, 12, 9456);
	}
	@Override
	public String getSourceName() {
		return decodeString(12, 18, 9195);
	}
	@Override
	public String getQualifiedName() {
		return decodeString(18, 24, 9356);
	}
	@Override
	public final <R, P> R accept(androidx.activity.result.d_2 visitor, P param) {
		return (R) visitor.Y(this, param);
	}
	private static String decodeString(int start, int end, int mask) {
		char[] chars=new char[end - start];
		for (int i=0;i < end - start;++i) {
			chars[i] = (char) ($[start + i] ^ mask);
		}
		return new String(chars);
	}
	/**
	 * Must stay declared after $, because static fields initialize in textual order and the
	 * constructor reads $.
	 */
	public static final ObjectTypeInfo INSTANCE=new ObjectTypeInfo();
}
