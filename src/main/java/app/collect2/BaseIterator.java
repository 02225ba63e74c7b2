/*
 * Defines an abstract iterator over int indices: subclasses supply nextIndex, next returns that
 * int as a boxed Integer, and remove is rejected. The exception message is built at run time by
 * decode from the class's short table.
 */
package app.collect2;

public abstract class BaseIterator implements java.util.Iterator 
{
	public abstract int nextIndex();

	public Object next() 
	{
		// The int from nextIndex is autoboxed to an Integer, so callers of the raw Iterator
		// receive Integer objects.
		return nextIndex();
	}

	public void remove() 
	{
		throw new UnsupportedOperationException(decode(0, 51, -7030));
	}

	private static short[] BEEFU = new short[] {-6971, -6918, -6929, -6920, -6933, -6914, -6941, -6939, -6940, -6998, -6941, -6919, -6998, -6940, -6939, -6914, -6998, -6919, -6913, -6918, -6918, -6939, -6920, -6914, -6929, -6930, -6998, -6932, -6939, -6920, -6998, -6920, -6929, -6933, -6930, -7001, -6939, -6940, -6938, -6925, -6998, -6935, -6939, -6938, -6938, -6929, -6935, -6914, -6941, -6939, -6940};

    /**
     * Builds a string of end - start characters, each being the short at start + i XORed with key
     * and cast to char.
     */
    private static String decode(int start, int end, int key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < end - start; i++) {
            char c = (char)(BEEFU[start + i] ^ key);
            sb.append(c);
        }
        return sb.toString();
    }
}
