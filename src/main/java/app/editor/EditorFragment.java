package app.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.y_2;
import androidx.fragment.app.w0_2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.u_2;

import app.events.ListenerAdapter;
import app.jar.TouchHandler;
import app.reflection.ClassReference;
import app.rewrite.NodeRewriter;
import app.lambda.Lambda;
import app.text3.Action;
import app.util3.TypeRef;
import app.util3.Marker;
import app.util8.ActionChainBuilder;
import app.viewmodel.TagListViewModel;
import app.binding.ViewFinder;

import io.github.rosemoe.sora.widget.CodeEditor;

import java.util.Objects;

/**
 * Hosts a CodeEditor and its options menu. Subclasses add their own menu sections through
 * configureActionMenu and handle the reset item through onReset.
 */
public class EditorFragment extends EditorBaseFragment {

    public static final int STABLE = 0;
    public final TypeRef viewModel$delegate;
    public CodeEditor editor;
    public y_2 binding;

    /**
     * The delegate only receives the class and the two provider objects. Each provider reads from
     * Y() of this fragment when it is invoked.
     */
    public EditorFragment() {
        ClassReference viewModelClass = ClassReference.of(TagListViewModel.class);
        ViewModelStoreProvider storeProducer = new ViewModelStoreProvider(this);
        DefaultFactoryProvider factoryProducer = new DefaultFactoryProvider(this);
        NodeRewriter.checkNotNullMessage(this, decode(0, 25, 9862));
        NodeRewriter.checkNotNullMessage(viewModelClass, decode(25, 39, 934));
        NodeRewriter.checkNotNullMessage(storeProducer, decode(39, 52, 69));
        this.viewModel$delegate = new u_2<>(viewModelClass, storeProducer, factoryProducer);
    }

    /**
     * Hook for subclasses. Sections added here come before the editor settings section, because
     * that section is appended after this call. The base class adds nothing.
     */
    public void configureActionMenu(ActionChainBuilder toolbarConfig) {}

    /**
     * Hook run by the reset menu item. The default does nothing.
     */
    public void onReset() {}

    /**
     * Valid only after the view has been inflated, since editor is assigned only there. Before
     * that it throws through fail.
     */
    public final CodeEditor getEditor() {
        CodeEditor editor = this.editor;
        if (editor != null) return editor;
        NodeRewriter.fail(decode(338, 348, 12258));
        // Never reached. It only ends this path, which has no return value.
        throw null;
    }

    @Override
    public View I(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NodeRewriter.checkNotNullMessage(inflater, decode(64, 72, 9599));
        // Passing false for attach means the container only supplies layout params. The caller
        // attaches the returned root.
        View inflatedView = inflater.inflate(2131427379, container, false);
        int editorId = 2131230830;
        CodeEditor codeEditor = (CodeEditor) ViewFinder.findChildViewById(inflatedView, editorId);
        // A layout without the editor child fails at once, with that id's resource name added to
        // the message.
        if (codeEditor == null) {
            String missingId = inflatedView.getResources().getResourceName(editorId);
            throw new NullPointerException(decode(116, 147, 9349).concat(missingId));
        }

        // The binding is stored before the editor is read from it, so both fields describe the
        // same inflated view.
        CodeEditor codeEditor2 = (CodeEditor) (binding = new y_2((LinearLayout) inflatedView, codeEditor)).i;
        NodeRewriter.checkNotNullParam(codeEditor2, decode(72, 90, 1276));
        NodeRewriter.checkNotNullMessage(codeEditor2, decode(90, 97, 364));

        // Setting editor here is what lets getEditor succeed from now on.
        editor = codeEditor2;

        // Read back from the field just assigned above, so the null branch cannot run on this
        // path.
        y_2 currentBinding = this.binding;
        if (currentBinding == null) {
            NodeRewriter.fail(decode(109, 116, 2792));
            throw null;
        }
        LinearLayout root = (LinearLayout) currentBinding.h;
        NodeRewriter.checkNotNullParam(root, decode(97, 109, 2615));
        return root;
    }

    @Override
    public void H(Menu menu, MenuInflater inflater) {
        NodeRewriter.checkNotNullMessage(menu, decode(52, 56, 4595));
        NodeRewriter.checkNotNullMessage(inflater, decode(56, 64, 9709));
        inflater.inflate(2131492864, menu);
    }

    /**
     * Returns true for every id, including unknown ones, so no other handler sees these items.
     */
    @Override
    public boolean N(MenuItem item) {
        NodeRewriter.checkNotNullMessage(item, decode(147, 151, 8131));

        switch (item.getItemId()) {
            case 2131230931:
                onReset();
                break;

            case 2131230930:
                getEditor().U();
                break;

            case 2131230932:
                getEditor().c0();
                break;

            case 2131230929: {
                // The popup is anchored to the view that has the same id as this menu item. A
                // missing view fails the null check.
                View anchorView = Y().findViewById(2131230929);
                NodeRewriter.checkNotNullParam(anchorView, decode(151, 195, 8038));

                ActionChainBuilder toolbarConfig = new ActionChainBuilder();
                // Order matters: subclass sections first, then the settings section, and the items
                // are built afresh on every click.
                configureActionMenu(toolbarConfig);
                toolbarConfig.section(new EditorSettingsBuilder(this));

                NodeRewriter.checkNotNullMessage(toolbarConfig, decode(195, 211, 5763));
                toolbarConfig.build().show(Z(), anchorView);
                break;
            }
        }
        return true;
    }

    /**
     * Configures the editor that was set up when the view was inflated. getEditor throws if that
     * has not happened.
     */
    @Override
    public void S(View view, Bundle savedInstanceState) {
        NodeRewriter.checkNotNullMessage(view, decode(211, 215, 1939));

        CodeEditor codeEditor = getEditor();
        codeEditor.setOverScrollEnabled(false);
        // text, visible password, multi-line, no suggestions
        codeEditor.setInputType(655505);
        // 2 is IMPORTANT_FOR_AUTOFILL_NO, so the autofill framework skips this view.
        codeEditor.setImportantForAutofill(2);
        codeEditor.setTextSize(16.0F);

        CodeEditor codeEditor2 = getEditor();
        // Only checks the outer instance and returns the marker. It has no other effect.
        final class DismissHandler extends Lambda implements Action {
            @Override
            public Object invoke() {
                Objects.requireNonNull(EditorFragment.this);
                return Marker.INSTANCE;
            }

            DismissHandler() {
                super(0);
            }
        }
        codeEditor2.setEventListener(new ListenerAdapter(new DismissHandler()));

        TypeRef vmLazy = viewModel$delegate;
        TagListViewModel vm = ((TagListViewModel) vmLazy.getValue());
        LiveData pageScrollOffset = vm.pageScrollOffset;
        // If U is null this throws IllegalStateException instead of registering the TouchHandler.
        w0_2 viewLifecycle = U;
        if (viewLifecycle != null) {
            pageScrollOffset.e(viewLifecycle, new TouchHandler(this));
        } else {
            throw new IllegalStateException(decode(215, 338, 3602));
        }
    }

    private static short[] encodedStrings = {9890, 9970, 9966, 9967, 9973, 9890, 9957, 9972, 9955, 9959, 9970, 9955,
            9936, 9967, 9955, 9969, 9931, 9961, 9954, 9955, 9962, 9930, 9959, 9980, 9983, 976, 975, 963, 977, 1003, 969,
            962, 963, 970, 997, 970, 967, 981, 981, 54, 49, 42, 55, 32, 21, 55, 42, 33, 48, 38, 32, 55, 4510, 4502,
            4509, 4486, 9604, 9603, 9611, 9601, 9612, 9625, 9608, 9631, 9494, 9489, 9497, 9491, 9502, 9483, 9498, 9485,
            1182, 1173, 1170, 1176, 1173, 1170, 1179, 1234, 1183, 1171, 1176, 1177, 1209, 1176, 1173, 1160, 1171, 1166,
            336, 287, 265, 280, 321, 339, 338, 2645, 2654, 2649, 2643, 2654, 2649, 2640, 2585, 2629, 2648, 2648, 2627,
            2698, 2689, 2694, 2700, 2689, 2694, 2703, 9416, 9452, 9462, 9462, 9452, 9451, 9442, 9381, 9463, 9440, 9460,
            9456, 9452, 9463, 9440, 9441, 9381, 9459, 9452, 9440, 9458, 9381, 9458, 9452, 9457, 9453, 9381, 9420, 9409,
            9407, 9381, 8106, 8119, 8102, 8110, 7956, 7939, 7959, 7955, 7951, 7956, 7939, 7975, 7941, 7954, 7951, 7952,
            7951, 7954, 7967, 8014, 8015, 8008, 7936, 7951, 7944, 7938, 7984, 7951, 7939, 7953, 7972, 7967, 7983, 7938,
            8014, 7988, 8008, 7951, 7938, 8008, 7951, 7954, 7993, 7947, 7945, 7956, 7939, 8015, 5875, 5868, 5875, 5878,
            5875, 5838, 5862, 5869, 5878, 5825, 5878, 5866, 5871, 5863, 5862, 5873, 2021, 2042, 2038, 2020, 3665, 3699,
            3708, 3637, 3686, 3634, 3699, 3697, 3697, 3703, 3681, 3681, 3634, 3686, 3706, 3703, 3634, 3668, 3680, 3699,
            3701, 3711, 3703, 3708, 3686, 3634, 3652, 3707, 3703, 3685, 3637, 3681, 3634, 3678, 3707, 3700, 3703, 3697,
            3691, 3697, 3710, 3703, 3677, 3685, 3708, 3703, 3680, 3634, 3685, 3706, 3703, 3708, 3634, 3701, 3703, 3686,
            3652, 3707, 3703, 3685, 3642, 3643, 3634, 3707, 3681, 3634, 3708, 3687, 3710, 3710, 3634, 3707, 3644, 3703,
            3644, 3646, 3634, 3696, 3703, 3700, 3709, 3680, 3703, 3634, 3709, 3708, 3665, 3680, 3703, 3699, 3686, 3703,
            3652, 3707, 3703, 3685, 3642, 3643, 3634, 3709, 3680, 3634, 3699, 3700, 3686, 3703, 3680, 3634, 3709, 3708,
            3670, 3703, 3681, 3686, 3680, 3709, 3691, 3652, 3707, 3703, 3685, 3642, 3643, 12161, 12173, 12166, 12167,
            12199, 12166, 12171, 12182, 12173, 12176};

    /**
     * XORs entries start inclusive to end exclusive with key. For example, decode(0, 25, k) yields
     * 25 chars. If end is less than start, it throws NegativeArraySizeException.
     */
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }
}
