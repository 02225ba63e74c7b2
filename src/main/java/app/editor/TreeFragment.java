package app.editor;

import app.editor2.ActionClickListener;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.j0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.b0_2;
import app.activity.ComponentCache;
import app.binding.ObjectPropertyDescriptor;
import app.binding.StringPropertySetter;
import app.checklist.ParserPatterns;
import app.codec8.IntRange;
import app.collect2.IterableUtils;
import app.collect2.Utils;
import com.android.tools.smali.dexlib2.iface.ClassDef;
import app.registry.ComponentRegistry;
import app.rewrite.NodeRewriter;
import app.tree2.TreeAdapter;
import app.tree2.TreeConfig;
import app.tree2.TreeNode;
import app.ui.MenuViewHolderFactory;
import app.util3.ByteReader;
import com.android.tools.smali.dexlib2.util.DexUtil;
import com.google.android.material.button.MaterialButton;
import compare.Comparators;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import app.text2.CacheKey;
import app.text2.Model;
import com.android.tools.smali.dexlib2.dexbacked.DexBackedDexFile;
import app.resources.ResourceHelper;
import scroller.DefaultHelper;
import scroller.Orientation;
import scroller.Scrollable;
import scroller.SlidePanel;
import scroller.ViewAdapter;
import seq.MatchIterable;
import seq.MatchSequence;
import app.format2.ItemList;
import app.text.TextSplitter;
import app.binding.ViewFinder;

public final class TreeFragment extends EditorBaseFragment {
    /**
     * Fixed at 0 in the static initialiser.
     */
    public static final int MODE;
    private static short[] ENCODED;
    public j0_2 binding;
    /**
     * Replaced by a new config on each showItems call.
     */
    public TreeConfig<Model> treeView;

    static {
        MODE = 0;
        ENCODED = new short[]{5991, 5984, 5992, 5986, 5999, 6010, 5995, 6012, 958, 949, 946, 952, 949, 946, 955, 1010, 942,
                947, 947, 936, 1781, 1745, 1739, 1739, 1745, 1750, 1759, 1688, 1738, 1757, 1737, 1741, 1745, 1738, 1757,
                1756, 1688, 1742, 1745, 1757, 1743, 1688, 1743, 1745, 1740, 1744, 1688, 1777, 1788, 1666, 1688, 8707,
                8732, 8720, 8706, 2410, 2401, 2406, 2412, 2401, 2406, 2415, 7671, 7660, 7649, 7664, 7636, 7655, 7655,
                7668, 7660, 5186, 5197, 5184, 5202, 5202, 5221, 5188, 5191, 5135, 5205, 5208, 5201, 5188, 223, 2250,
                2262, 2263, 2253, 2192, 2269, 2262, 2263, 2258, 2266, 2252, 2267, 2256, 8098, 8105, 8110, 8100, 8105,
                8110, 8103};
    }

    @Override
    public View I(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        NodeRewriter.checkNotNullMessage(inflater, decode(0, 8, 5902));
        // Inflated without attaching to parent; the layout's root must be a LinearLayout for the
        // binding below.
        View root = inflater.inflate(2131427380, parent, false);
        // id follows the lookup in progress, so if a view is missing the exception names the
        // resource that failed.
        int id = 2131230808;
        MaterialButton actionButton = (MaterialButton) ViewFinder.findChildViewById(root, 2131230808);
        if (actionButton != null) {
            id = 2131230833;
            RelativeLayout container = (RelativeLayout) ViewFinder.findChildViewById(root, 2131230833);
            if (container != null) {
                j0_2 b = new j0_2((LinearLayout) root, actionButton, container);
                binding = b;
                LinearLayout result = b.e0();
                NodeRewriter.checkNotNullParam(result, decode(8, 20, 988));
                return result;
            }
        }
        // Reached only when one of the two views is absent.
        String missingId = root.getResources().getResourceName(id);
        throw new NullPointerException(decode(20, 51, 1720).concat(missingId));
    }

    public final void showItems(List<byte[]> byteStreamList) {
        ArrayList<ComponentRegistry> itemList = new ArrayList<>();

        for (byte[] data : byteStreamList) {
            NodeRewriter.checkNotNullMessage(data, decode(62, 71, 7573));
            // The header is checked at offset 0 before the bytes are parsed as a dex file.
            DexUtil.verifyDexHeader(data, 0);

            DexBackedDexFile classPool = new DexBackedDexFile(null, data);
            ComponentRegistry componentRegistry = new ComponentRegistry(classPool);

            itemList.add(new ComponentRegistry(componentRegistry));
        }

        ComponentCache componentCache = ComponentCache.INSTANCE;
        ItemList lock = ComponentCache.lock;
        Objects.requireNonNull(lock);
        // Replaces the shared item list, so code reading the cache afterwards sees this load's
        // files.
        lock.items = (List) itemList;

        TreeFragment fragment = this;
        // FileLoader ignores its int argument, so these two instances differ only in the role the
        // factory gives them.
        FileLoader menuViewHolderListener = new FileLoader(fragment, 1);
        FileLoader menuViewHolderHost = new FileLoader(fragment, 2);
        MenuViewHolderFactory viewHolderFactory = new MenuViewHolderFactory(menuViewHolderListener, menuViewHolderHost);

        // The root holds null data and is never shown as a path segment; its depth is set to -1
        // after building.
        TreeNode rootNode = new TreeNode<>(null);

        for (ComponentRegistry tree : itemList) {
            for (ClassDef member : tree.getClasses()) {
                String name = member.getType();
                NodeRewriter.checkNotNullParam(name, decode(71, 84, 5153));
                String path = ParserPatterns.unquote(name);
                String[] separators = {decode(84, 85, 240)};
                String separator = separators[0];
                List segments;
                ArrayList segmentList;
                // Splits the path into its segments
                if (separator.length() != 0) {
                    TextSplitter.checkLimit(0);
                    // With a non-empty separator the path is cut at each match: two occurrences
                    // give three segments. Adjacent separators give an empty segment, and no match
                    // gives the whole path as one segment.
                    int match = TextSplitter.indexOf(path, separator, 0, false);
                    if (match != -1) {
                        segmentList = new ArrayList<>(10);
                        segments = segmentList;
                        int start = 0;
                        do {
                            segmentList.add(path.subSequence(start, match).toString());
                            start = separator.length() + match;
                            match = TextSplitter.indexOf(path, separator, start, false);
                        } while (match != -1);
                        segmentList.add(path.subSequence(start, path.length()).toString());
                    } else {
                        segments = java.util.Collections.singletonList(path.toString());
                    }
                } else {
                    MatchSequence ranges = TextSplitter.splitRanges(path, separators, 0, false, 0, 2);
                    MatchIterable rangeIterable = new MatchIterable(ranges);
                    int size = IterableUtils.sizeOrDefault(rangeIterable, 10);
                    segmentList = new ArrayList<>(size);
                    segments = segmentList;
                    for (IntRange range : (Iterable<IntRange>) rangeIterable) {
                        segmentList.add(TextSplitter.substring(path, range));
                    }
                }

                // Walks down the tree, creating missing nodes; the last segment holds the member
                Iterator iterator = segments.iterator();
                // level counts the segments consumed so far and becomes each node's depth.
                int level = 0;
                TreeNode current = rootNode;
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    int nextLevel = level + 1;
                    if (level < 0) {
                        Utils.throwArithmetic();
                        throw null;
                    }
                    String segment = (String) next;
                    // Existing children are matched by comparing their data with this Model
                    // through nullSafeEquals, so reuse depends on Model's equality.
                    Model item = new Model(segment);
                    Iterable children = current.getChildren();
                    NodeRewriter.checkNotNullParam(children, decode(85, 98, 2238));
                    Iterator childIterator = children.iterator();
                    TreeNode existing;
                    // Linear search of the current node's children; existing ends as null when
                    // none matches.
                    do {
                        if (!childIterator.hasNext()) {
                            existing = null;
                            break;
                        }
                        existing = (TreeNode) childIterator.next();
                    } while (!NodeRewriter.nullSafeEquals(existing.data, item));
                    if (existing == null) {
                        TreeNode created;
                        // Only the final segment becomes a leaf holding the class definition: for
                        // three segments, levels 0 and 1 become Model branches and level 2 becomes
                        // the CacheKey leaf.
                        if (segments.size() - 1 == level) {
                            CacheKey leaf = new CacheKey(segment, member);
                            created = new TreeNode<>(leaf);
                        } else {
                            Model branch = new Model(segment);
                            created = new TreeNode<>(branch);
                        }
                        // The child list and the parent link are both set, so the new node can be
                        // reached in both directions.
                        current.children.add(created);
                        current.getChildren().size();
                        created.parent = current;
                        current = created;
                    } else {
                        current = existing;
                    }
                    // Depth is also written on reused nodes, and the first segment gets depth 0.
                    current.depth = level;
                    level = nextLevel;
                }
            }
        }

        // These passes run only after every class of every file has been inserted, so they see the
        // complete tree.
        ByteReader.applyOrder(rootNode, Comparators.NATURAL);
        ByteReader.apply(rootNode, ObjectPropertyDescriptor.INSTANCE, StringPropertySetter.INSTANCE);
        ByteReader.setDepth(rootNode, -1);

        Context context = Z();
        TreeConfig<Model> treeConfig = new TreeConfig<>(rootNode, context, viewHolderFactory);
        this.treeView = treeConfig;
        // The view is built only when the config has none yet.
        if (treeConfig.recyclerView == null) {
            RecyclerView recyclerView = new RecyclerView(context, null);
            // Touch events are not split among children, so one row handles a multi-finger
            // gesture.
            recyclerView.setMotionEventSplittingEnabled(false);
            ((b0_2) recyclerView.getItemAnimator()).g = false;
            Context viewContext = recyclerView.getContext();
            Drawable panelHandleDrawable = ResourceHelper.getDrawable(viewContext, 2131165274);
            Drawable panelBackgroundDrawable = ResourceHelper.getDrawable(viewContext, 2131165272);
            Orientation orientation = Orientation.INSTANCE;
            SlidePanel.Helper helper = recyclerView instanceof Scrollable
                    ? ((Scrollable) recyclerView).getHelper()
                    : new DefaultHelper(recyclerView, null);
            ViewAdapter viewAdapter = new ViewAdapter(recyclerView);
            // The panel's instance is not kept; it is built over the recycler view with the two
            // drawables.
            new SlidePanel(recyclerView, helper, null, panelHandleDrawable, panelBackgroundDrawable, orientation, viewAdapter);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(1, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            treeConfig.layoutManager = linearLayoutManager;

            // The same adapter is stored on the config and set on the view.
            recyclerView.setAdapter(treeConfig.adapter = new TreeAdapter<>(context, rootNode, viewHolderFactory));
            treeConfig.recyclerView = recyclerView;
        }

        ViewGroup recyclerView = treeConfig.recyclerView;
        j0_2 binding = this.binding;
        // The same message is used by both failure calls below when binding is missing.
        String message = decode(98, 105, 8128);

        if (binding != null) {
            // Clearing the container (not the root, which holds the open button) keeps repeated calls
            // from stacking views. It also detaches a reused recycler view from this container, since
            // addView rejects a child that already has a parent.
            ((ViewGroup) binding.j).removeAllViews();
            j0_2 bindingConfig = this.binding;
            if (bindingConfig != null) {
                ((ViewGroup) bindingConfig.j).addView(recyclerView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The listener gets this fragment, and each call to showItems attaches a new
                // listener.
                recyclerView.setOnScrollChangeListener(new ScrollBreadcrumbListener(fragment));
                return;
            } else {
                NodeRewriter.fail(message);
            }
        } else {
            NodeRewriter.fail(message);
            return;
        }
    }

    @Override
    public void S(View view, Bundle savedInstanceState) {
        NodeRewriter.checkNotNullMessage(view, decode(51, 55, 8821));
        j0_2 expandBinding = this.binding;
        // S needs the binding from I; the button lookup that follows relies on a successful
        // inflate.
        if (expandBinding == null) {
            NodeRewriter.fail(decode(55, 62, 2312));
        }
        ((MaterialButton) expandBinding.i).setOnClickListener(new ActionClickListener(this));
    }

    // XOR-decodes a slice of ENCODED
    private static String decode(int start, int end, int key) {
        // Builds a string of end - start chars by XORing ENCODED[start + i] with key.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
