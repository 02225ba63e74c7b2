/*
 * Holds one shared property reference over Model, built once in the static initializer and exposed
 * as INSTANCE. The constructor passes the superclass Model.class, two strings decoded by the XOR
 * helper from separate slices of encoded (entries 0 to 3 and entries 4 to 30), and 0.
 */
package app.binding;

import app.text2.Model;

import u6.PropertyReference1Impl;

public final class ObjectPropertyDescriptor extends PropertyReference1Impl {
    private static short[] encoded = {
            9213, 9196, 9209, 9189, 5933, 5935, 5950, 5914, 5931, 5950, 5922, 5986, 5987, 5894,
            5920, 5931, 5948, 5931, 5989, 5926, 5931, 5924, 5933, 5989, 5913, 5950, 5944, 5923,
            5924, 5933, 6001
    };
    public static final ObjectPropertyDescriptor INSTANCE;

    static {
        INSTANCE = new ObjectPropertyDescriptor();
    }

    public ObjectPropertyDescriptor() {
        super(Model.class, ObjectPropertyDescriptor.string(0, 4, 9101), ObjectPropertyDescriptor.string(4, 31, 5962), 0);
    }

    // XOR-decodes encoded[i..i2) with the key i3.
    private static String string(int i, int i2, int i3) {
        // The result has exactly i2 - i chars, so i2 equal to i gives an empty string and i2 below
        // i fails when the array is allocated.
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
