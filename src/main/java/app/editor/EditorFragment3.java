/*
 * Screen that edits one class definition. The constructor keeps the given Link and its kind, a
 * dexlib2 ClassDef. S configures the code editor and then loads that ClassDef on a background
 * LoadTask. The resulting ParsedDocument goes to FileLoadHandler, which fills the editor and looks
 * up the node titled with the link's label. onReset runs the opposite path: it sends the editor's
 * current text to another LoadTask, and that task's result goes to SaveResultHandler.
 * configureActionMenu adds a SettingsTask item and a MenuSetup item to the action chain. Both
 * background paths show a non-cancellable progress dialog, which the matching result handler
 * dismisses.
 */
package app.editor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.completion.LanguageSupport;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.editor2.EditorPopup;
import app.text3.Function1;
import app.lambda.Lambda;
import app.loader2.LoadTask;
import app.model5.Link;
import app.rewrite.NodeRewriter;
import app.theme.ThemeColors;
import app.util3.Marker;
import app.util8.ActionChainBuilder;
import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EditorFragment3
        extends EditorFragment {

    /**
     * Always 0, set in the static block; EditorOptionsDialog reads it.
     */
    public static final int baseFlags;
    /**
     * Each decode3 caller reads its own [start, end) slice of this table with its own key.
     */
    private static short[] encoded;
    /**
     * Taken from link.kind at construction; S hands this ClassDef to the load task.
     */
    public final ClassDef file;
    /**
     * Kept for its label, which S passes to FileLoadHandler as the node title to search for.
     */
    public final Link state;

    static {
        baseFlags = 0;
        encoded = new short[]{4308, 4298, 4294, 4299, 4302, 4320, 4296, 4307, 4296, 4323, 4290, 4289, 1260, 1267, 1279, 1261,
                5088, 5059, 5069, 5064, 5061, 5058, 5067, 712, 751, 756, 756, 755, 756, 765, 698, 760, 763, 753, 745,
                759, 763, 758, 755, 692, 692, 692, 1310, 1297, 1308, 1294, 1294, 1337, 1304, 1307, 3663, 3692, 3682,
                3687, 3690, 3693, 3684, 4351, 4312, 4291, 4291, 4292, 4291, 4298, 4237, 4318, 4288, 4300, 4289, 4292,
                4227, 4227, 4227, 5436, 5424, 5435, 5434, 5402, 5435, 5430, 5419, 5424, 5421, 5489, 5419, 5434, 5415,
                5419, 5489, 5419, 5424, 5388, 5419, 5421, 5430, 5425, 5432, 5495, 5494, 1753, 1735, 1739, 1734, 1731,
                1769, 1733, 1742, 1743, 2921, 2923, 2918, 2918, 2920, 2923, 2921, 2913};
    }

    public EditorFragment3(Link link) {
        super();
        // The null check runs before link.kind is read.
        NodeRewriter.checkNotNullMessage(link, EditorFragment3.decode3(0, 12, 4263));
        this.state = link;
        this.file = link.kind;
    }

    // XOR-decodes the slice [start, end) of the encoded table
    private static String decode3(int start, int end, int key) {

        // Output length is end minus start, and character i is encoded[start+i] XOR key. For
        // example, start 12 and end 16 yield four characters from entries 12 to 15. An end below
        // start makes the array size negative and throws. An end past the table throws an index
        // error.
        int length = end - start;
        char[] chars = new char[length];
        for (int index = 0; index < end - start; ++index) {
            chars[index] = (char) (encoded[start + index] ^ key);
        }
        return new String(chars);
    }

    @Override
    public void configureActionMenu(ActionChainBuilder builder) {
        // Callback for builder.section. It receives the section's ChainList and adds a
        // SettingsTask item and then a MenuSetup item, both bound to this fragment.
        final class ChainAction
                extends Lambda
                implements Function1 {

            /**
             * This class's own table for its own decode, separate from the fragment's table.
             */
            private static short[] encoded = {8150, 8070, 8090, 8091, 8065, 8150, 8065, 8087, 8081, 8070, 8091, 8093, 8092};

            @Override
            public Object invoke(Object arg) {
                ActionChainBuilder.ChainList list = (ActionChainBuilder.ChainList) arg;
                NodeRewriter.checkNotNullMessage(list, ChainAction.decode(0, 13, 8178));
                list.item(new SettingsTask(EditorFragment3.this));
                list.item(new MenuSetup(EditorFragment3.this));
                // Marker.INSTANCE is the fixed return value, since invoke must return an Object.
                return Marker.INSTANCE;
            }

            public ChainAction() {
                super(1);
            }

            private static String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; ++index) {
                    chars[index] = (char) (ChainAction.encoded[start + index] ^ key);
                }
                return new String(chars);
            }
        }

        builder.section(new ChainAction());
    }

    @Override
    public void onReset() {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until
        // SaveResultHandler dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(this.Z(), EditorFragment3.decode3(50, 57, 3587), EditorFragment3.decode3(57, 73, 4269), true, false);
        // The text is copied to an immutable String here, so edits made after this point do not
        // reach the save task.
        String text = this.getEditor().getText().toString();
        NodeRewriter.checkNotNullParam(text, EditorFragment3.decode3(73, 99, 5471));
        SaveResultHandler saveResultHandler = new SaveResultHandler(progressDialog, this);

        NodeRewriter.checkNotNullMessage(text, EditorFragment3.decode3(99, 108, 1706));
        NodeRewriter.checkNotNullMessage(saveResultHandler, EditorFragment3.decode3(108, 116, 2826));
        // A Handler on the main looper, so anything the task posts through it runs on the UI
        // thread, where the dialog and editor can be touched.
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService service = Executors.newSingleThreadExecutor();
        // This LoadTask is given the String text, unlike the ClassDef given in S. Its result
        // reaches SaveResultHandler, which casts it to TextParser.ParseResult.
        LoadTask saveTask = new LoadTask(text, handler, saveResultHandler);
        service.execute(saveTask);
    }

    @Override
    public void S(View view, Bundle savedState) {
        NodeRewriter.checkNotNullMessage(view, EditorFragment3.decode3(12, 16, 1178));
        super.S(view, savedState);
        // Color scheme, text action popup and language are installed on the editor before any
        // loaded text arrives.
        CodeEditor codeEditor = this.getEditor();
        ThemeColors colors = new ThemeColors();
        codeEditor.setColorScheme(colors);
        EditorPopup editorPopup = new EditorPopup(this.Y(), codeEditor);
        codeEditor.setTextActionPresenter(editorPopup);
        LanguageSupport language = new LanguageSupport();
        codeEditor.setEditorLanguage(language);
        // Read now and captured by FileLoadHandler. A null label makes that handler skip the node
        // search.
        String label = this.state.label;

        // Also non-cancellable; FileLoadHandler dismisses it when the ParsedDocument arrives.
        ProgressDialog progressDialog = ProgressDialog.show(this.Z(), EditorFragment3.decode3(16, 23, 5036), EditorFragment3.decode3(23, 42, 666), true, false);
        ClassDef file = this.file;
        FileLoadHandler fileLoadHandler = new FileLoadHandler(progressDialog, this, label);
        NodeRewriter.checkNotNullMessage(file, EditorFragment3.decode3(42, 50, 1405));
        ExecutorService service = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        // LoadTask given the ClassDef; its ParsedDocument result goes to fileLoadHandler.
        LoadTask loadTask = new LoadTask(file, handler, fileLoadHandler);
        service.execute(loadTask);
    }
}
