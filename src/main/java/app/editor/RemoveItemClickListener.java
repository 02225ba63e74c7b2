package app.editor;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.ComponentCache;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.format2.ItemList;
import app.registry.ComponentRegistry;
import app.rewrite.NodeRewriter;
import app.text2.CacheKey;
import app.tree2.TreeAdapter;
import app.tree2.TreeConfig;
import app.tree2.TreeNode;

import java.util.List;
import java.util.Objects;

/**
 * Handles the popup menu for one tree node. The remove item deletes the node's member from every
 * registry and the node from its parent, then refreshes the tree.
 */
public final class RemoveItemClickListener implements PopupMenu.OnMenuItemClickListener {

    public final TreeNode menuItems;

    public final TreeFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        TreeNode item = menuItems;
        NodeRewriter.checkNotNullMessage(item, decode(0, 9, -11675));
        NodeRewriter.checkNotNullMessage(fragment, decode(9, 15, -8828));

        // Other ids do nothing but are still reported as handled.
        if (menuItem.getItemId() == 2131230928) {
            ComponentCache cacheManager = ComponentCache.INSTANCE;
            ItemList registryManager = ComponentCache.lock;
            Object clazz = item.data;
            // The node's data must be a MemberCacheKey. Null data throws with this message, and
            // any other type throws ClassCastException.
            Objects.requireNonNull(clazz, decode(15, 88, -8893));
            ClassDef classMember = ((CacheKey) clazz).scope;
            Objects.requireNonNull(registryManager);
            NodeRewriter.checkNotNullMessage(classMember, decode(88, 104, -13588));

            // The list is cast without checks, so every element must be a ComponentRegistry.
            for (ComponentRegistry registry : ((List<ComponentRegistry>)
                    (List) registryManager.items)) {
                Objects.requireNonNull(registry);
                NodeRewriter.checkNotNullMessage(classMember, decode(88, 104, -13588));
                String memberLabel = classMember.getType();
                NodeRewriter.checkNotNullParam(memberLabel, decode(104, 125, -16108));
                List candidates = registry.entries;

                // -1 means no match, and such a registry is left untouched. At most one entry per
                // registry is removed.
                int removeIndex = -1;

                int index = 0;
                for (Object obj : candidates) {
                    // Entries match by label, not identity, so the first entry whose label equals
                    // the member's is the one removed.
                    if (!NodeRewriter.nullSafeEquals(((ClassDef) obj).getType(), memberLabel)) {
                        index++;
                        continue;
                    }
                    removeIndex = index;
                    break;
                }

                if (removeIndex != -1) {
                    registry.entries.remove(removeIndex);
                }
            }

            TreeNode parent = item.parent;
            // A node without a parent throws here, after the registries have already been changed.
            Objects.requireNonNull(parent);
            // remove(Object) leaves the list unchanged if the node is not in it.
            if (parent.getChildren().size() >= 1) {
                parent.getChildren().remove(item);
            }

            // By this point the registries and the node list are already modified. A null treeView
            // throws after those changes.
            TreeConfig treeConfig = fragment.treeView;
            if (treeConfig == null) {
                NodeRewriter.fail(decode(125, 133, -10127));
                throw null;
            }

            RecyclerView recyclerView = treeConfig.recyclerView;
            // Without a recycler view the data still changes, but nothing is refreshed.
            if (recyclerView != null) {
                TreeAdapter adapter = (TreeAdapter) recyclerView.getAdapter();
                // rebuild() runs before a.b(), so whatever a.b() triggers sees the rebuilt state.
                adapter.rebuild();
                adapter.a.b();
            }
        }
        return true;
    }

    public RemoveItemClickListener(TreeNode menuItems, TreeFragment fragment) {
        this.menuItems = menuItems;
        this.fragment = fragment;
    }

    private static short[] encodedStrings = {-11711, -11759, -11753, -11776, -11776, -11733, -11766, -11775, -11776, -8720, -8724, -8723, -8713, -8800, -8780, -8915, -8906, -8913, -8913, -8861, -8928, -8926, -8915, -8915, -8916, -8905, -8861, -8927, -8922, -8861, -8928, -8926, -8912, -8905, -8861, -8905, -8916, -8861, -8915, -8916, -8915, -8850, -8915, -8906, -8913, -8913, -8861, -8905, -8902, -8909, -8922, -8861, -8914, -8926, -8851, -8921, -8922, -8901, -8905, -8922, -8911, -8851, -8906, -8918, -8851, -8905, -8911, -8922, -8922, -8851, -8914, -8916, -8921, -8922, -8913, -8851, -8953, -8922, -8901, -8960, -8913, -8926, -8912, -8912, -8950, -8905, -8922, -8914, -13681, -13696, -13683, -13665, -13665, -13656, -13687, -13686, -13640, -13693, -13656, -13687, -13696, -13687, -13672, -13687, -16009, -16008, -16011, -16025, -16025, -16048, -16015, -16014, -16064, -16005, -16048, -16015, -16008, -16015, -16032, -16015, -16070, -16032, -16019, -16028, -16015, -10235, -10237, -10220, -10220, -10201, -10216, -10220, -10234};

    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (key ^ encodedStrings[start + i]);
        }
        return new String(chars);
    }

}
