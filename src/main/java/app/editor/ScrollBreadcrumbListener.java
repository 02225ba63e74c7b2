package app.editor;

import android.view.View;

import app.compat.ActionBarBase;
import app.compat.CompatActivity;
import app.compat.ToolbarActionBar;
import app.rewrite.NodeRewriter;
import app.settings.TabPlaceholder;
import app.tree2.TreeConfig;
import app.tree2.TreeNode;

/**
 * On every scroll, shows the dotted path of the first visible node's ancestors as the toolbar
 * subtitle.
 */
public final class ScrollBreadcrumbListener implements View.OnScrollChangeListener {

    public final TreeFragment fragment;

    @Override
    public final void onScrollChange(View view, int x, int y, int oldX, int oldY) {
        NodeRewriter.checkNotNullMessage(fragment, decode(0, 6, 26323));

        StringBuilder sb = new StringBuilder();
        TreeConfig treeConfig = fragment.treeView;
        if (treeConfig == null) {
            // fail throws, so a null treeView never reaches the lookup below.
            NodeRewriter.fail(decode(6, 14, 25002));
            throw null;
        }
        // This position indexes visibleNodes directly. A position outside the list throws from
        // get.
        int adapterPosition = treeConfig.layoutManager.V0();
        TreeConfig treeConfig2 = fragment.treeView;
        if (treeConfig2 == null) {
            NodeRewriter.fail(decode(6, 14, 25002));
            throw null;
        }
        TreeNode node = (TreeNode) treeConfig2.adapter.visibleNodes.get(adapterPosition);
        // Prepend every non-root ancestor of the first visible node
        for (TreeNode current = node.parent; current != null; current = current.parent) {
            // Leaf ancestors and the root, which has no parent, are skipped, and the node itself
            // is never included. For example, root > a > b > node gives "a.b".
            if (!current.isLeaf()) {
                if (current.parent != null) {
                    sb.insert(0, current.data + ".");
                }
            }
        }
        // Every segment ends with a dot, so only the last one is dropped. The label stays empty
        // when the node sits directly under the root.
        if (sb.length() != 0) {
            sb.setLength(sb.length() - 1);
        }
        String label = sb.toString();
        NodeRewriter.checkNotNullParam(label, decode(14, 61, 29508));
        // Throws ClassCastException unless Y() is a TabPlaceholder.
        CompatActivity activity = (TabPlaceholder) fragment.Y();
        NodeRewriter.checkNotNullMessage(label, decode(61, 66, 16522));
        ActionBarBase actionBar = activity.getBar();
        // Without an action bar the subtitle is left unchanged. If there is one, it must be a
        // ToolbarActionBar.
        if (actionBar != null) {
            ((ToolbarActionBar) actionBar).toolbar.setSubtitle(label);
        }
    }

    public ScrollBreadcrumbListener(TreeFragment fragment) {
        this.fragment = fragment;
    }

    private static short[] encodedStrings = {26279, 26299, 26298, 26272, 26359, 26339, 25054, 25048, 25039, 25039, 25084, 25027, 25039, 25053, 29463, 29488, 29494, 29485, 29482, 29475, 29446, 29489, 29485, 29480, 29472, 29473, 29494, 29548, 29549, 29546, 29477, 29492, 29492, 29480, 29501, 29548, 29478, 29489, 29485, 29480, 29472, 29473, 29494, 29445, 29479, 29488, 29485, 29483, 29482, 29549, 29546, 29488, 29483, 29463, 29488, 29494, 29485, 29482, 29475, 29548, 29549, 16636, 16619, 16614, 16639, 16623};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
