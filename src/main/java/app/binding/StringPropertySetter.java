package app.binding;

import app.text2.Model;

import app.util3.Marker;

import app.rewrite.NodeRewriter;

import app.text3.Function2;

import app.lambda.Lambda;

public final class StringPropertySetter extends Lambda implements Function2 {
    private static short[] encoded = {9671, 9686, 9667, 9695, 5792, 5871, 5881, 5864, 5809, 5795, 5794};
    public static final StringPropertySetter INSTANCE;

    /**
     * obj must be a Model and obj2 a String; otherwise the casts throw. str goes through NodeRewriter.checkNotNullMessage
     * twice, with two different decoded labels, before model.text is written. The method returns
     * Marker.INSTANCE whatever value was stored.
     */
    @Override
    public Object c(Object obj, Object obj2) {
        Model model = (Model) obj;
        String str = (String) obj2;
        NodeRewriter.checkNotNullMessage(str, StringPropertySetter.string2(0, 4, 9655));
        NodeRewriter.checkNotNullMessage(str, StringPropertySetter.string2(4, 11, 5788));
        model.text = str;
        return Marker.INSTANCE;
    }

    static {
        StringPropertySetter stringPropertySetter = new StringPropertySetter();
        INSTANCE = stringPropertySetter;
    }

    public StringPropertySetter() {
        super(2);
    }

    // XOR-decodes encoded[i..i2) with the key i3.
    private static String string2(int i, int i2, int i3) {
        char[] cArr = new char[i2 - i];
        for (int i4 = 0; i4 < i2 - i; i4++) {
            cArr[i4] = (char) (encoded[i + i4] ^ i3);
        }
        return new String(cArr);
    }
}
