/*
 * Sets up shared reflective access that subclasses use to allocate objects of a given class. The
 * first constructor call looks up, on ObjectInputStream, a declared method whose name is decoded
 * from the private table and which takes two Class parameters. It then makes that method
 * accessible and creates one shared stream to call it on. The static fields are shared by every
 * instance. Any failure along the way is rethrown as ClassFormatException.
 */
package app.reflect2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import app.instance.Instantiator;

import app.error.ClassFormatException;

public abstract class BaseInstantiator<T> implements Instantiator<T> {

    public static Method allocateMethod = null;
    public static ObjectInputStream allocator = null;

    private static short[] encodedChars = {8214, 8221, 8207, 8247, 8218, 8210, 8221, 8219, 8204};
    public final Class<T> type;

    /**
     * Subclassing reaches ObjectInputStream's protected no-argument constructor, which needs no
     * underlying input stream.
     */
    public static class AllocatingStream extends ObjectInputStream {

        public AllocatingStream() throws IOException {
        }
    }

    private static String decodeChars(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < (end - start); i++) {
            chars[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(chars);
    }

    public BaseInstantiator(Class<T> clazz) {
        this.type = clazz;
        // Only allocateMethod is checked, so setup runs again only while it is still null.
        if (allocateMethod == null) {
            try {
                allocateMethod = ObjectInputStream.class.getDeclaredMethod(decodeChars(0, 9, 8312), new Class<?>[]{Class.class, Class.class});
                allocateMethod.setAccessible(true);
                allocator = new AllocatingStream();
            } catch (RuntimeException | NoSuchMethodException | IOException e) {
                throw new ClassFormatException(e);
            }
        }
    }
}
