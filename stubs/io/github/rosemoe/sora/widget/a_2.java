// Stand-in for the code editor's text action mode callback (shrunk name a_2): the action mode
// that select all, cut, copy and paste run through, built from the editor.
package io.github.rosemoe.sora.widget;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class a_2 implements ActionMode.Callback {
    private static final int[] ACTIONS = {android.R.id.selectAll, android.R.id.cut, android.R.id.copy, android.R.id.paste};
    private static final int[] TITLES = {android.R.string.selectAll, android.R.string.cut, android.R.string.copy, android.R.string.paste};
    public final CodeEditor editor;

    public a_2(CodeEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        for (int i = 0; i < ACTIONS.length; i++) {
            if (editor.isEditable() || ACTIONS[i] == android.R.id.selectAll || ACTIONS[i] == android.R.id.copy) {
                menu.add(Menu.NONE, ACTIONS[i], i, TITLES[i]).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean done = editor.onTextContextMenuItem(item.getItemId());
        if (item.getItemId() != android.R.id.selectAll) mode.finish();
        return done;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {}
}
