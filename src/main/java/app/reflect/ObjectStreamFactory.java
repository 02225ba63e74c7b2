/*
 * Creates instances of a given class through two private static methods of ObjectStreamClass,
 * found under decoded names and made accessible. The constructor finds the factory method first,
 * taking (Class, long) for kind 1 or (Class, int) otherwise. It then calls the other method once
 * with Object.class and keeps the result as a Long or an Integer. Each create call passes the
 * class and that stored value to the factory method and casts the result, so the value is computed
 * only once per factory. Reflective failures are rethrown as ClassFormatException.
 */
package app.reflect;

import java.io.ObjectStreamClass;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.error.ClassFormatException;
import app.instance.Instantiator;

public class ObjectStreamFactory<T> implements Instantiator<T> {
	@Override
	public Object create () {
		switch (this.kind) {
		case ReflectionClass:
			try {
				// Kind 0 pairs the int-taking factory with the Integer stored at construction; a
				// wrong result type fails the cast inside the try and gets wrapped.
				return this.type.cast(this.factoryMethod.invoke(null, this.type, (Integer) this.argument));

			} catch (final Exception e2) {
				throw new ClassFormatException(e2);
			}

		// Every other kind uses the long-taking factory with the stored Long.
		default:
			try {
				return this.type.cast(this.factoryMethod.invoke(null, this.type, (Long) this.argument));

			} catch (final Exception e2) {
				throw new ClassFormatException(e2);
			}
		}
	}

	@SuppressWarnings ("unchecked")
	public ObjectStreamFactory (final Class type, final int kind)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		super();
		this.kind = kind;
		// Both names come from one table: positions 0 to 15 under one key give the argument
		// method, and positions 16 to 26 under another give the factory method.
		final String argumentMethodName = decodeString(0, 16, 3460), factoryMethodName = decodeString(16, 27, 5717);
		switch (kind) {
		case PlainFactory:
			this.type = type;
			try {
				this.factoryMethod = ObjectStreamClass.class.getDeclaredMethod(factoryMethodName, Class.class, long.class);
				this.factoryMethod.setAccessible(true);
			} catch (final RuntimeException | NoSuchMethodException e) {
				throw new ClassFormatException(e);
			}
			try {
				final Method argumentMethod = ObjectStreamClass.class.getDeclaredMethod(argumentMethodName,
						Class.class);
				argumentMethod.setAccessible(true);
				// The static call's result must box to Long here, or the cast throws
				// ClassCastException, which gets wrapped as ClassFormatException.
				this.argument = (Long) argumentMethod.invoke(null, Object.class);
			} catch (final RuntimeException | NoSuchMethodException | InvocationTargetException
					| IllegalAccessException e1) {
				throw new ClassFormatException(e1);
			}
			break;
		case ReflectionClass:
		// Kind 0 and any unlisted kind set up the int-taking factory with an Integer argument.
		default:
			this.type = type;
			try {
				this.factoryMethod = ObjectStreamClass.class.getDeclaredMethod(factoryMethodName, Class.class, int.class);
				this.factoryMethod.setAccessible(true);
			} catch (final RuntimeException | NoSuchMethodException e) {
				throw new ClassFormatException(e);
			}
			try {
				final Method argumentMethod = ObjectStreamClass.class.getDeclaredMethod(argumentMethodName,
						Class.class);
				argumentMethod.setAccessible(true);
				this.argument = (Integer) argumentMethod.invoke(null, Object.class);
			} catch (final RuntimeException | NoSuchMethodException | InvocationTargetException
					| IllegalAccessException e1) {
				throw new ClassFormatException(e1);
			}

			break;
		}
	}

	/**
	 * Rebuilds a method name by XOR-ing each short of encodedNames from start up to, but not
	 * including, end with key.
	 */
	private static String decodeString (final int start, final int end, final int key) {
		final char[] result = new char[end - start];
		for (int i = 0; i < end - start; i++)
			result[i] = (char) (encodedNames[start + i] ^ key);
		return new String(result);
	}

	private static short[] encodedNames = { 3555, 3553, 3568, 3527, 3563, 3562, 3575, 3568, 3574, 3569, 3559, 3568,
			3563, 3574, 3533, 3552, 5691, 5680, 5666, 5660, 5691, 5670, 5665, 5684, 5691, 5686, 5680 };
	public static final int PlainFactory = 1;
	public static final int ReflectionClass = 0;
	/**
	 * These fields are fixed in the constructor and reused unchanged by every create call.
	 */
	public final Class<T> type;
	public final int kind;
	public final Object argument;
	public final Method factoryMethod;
}
