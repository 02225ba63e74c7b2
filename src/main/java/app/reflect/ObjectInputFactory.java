/*
 * Creates instances of a given class by one of three mechanisms, chosen by kind at construction.
 * Kinds 0 and 1 look up a private static method of ObjectInputStream under a decoded name, make it
 * accessible, and keep it together with the arguments create will pass. Kind 2 keeps the shared
 * Unsafe object instead. All lookups happen once in the constructor, so create only dispatches on
 * kind, and reflective failures in either step are rethrown as ClassFormatException.
 */
package app.reflect;

import java.io.ObjectInputStream;
import java.lang.reflect.Method;

import app.error.ClassFormatException;
import app.instance.Instantiator;
import app.text4.UnsafeAccess;
import sun.misc.Unsafe;

public class ObjectInputFactory<T> implements Instantiator<T> {
	@Override
	public Object create () {
		switch (this.kind) {
		case ObjectInputFactory.ReflectionFactory:
			try {
				// The method receives the class and Object.class, and its result is cast to the
				// class, so a wrong type throws inside the try and gets wrapped too.
				return ((Class) this.argument).cast(((Method) this.factoryMethod).invoke(null, (Class) this.argument, Object.class));
			} catch (final Exception e) {
				throw new ClassFormatException(e);
			}
		case ObjectInputFactory.PlainFactory:
			try {
				// The stored array, holding the class and then false, is spread as the method's
				// two arguments.
				return ((Method) this.factoryMethod).invoke(null, (Object[]) this.argument);
			} catch (final Exception e) {
				throw new ClassFormatException(e);
			}
		default:
			return allocateUnsafe();
		}

	}

	public ObjectInputFactory (final Class type, final int kind) throws NoSuchMethodException {
		super();
		this.kind = kind;
		final String factoryMethodName = decodeString(0, 11, 5536);
		switch (kind) {
		case PlainFactory:
			// The boolean slot is filled with false here and slot 0 gets the class next, which
			// matches the (Class, boolean) lookup below.
			this.argument = new Object[] { null, false };
			((Object[]) this.argument)[0] = type;
			try {
				this.factoryMethod = ObjectInputStream.class.getDeclaredMethod(factoryMethodName, Class.class, boolean.class);
				((Method) this.factoryMethod).setAccessible(true);
			} catch (final RuntimeException | NoSuchMethodException e) {
				throw new ClassFormatException(e);
			}
			break;

		case UnsafePlain:
			// Here factoryMethod holds the Unsafe object rather than a Method, and allocateUnsafe
			// casts it back.
			this.factoryMethod = UnsafeAccess.UNSAFE;
			this.argument = type;
			break;

		case ReflectionFactory:
		// Any kind other than 1 and 2 also takes this (Class, Class) lookup.
		default:
			this.argument = type;
			try {
				this.factoryMethod = ObjectInputStream.class.getDeclaredMethod(factoryMethodName, Class.class, Class.class);
				((Method) this.factoryMethod).setAccessible(true);
			} catch (final RuntimeException | NoSuchMethodException e) {
				throw new ClassFormatException(e);
			}
			break;

		}
	}

	@SuppressWarnings ("unchecked")
	private T allocateUnsafe () {
		try {
			// allocateInstance creates an object of the class without running any constructor; its
			// InstantiationException is wrapped.
			return (T) ((Class) this.argument).cast(((Unsafe) this.factoryMethod).allocateInstance((Class) this.argument));
		} catch (final InstantiationException e) {
			throw new ClassFormatException(e);
		}
	}

	private static String decodeString (final int start, final int end, final int key) {
		final char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++)
			result[i] = (char) (encodedNames[start + i] ^ key);
		return new String(result);
	}

	private static short[] encodedNames = { 5582, 5573, 5591, 5609, 5582, 5587, 5588, 5569, 5582, 5571, 5573 };
	public static final int PlainFactory = 1;
	public static final int UnsafePlain = 2;
	public static final int ReflectionFactory = 0;
	/**
	 * kind picks the branch in create, and because argument and factoryMethod hold different types
	 * per kind, they are typed Object and cast where used.
	 */
	public final int kind;
	public final Object argument;
	public final Object factoryMethod;
}
