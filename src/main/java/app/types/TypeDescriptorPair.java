/*
 * Pairs a method type with a NameRef, and only the NameRef is null-checked. toString concatenates
 * the NameRef, a one-char decoded string, the method type's descriptor text, a second one-char
 * decoded string and the method type's descriptor.
 */
package app.types;

import app.util8.CoreUtils;

public final class TypeDescriptorPair
{
    public final MethodType first;
    public final NameRef second;

    public TypeDescriptorPair(MethodType methodType, NameRef nameRef)
    {
        this.first = methodType;
        CoreUtils.checkNotNull(nameRef, decodeText(0, 10, 1926));
        this.second = nameRef;
    }

    /**
     * Each char is the encodedText entry at the same offset XORed with key, over the range [start,
     * end).
     */
    private static String decodeText(int start, int end, int key)
    {
        char[] buf = new char[end - start];
        for (int idx = 0; idx < buf.length; idx++)
        {
            buf[idx] = (char)(encodedText[start + idx] ^ key);
        }
        return new String(buf);
    }

    @Override
    public final String toString()
    {
        String entry = decodeText(10, 11, 23500);
        String type = first.getDescriptorText();
        String sep = decodeText(11, 12, 22863);
        String sig = first.getDescriptor();
        return second + entry + type + sep + sig;
    }

    private static short[] encodedText = {
        2030, 2023, 2024, 2018, 2026, 2019, 2002, 2047, 2038, 2019, 23532, 22901
    };
}
