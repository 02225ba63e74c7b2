package app.editor;

import androidx.fragment.app.n_2;
import androidx.lifecycle.a0_2;

import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Action;

/**
 * Supplies the view model delegate with Y().h() of the wrapped fragment. It reads that on every
 * invoke and rejects a null result.
 */
public final class ViewModelStoreProvider extends Lambda implements Action {

    public final n_2 fragment;

    @Override
    public Object invoke() {
        a0_2 store = fragment.Y().h();
        NodeRewriter.checkNotNullParam(store, decode(0, 32, 4728));
        return store;
    }

    public ViewModelStoreProvider(n_2 fragment) {
        super(0);

        this.fragment = fragment;
    }

    private static short[] encodedStrings = {4618, 4637, 4617, 4621, 4625, 4618, 4637, 4665, 4635, 4620, 4625, 4622,
            4625, 4620, 4609, 4688, 4689, 4694, 4622, 4625, 4637, 4623, 4661, 4631, 4636, 4637, 4628, 4651, 4620, 4631,
            4618, 4637};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
