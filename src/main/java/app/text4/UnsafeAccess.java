/*
 * Exposes one sun.misc.Unsafe instance, obtained once in the static initializer by reflectively
 * reading a static field of Unsafe whose name is decoded from the table.
 */
package app.text4;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

import app.error.ClassFormatException;

public final  class UnsafeAccess
{
	private static short[] encoded = {4807, 4827, 4822, 4838, 4829, 4800, 4818, 4821, 4822};

	private static   String decodeChars(int start, int end, int key)
	{
		char[] chars = new char[end - start];
		int i;
		for (i = 0; i < end - start; ++i)
		{
			chars[i] = (char)(encoded[start + i] ^ key);
		}
		return new String(chars);
	}
	public static final Unsafe UNSAFE;
	static
	{
		// A missing field or refused access is rethrown as ClassFormatException, so class
		// initialization fails and UNSAFE is never observed unset.
		final Field declaredField;
		try
		{
			declaredField = Unsafe.class.getDeclaredField(decodeChars(0, 9, 4787));
		}
		catch (NoSuchFieldException e)
		{
			throw new ClassFormatException(e);
		}
		// Access checks must be lifted before reading, and get(null) works because the field is
		// read as a static.
		declaredField.setAccessible(true);
		try
		{
			UNSAFE = (Unsafe) declaredField.get(null);
		}
		catch (IllegalAccessException e)
		{
			throw new ClassFormatException(e);
		}
	}
}
