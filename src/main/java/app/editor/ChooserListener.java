/*
 * Handles taps on list dialogs, and the mode given at construction picks one of two behaviours.
 * Mode 0 treats the list as Labeled items. It reads the editor text and the owning file's type,
 * shows a progress dialog that cannot be cancelled, and starts a FileLoadTask on a background
 * thread. Every other mode treats the list as Node items and passes the tapped node's index to the
 * editor's J method. In both cases `which` is used as a direct index into items, so the list order
 * must match the dialog rows.
 */
package app.editor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import app.checklist.ParserPatterns;
import app.config2.Labeled;
import app.loader2.FileLoadTask;
import app.model5.Node;
import app.rewrite.NodeRewriter;
import java.util.List;
import java.util.concurrent.Executors;

public final class ChooserListener implements DialogInterface.OnClickListener {
    private static short[] ENCODED = {-27613, -27585, -27586, -27612, -27533, -27545, -26201, -26137, -26138, -26144, -26132,
            -26130, -26125, -26134, -26129, -26138, -26127, -26128, -30268, -30264, -30269, -30270, -30238, -30269,
            -30258, -30253, -30264, -30251, -30327, -30253, -30270, -30241, -30253, -30327, -30253, -30264, -30220,
            -30253, -30251, -30258, -30263, -30272, -30321, -30322, -31543, -31546, -31541, -31527, -31527, -31506,
            -31537, -31540, -31612, -31522, -31533, -31526, -31537, -31699, -31730, -31744, -31739, -31736, -31729,
            -31738, -17741, -17742, -17740, -17736, -17734, -17753, -17730, -17733, -17742, -17755, -29708, -29762,
            -29775, -29786, -29799, -29788, -29771, -29763, -29789};

    public final EditorFragment3 owner;
    /**
     * Only 0 is handled specially; every other value falls to the node branch, and
     * ChooserDialogTask passes 1.
     */
    public final int mode;
    /**
     * Raw list whose element type depends on mode: Labeled for mode 0, Node otherwise; a mismatch
     * fails with ClassCastException at the cast.
     */
    public final List items;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0 -> {
                EditorFragment3 f = this.owner;
                List items = this.items;

                NodeRewriter.checkNotNullMessage(f, decode(0, 6, -27561));
                NodeRewriter.checkNotNullMessage(items, decode(6, 18, -26237));

                String str = f.getEditor().getText().toString();
                NodeRewriter.checkNotNullParam(str, decode(18, 44, -30297));

                String filename = f.file.getType();
                NodeRewriter.checkNotNullParam(filename, decode(44, 57, -31574));

                // The unquoted type string goes both to the load task and to the result handler,
                // so both work with the same key.
                String key = ParserPatterns.unquote(filename);

                // A `which` outside the list bounds throws IndexOutOfBoundsException from List.get
                // before any dialog is shown.
                Labeled item = (Labeled) items.get(which);
                ProgressDialog dialog2 = ProgressDialog.show(f.Z(), decode(57, 64, -31647), "");
                // With cancelling turned off, the user cannot dismiss the progress dialog while
                // the background load runs.
                dialog2.setCancelable(false);
                // Both wrappers hold the same progress dialog, so messages and the final result
                // refer to one on-screen dialog.
                ProgressMessageBinder messageBinder = new ProgressMessageBinder(dialog2);
                ResultDialogHandler resultHandler = new ResultDialogHandler(dialog2, f, key);
                NodeRewriter.checkNotNullMessage(item, decode(64, 74, -17705));

                // The task runs off the main thread; the Handler is bound to the main looper so
                // that work posted through it runs on the UI thread.
                var executor = Executors.newSingleThreadExecutor();
                var handler = new Handler(Looper.getMainLooper());

                executor.execute(new FileLoadTask(str, key, item, handler, messageBinder, resultHandler));
            }
            default -> {
                EditorFragment owner = this.owner;
                List items = this.items;

                NodeRewriter.checkNotNullMessage(owner, decode(0, 6, -27561));
                NodeRewriter.checkNotNullMessage(items, decode(74, 83, -29744));
                // Only the node's index is used; the title shown in the row plays no part in the
                // result.
                owner.getEditor().J(((Node) items.get(which)).index);
            }
        }
    }

    /**
     * Stores the three values as given; nothing is checked until a click arrives.
     */
    public ChooserListener(EditorFragment3 fragment, List items, int mode) {
        this.mode = mode;
        this.owner = fragment;
        this.items = items;
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        // XORs each element from start to end - 1 with key and returns them as a string of end -
        // start chars.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
