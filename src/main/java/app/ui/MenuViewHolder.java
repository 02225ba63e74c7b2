/*
 * Recycler row for a collapsible tree of Model items. bind finds the icon and text views, builds
 * the binding, indents the row by depth, and sets the text plus the icon's angle and visibility
 * from the node's state. onSelectionChanged shows a popup menu whose clicks go to
 * RemoveItemClickListener. onSelectionToggled animates the icon and, for CacheKey data, adds a
 * Link action to a TagListViewModel. binding is assigned only in bind, so onSelectionToggled fails
 * through NodeRewriter.fail if bind has not run first.
 */
package app.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.j0_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.q_2;
import androidx.lifecycle.u_2;

import app.items.Action;
import app.activity.ActivityProvider;
import app.activity.ViewModelStoreProvider;
import app.binding.ViewFinder;
import app.rewrite.NodeRewriter;
import app.editor.FileLoader;
import app.editor.RemoveItemClickListener;
import app.editor.TreeFragment;
import app.model5.Link;
import app.recycler.ViewHolderBase;
import app.reflection.ClassReference;
import app.text2.CacheKey;
import app.text2.Model;
import app.tree2.TreeNode;
import app.util3.TypeRef;
import app.viewmodel.TagListViewModel;

import ma.dexter.App;

public final class MenuViewHolder extends ViewHolderBase<Model>
{
    private static final short[] encodedStrings;
    /**
     * Null until bind runs; every later use checks it first.
     */
    public j0_2 binding;
    /**
     * Taken from the n argument of MenuViewHolderFactory.createHolder.
     */
    public final int indent;
    /**
     * Cast to FileLoader in onSelectionChanged to reach its TreeFragment.
     */
    public final Host callbacks;
    /**
     * Cast to FileLoader in onSelectionToggled.
     */
    public final Listener owner;
    
    @Override
    public void bind(final TreeNode<Model> treeNode) {
        NodeRewriter.checkNotNullMessage(treeNode, decodeRange(31, 39, 5658));
        final View a = this.itemView;
        // A missing child view throws a NullPointerException whose message ends with that view's
        // resource name.
        final ImageView viewById = (ImageView)ViewFinder.findChildViewById(a, 2131230915);
        if (viewById == null) {
            throw new NullPointerException(decodeRange(58, 89, 3964).concat(a.getResources().getResourceName(2131230915)));
        }
        final TextView viewById2 = (TextView)ViewFinder.findChildViewById(a, 2131231156);
        if (viewById2 == null) {
            throw new NullPointerException(decodeRange(58, 89, 3964).concat(a.getResources().getResourceName(2131231156)));
        }
        this.binding = new j0_2((LinearLayout)a, viewById, viewById2);
        final View view = this.binding.e0();
        NodeRewriter.checkNotNullParam(view, decodeRange(39, 51, 1200));
        // Indent the row by 20dp per nesting level
        Integer value = this.indent * (int)TypedValue.applyDimension(1, 20, App.getInstance().getResources().getDisplayMetrics());
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams;
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        }
        else {
            marginLayoutParams = null;
        }
        if (marginLayoutParams != null) {
            if (value == null) {
                value = marginLayoutParams.leftMargin;
            }
            // Only the left margin is replaced; the top, right and bottom margins are kept.
            marginLayoutParams.setMargins((int)value, marginLayoutParams.topMargin, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
        }
        view.setLayoutParams(marginLayoutParams);
        j0_2 expandBinding;
        if ((expandBinding = this.binding) == null) {
            NodeRewriter.fail(decodeRange(51, 58, 2293));
            throw null;
        }
        ((TextView)expandBinding.j).setText(treeNode.data.text);
        if ((expandBinding = this.binding) == null) {
            NodeRewriter.fail(decodeRange(51, 58, 2293));
            throw null;
        }
        ((ImageView)expandBinding.i).setRotation(treeNode.expanded ? 90.0F : 0.0F);
        if ((expandBinding = this.binding) == null) {
            NodeRewriter.fail(decodeRange(51, 58, 2293));
            throw null;
        }
        ((ImageView)expandBinding.i).setVisibility(treeNode.isLeaf() ? 4 : 0);
    }
    
    @Override
    public boolean onSelectionChanged(final View view, final TreeNode<Model> treeNode, final boolean b) {
        NodeRewriter.checkNotNullMessage(view, decodeRange(89, 93, 5338));
        final TreeFragment owner = ((FileLoader)this.callbacks).owner;
        NodeRewriter.checkNotNullMessage(owner, decodeRange(93, 99, 8070));
        final PopupMenu popupMenu = new PopupMenu(owner.i(), view);
        popupMenu.getMenuInflater().inflate(2131492865, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new RemoveItemClickListener(treeNode, owner));
        // The method returns true whenever the popup is shown.
        popupMenu.show();
        return true;
    }
    
    @Override
    public void onSelectionToggled(final TreeNode<Model> treeNode, final boolean b) {
        j0_2 binding;
        if ((binding = this.binding) == null) {
            NodeRewriter.fail(decodeRange(121, 128, 3933));
            throw null;
        }
        ((ImageView)binding.i).animate().rotation(b ? 90.0F : 0.0F).setDuration(150L).start();
        final n_2 owner = ((FileLoader)this.owner).owner;
        NodeRewriter.checkNotNullMessage(owner, decodeRange(99, 105, 5011));
        final Model data = treeNode.data;
        // Only CacheKey items push an action; other Model data only gets the animation.
        if (data instanceof CacheKey) {
            final q_2 activity = owner.Y();
            NodeRewriter.checkNotNullMessage(activity, decodeRange(105, 121, 9303));
            final ActivityProvider activityProvider = new ActivityProvider(activity);
            // The TagListViewModel is obtained through a ViewModelStoreProvider and an
            // ActivityProvider, both built on the activity from owner.Y().
            final TypeRef viewModel = new u_2<>(ClassReference.of(TagListViewModel.class), new ViewModelStoreProvider(activity), activityProvider);
            final Link link = new Link(((CacheKey)data).scope, null, 2);
            ((TagListViewModel)viewModel.getValue()).addOrReplace(new Action(link));
        }
    }
    
    public MenuViewHolder(final View view, final int indent, final Listener owner, final Host callbacks) {
        super(view);
        // Both listeners must be non-null, since later casts and field reads depend on them.
        NodeRewriter.checkNotNullMessage(owner, decodeRange(0, 14, 3462));
        NodeRewriter.checkNotNullMessage(callbacks, decodeRange(14, 31, 6693));
        this.indent = indent;
        this.owner = owner;
        this.callbacks = callbacks;
    }
    
    // XOR-decodes encodedStrings[n..n2) with key n3
    private static String decodeRange(final int n, final int n2, final int n3) {
        final char[] value = new char[n2 - n];
        for (int i = 0; i < n2 - n; ++i) {
            value[i] = (char)(MenuViewHolder.encodedStrings[n + i] ^ n3);
        }
        final String s = new String(value);
        return s;
    }
    
    static {
        encodedStrings = new short[] { 3570, 3561, 3553, 3553, 3562, 3555, 3530, 3567, 3573, 3570, 3555, 3560, 3555, 3572, 6729, 6730, 6731, 6722, 6758, 6729, 6732, 6726, 6734, 6761, 6732, 6742, 6737, 6720, 6731, 6720, 6743, 5742, 5736, 5759, 5759, 5716, 5749, 5758, 5759, 1234, 1241, 1246, 1236, 1241, 1246, 1239, 1182, 1218, 1247, 1247, 1220, 2199, 2204, 2203, 2193, 2204, 2203, 2194, 3889, 3861, 3855, 3855, 3861, 3858, 3867, 3932, 3854, 3865, 3853, 3849, 3861, 3854, 3865, 3864, 3932, 3850, 3861, 3865, 3851, 3932, 3851, 3861, 3848, 3860, 3932, 3893, 3896, 3910, 3932, 5292, 5299, 5311, 5293, 8178, 8174, 8175, 8181, 8098, 8118, 5095, 5115, 5114, 5088, 5047, 5027, 9265, 9253, 9270, 9264, 9274, 9266, 9273, 9251, 9238, 9268, 9251, 9278, 9249, 9278, 9251, 9262, 3903, 3892, 3891, 3897, 3892, 3891, 3898 };
    }
    
    /**
     * Has no members; the holder casts implementations to FileLoader, so any other implementation
     * fails with ClassCastException.
     */
    public interface Host
    {
    }
    
    /**
     * Has no members and is cast to FileLoader in onSelectionToggled, so it has the same
     * requirement.
     */
    public interface Listener
    {
    }
}
