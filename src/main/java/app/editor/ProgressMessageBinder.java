/*
 * Function reference that sets a ProgressDialog's message. The constructor's receiver is that
 * dialog, and each invoke passes its argument to setMessage.
 */
package app.editor;

import android.app.ProgressDialog;

import app.text3.Function1;
import app.lambda.FunctionReferenceImpl;
import app.util3.Marker;

public final class ProgressMessageBinder
        extends FunctionReferenceImpl
        implements Function1 {

    private static short[] encoded = {10206, 10184, 10201, 10208, 10184, 10206, 10206, 10188, 10186, 10184, 22, 0, 17, 40, 0,
            22, 22, 4, 2, 0, 77, 41, 15, 4, 19, 4, 74, 9, 4, 11, 2, 74, 38, 13, 4, 23, 54, 0, 20, 16, 0, 11, 6, 0, 94,
            76, 51};

    public ProgressMessageBinder(Object receiver) {
        // Arity 1 with ProgressDialog as the owner class. The two decoded strings and the final 0
        // go to FunctionReferenceImpl unchanged.
        super(1, receiver, ProgressDialog.class, ProgressMessageBinder.decode(0, 10, 10157), ProgressMessageBinder.decode(10, 47, 101), 0);
    }

    /**
     * The receiver must be a ProgressDialog and arg a CharSequence, or the casts throw.
     */
    @Override
    public Object invoke(Object arg) {
        ((ProgressDialog) this.receiver).setMessage(((CharSequence) arg));
        return Marker.INSTANCE;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode(int start, int end, int key) {

        // Length is end minus start. For example, start 10 and end 47 give 37 characters, each
        // encoded[start+i] XOR key.
        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
