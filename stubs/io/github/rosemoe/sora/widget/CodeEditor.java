// Stand-in for io.github.rosemoe.sora.widget.CodeEditor, on the framework's EditText: holds and
// edits the text with undo (U) and redo (c0), selection by lines and columns, jump to a line (J),
// word wrap (field C), auto-completion (field J) from the language's completion provider,
// symbol pairs, highlighting from the language's analyzer in the colour scheme, a text action
// presenter told of selection changes, and an event listener.
package io.github.rosemoe.sora.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import analysis.AnalysisResult;
import analysis.AnalysisRunner;
import app.cursor.CursorPosition;
import app.cursor.CursorState;
import app.editor3.CompletionProvider;
import app.editor3.EditorEventListener;
import app.editor3.EditorLanguage;
import completion.CompletionItem;
import f5.EditorColorScheme;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on the framework's EditText, so text storage, layout, scrolling, selection handles and
 * input come from EditText; sora's CodeEditor is a View that keeps its own content model and draws
 * every line itself.
 */
public class CodeEditor extends EditText {

    /** One edit: at start, removed was replaced by inserted. */
    private static final class Edit {
        final int start;
        final CharSequence removed;
        final CharSequence inserted;

        Edit(int start, CharSequence removed, CharSequence inserted) {
            this.start = start;
            this.removed = removed;
            this.inserted = inserted;
        }
    }

    /** The colour spans the editor puts on its text. */
    private static final class HighlightSpan extends ForegroundColorSpan {
        HighlightSpan(int color) {
            super(color);
        }
    }

    public boolean C;
    public boolean J = true;
    private boolean ready;
    private boolean restoring;
    private boolean editable = true;
    private final List<Edit> undoStack = new ArrayList<>();
    private final List<Edit> redoStack = new ArrayList<>();
    private CharSequence pendingRemoved;
    private EditorLanguage language;
    private EditorColorScheme colorScheme = new EditorColorScheme();
    private EditorEventListener eventListener;
    private EditorTextActionPresenter textActionPresenter = new DefaultTextActions();
    private final AnalysisRunner analysisRunner = new AnalysisRunner();
    private AnalysisResult analysis;
    private ListPopupWindow completionWindow;
    private final Runnable analyzeLater = this::analyze;

    /** The built-in text actions: the editor's action mode while text is selected. */
    private final class DefaultTextActions implements EditorTextActionPresenter {
        private ActionMode mode;

        @Override
        public void update() {
            boolean selected = getSelectionStart() != getSelectionEnd();
            if (selected && mode == null && isAttachedToWindow()) {
                mode = startActionMode(new a_2(CodeEditor.this) {
                    @Override
                    public void onDestroyActionMode(ActionMode actionMode) {
                        mode = null;
                    }
                });
            } else if (!selected && mode != null) {
                mode.finish();
            }
        }
    }

    public CodeEditor(Context context) {
        this(context, null);
    }

    public CodeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.MONOSPACE);
        setGravity(Gravity.TOP | Gravity.START);
        setHorizontallyScrolling(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pendingRemoved = s.subSequence(start, start + count).toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (restoring || !ready) return;
                CharSequence inserted = s.subSequence(start, start + count).toString();
                undoStack.add(new Edit(start, pendingRemoved, inserted));
                redoStack.clear();
                if (before == 0 && count == 1) post(() -> typed(start, inserted.charAt(0)));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (ready) scheduleAnalysis();
            }
        });
        // The text actions are the presenter's (as in the editor widget), not EditText's own.
        ActionMode.Callback none = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, android.view.MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {}
        };
        setCustomSelectionActionModeCallback(none);
        setCustomInsertionActionModeCallback(none);
        ready = true;
        applyColors();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!ready) {
            super.setText(text, type);
            return;
        }
        restoring = true;
        try {
            super.setText(text, type);
        } finally {
            restoring = false;
        }
        undoStack.clear();
        redoStack.clear();
        if (eventListener != null) eventListener.onNewText(this, getText());
        analyze();
    }

    /** Undo: puts back the text of the last edit. */
    public void U() {
        if (undoStack.isEmpty()) return;
        Edit edit = undoStack.remove(undoStack.size() - 1);
        replace(edit.start, edit.inserted.length(), edit.removed);
        redoStack.add(edit);
    }

    /** Redo: makes the last undone edit again. */
    public void c0() {
        if (redoStack.isEmpty()) return;
        Edit edit = redoStack.remove(redoStack.size() - 1);
        replace(edit.start, edit.removed.length(), edit.inserted);
        undoStack.add(edit);
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    private void replace(int start, int length, CharSequence with) {
        restoring = true;
        try {
            getText().replace(start, start + length, with);
        } finally {
            restoring = false;
        }
        setSelection(Math.min(start + with.length(), getText().length()));
    }

    /** Jumps to the start of a line (from 0) and scrolls it into view. */
    public void J(int line) {
        int offset = offsetOf(line, 0);
        setSelection(offset);
        bringPointIntoView(offset);
    }

    public void setSelectionRegion(int lineLeft, int columnLeft, int lineRight, int columnRight) {
        int start = offsetOf(lineLeft, columnLeft);
        int end = offsetOf(lineRight, columnRight);
        setSelection(Math.min(start, end), Math.max(start, end));
    }

    public CursorState getCursor() {
        return new CursorState(positionOf(getSelectionStart()), positionOf(getSelectionEnd()));
    }

    private CursorPosition positionOf(int offset) {
        CharSequence text = getText();
        offset = Math.max(0, Math.min(offset, text.length()));
        int line = 0;
        int lineStart = 0;
        for (int i = 0; i < offset; i++) {
            if (text.charAt(i) == '\n') {
                line++;
                lineStart = i + 1;
            }
        }
        return new CursorPosition(line, offset - lineStart, offset);
    }

    /** The offset of a line and column, kept within the text and the line. */
    public int offsetOf(int line, int column) {
        CharSequence text = getText();
        int offset = 0;
        for (int current = 0; current < line; current++) {
            int next = indexOf(text, '\n', offset);
            if (next < 0) return text.length();
            offset = next + 1;
        }
        int lineEnd = indexOf(text, '\n', offset);
        if (lineEnd < 0) lineEnd = text.length();
        return Math.min(offset + Math.max(0, column), lineEnd);
    }

    private static int indexOf(CharSequence text, char c, int from) {
        for (int i = from; i < text.length(); i++) if (text.charAt(i) == c) return i;
        return -1;
    }

    /**
     * Only toggles EditText's horizontal scrolling, so wrapping comes from EditText's own layout,
     * not sora's word-wrap row layout.
     */
    public void setWordwrap(boolean wrap) {
        C = wrap;
        setHorizontallyScrolling(!wrap);
    }

    public void setAutoCompletionEnabled(boolean enabled) {
        J = enabled;
        if (!enabled) dismissCompletion();
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            setKeyListener(null);
            setShowSoftInputOnFocus(false);
            setTextIsSelectable(true);
        }
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEventListener(EditorEventListener listener) {
        eventListener = listener;
        if (listener != null) listener.onAttached(this);
    }

    public void setColorScheme(EditorColorScheme scheme) {
        colorScheme = scheme;
        applyColors();
        applyHighlight();
    }

    public EditorColorScheme getColorScheme() {
        return colorScheme;
    }

    private void applyColors() {
        setBackgroundColor(colorScheme.b(4));
        setTextColor(colorScheme.b(5));
        setHighlightColor((colorScheme.b(6) & 0x00FFFFFF) | 0x40000000);
    }

    public void setEditorLanguage(EditorLanguage language) {
        this.language = language;
        analyze();
    }

    public EditorLanguage getEditorLanguage() {
        return language;
    }

    public void setTextActionPresenter(EditorTextActionPresenter presenter) {
        textActionPresenter = presenter;
    }

    public EditorTextActionPresenter getTextActionPresenter() {
        return textActionPresenter;
    }

    /** Analyzes the text again and tells the text action presenter. */
    public void refreshState() {
        analyze();
        invalidate();
        if (textActionPresenter != null) textActionPresenter.update();
    }

    public AnalysisResult getAnalysis() {
        return analysis;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (!ready) return;
        if (eventListener != null) eventListener.onSelectionChanged(this, getCursor());
        if (textActionPresenter != null) textActionPresenter.update();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        if (ready && textActionPresenter != null) textActionPresenter.update();
    }

    private void scheduleAnalysis() {
        removeCallbacks(analyzeLater);
        postDelayed(analyzeLater, 150);
    }

    private void analyze() {
        if (language == null) return;
        final String snapshot = getText().toString();
        analysisRunner.start(language.getAnalyzer(), snapshot, result -> {
            if (!snapshot.contentEquals(getText())) return;
            analysis = result;
            applyHighlight();
        });
    }

    /** Colours the text from the last analysis: each span runs to the next one. */
    private void applyHighlight() {
        Editable text = getText();
        for (HighlightSpan span : text.getSpans(0, text.length(), HighlightSpan.class)) text.removeSpan(span);
        if (analysis == null) return;
        List<AnalysisResult.Span> spans = analysis.spans;
        int[] lineStarts = lineStarts(text);
        for (int i = 0; i < spans.size(); i++) {
            AnalysisResult.Span span = spans.get(i);
            int start = offsetOf(lineStarts, text.length(), span.line, span.column);
            int end = i + 1 < spans.size()
                    ? offsetOf(lineStarts, text.length(), spans.get(i + 1).line, spans.get(i + 1).column)
                    : text.length();
            if (end > start && span.type != AnalysisResult.NORMAL) {
                text.setSpan(new HighlightSpan(colorScheme.b(span.type)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static int[] lineStarts(CharSequence text) {
        int lines = 1;
        for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') lines++;
        int[] starts = new int[lines];
        int line = 1;
        for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') starts[line++] = i + 1;
        return starts;
    }

    private static int offsetOf(int[] lineStarts, int length, int line, int column) {
        if (line >= lineStarts.length) return length;
        int lineEnd = line + 1 < lineStarts.length ? lineStarts[line + 1] - 1 : length;
        return Math.min(lineStarts[Math.max(0, line)] + Math.max(0, column), lineEnd);
    }

    /** After a typed character: adds the closing symbol of a pair, and offers completions. */
    private void typed(int at, char c) {
        if (language == null || !editable) return;
        d_2 pairs = language.getEditorTheme();
        String close = pairs == null ? null : pairs.get(c);
        if (close != null && getSelectionStart() == at + 1) {
            getText().insert(at + 1, close);
            setSelection(at + 1);
        }
        if (J) showCompletion();
    }

    private void showCompletion() {
        int cursor = getSelectionStart();
        CharSequence text = getText();
        int start = cursor;
        while (start > 0 && language.isIdentifierChar(text.charAt(start - 1))) start--;
        CompletionProvider provider = language.getCompletionProvider();
        if (start == cursor || provider == null) {
            dismissCompletion();
            return;
        }
        String prefix = text.subSequence(start, cursor).toString();
        CursorPosition position = positionOf(cursor);
        List<CompletionItem> items = provider.getCompletions(prefix, analysis, position.line, position.column);
        if (items == null || items.isEmpty() || getWindowToken() == null) {
            dismissCompletion();
            return;
        }
        // A framework ListPopupWindow whose rows show each item's toString through ArrayAdapter,
        // in place of sora's own completion window and item layout.
        if (completionWindow == null) {
            completionWindow = new ListPopupWindow(getContext());
            completionWindow.setAnchorView(this);
            completionWindow.setModal(false);
        }
        final int from = start;
        completionWindow.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        completionWindow.setOnItemClickListener((parent, view, index, id) -> {
            CompletionItem item = items.get(index);
            int end = getSelectionStart();
            if (from <= end) getText().replace(from, end, item.commit);
            dismissCompletion();
        });
        completionWindow.show();
    }

    private void dismissCompletion() {
        if (completionWindow != null) completionWindow.dismiss();
    }

    public boolean isCompletionShowing() {
        return completionWindow != null && completionWindow.isShowing();
    }

    @Override
    protected void onDetachedFromWindow() {
        dismissCompletion();
        analysisRunner.cancel();
        super.onDetachedFromWindow();
    }
}
