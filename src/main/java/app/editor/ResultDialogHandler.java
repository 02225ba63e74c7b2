/*
 * Callback for a LoadResult, which first dismisses the progress dialog. On a SuccessResult it adds
 * an OpenFileEvent to the store of a TaggedNode built from the fragment. That event pairs the key
 * with the result's message. On an ErrorResult it shows a RoundedAlertDialog titled with a fixed
 * prefix joined to the error's title, with the error's message as its body.
 */
package app.editor;

import android.app.ProgressDialog;

import app.items.OpenFileEvent;
import app.text3.Function1;
import app.lambda.Lambda;
import app.loader2.ErrorResult;
import app.loader2.LoadResult;
import app.loader2.SuccessResult;
import app.location.TaggedNode;
import app.model5.Pair;
import app.rewrite.NodeRewriter;
import app.util3.Marker;
import ui.dialog.RoundedAlertDialog;

public final class ResultDialogHandler
        extends Lambda
        implements Function1 {

    private static short[] encoded = {4280, 4261, 5436, 5431, 5408, 5431, 5393, 5433, 5410, 5433, 5394, 5427, 5424, 3212,
            3259, 3259, 3238, 3259, 3315, 3305};

    public final ProgressDialog dialog;
    public final EditorFragment3 fragment;
    /**
     * First half of the Pair sent on success.
     */
    public final String key;

    public ResultDialogHandler(ProgressDialog progressDialog, EditorFragment3 fragment, String key) {
        super(1);
        this.dialog = progressDialog;
        this.fragment = fragment;
        this.key = key;
    }

    @Override
    public Object invoke(Object arg) {
        // arg must be a LoadResult; the cast throws otherwise.
        LoadResult result = (LoadResult) arg;
        NodeRewriter.checkNotNullMessage(result, ResultDialogHandler.decode(0, 2, 4305));
        this.dialog.dismiss();
        if ((result instanceof SuccessResult)) {
            TaggedNode node = new TaggedNode(this.fragment.Y());
            Pair pair = new Pair(this.key, ((SuccessResult) result).message);
            NodeRewriter.checkNotNullMessage(pair, ResultDialogHandler.decode(2, 13, 5462));
            node.getStore().addOrReplace(new OpenFileEvent(pair));
        } else if ((result instanceof ErrorResult)) {
            androidx.appcompat.app.b_2.a_2 builder = new RoundedAlertDialog(this.fragment.Z());
            builder.a.d = NodeRewriter.concat(ResultDialogHandler.decode(13, 20, 3273), ((ErrorResult) result).title);
            builder.a.f = ((ErrorResult) result).message;
            builder.b();
        }
        return Marker.INSTANCE;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode(int start, int end, int key) {

        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }
}
