/*
 * Turns a scanned project's root classes into ProjectNode objects and indexes nodes, fields and
 * events by their info objects in concurrent maps. getRootNodes asks rootProvider for the roots
 * once, wraps and indexes each one, and caches an unmodifiable list. ProjectNode.populateChildren
 * writes into the same maps as it materializes children. toString appends, after a decoded prefix,
 * the first matching manifest attribute found on the class path, or a decoded fallback.
 */
package app.project;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;

import app.core.AppInfo;
import app.event.ChangeListener;
import app.router.ClassInfo;
import app.router.ErrorContext;
import app.router.EventInfo;
import app.router.RequestRouter;
import app.module.ModuleRef;
import app.rewrite.NodeRewriter;

public final class ProjectTree {
    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(ProjectTree.class);

    public final List<ChangeListener> listeners = new ArrayList<>();

    /**
     * Filled here for roots and by ProjectNode for children; ConcurrentHashMap rejects null keys
     * and values.
     */
    public Map<ClassInfo, ProjectNode> nodesByInfo = new ConcurrentHashMap<>();

    public Map<ErrorContext, FieldNode> fieldsByInfo = new ConcurrentHashMap<>();

    public Map<EventInfo, EventNode> eventsByInfo = new ConcurrentHashMap<>();

    public ScanOptions options;

    /**
     * Source of the root class list when available.
     */
    public RequestRouter rootProvider;

    /**
     * Null until the first getRootNodes call with a provider set. Setting it back to null makes
     * the next call rebuild.
     */
    public List<ProjectNode> rootNodeCache;

    /**
     * ProjectNode passes this, together with cache, to Sync.load when a root loads its class data.
     */
    public List<ModuleRef> projects;

    public List<FileEntry> entries;

    public NodeRewriter cache;

    /**
     * Creates an empty tree with default options.
     */
    public ProjectTree() {
        // Delegates with a fresh ScanOptions holding its field defaults.
        this(new ScanOptions());
    }

    /**
     * Creates a tree with explicit scan options.
     */
    public ProjectTree(ScanOptions options) {
        this.options = options;
    }

    /**
     * Returns the root nodes, building them on first use.
     */
    public List<ProjectNode> getRootNodes() {
        // Without a provider the result is an empty immutable list, and neither the cache nor the
        // maps change.
        if (null == rootProvider) return Collections.emptyList();
        // Build the root nodes once and index them by their class info.
        if (null == rootNodeCache) {
            final List<ClassInfo> roots = rootProvider.collectRoutes(false);
            final List<ProjectNode> projectTreeNodes = new ArrayList<>(roots.size());
            // Clearing drops every earlier node entry, including children that populateChildren
            // registered, before the new roots go in.
            nodesByInfo.clear();
            for (final ClassInfo info : roots) {
                final ProjectNode node = new ProjectNode(info, this);
                projectTreeNodes.add(node);
                nodesByInfo.put(info, node);
            }
            // Later calls return this same list, which callers cannot modify.
            rootNodeCache = Collections.unmodifiableList(projectTreeNodes);
        }
        return rootNodeCache;
    }

    @Override
    public String toString() {
        StringBuilder builder = androidx.activity.result.a_2.a(decodeChars(0, 16, 17830));
        String value = null;
        // Take the first manifest attribute found on the class path
        try {
            ClassLoader classLoader = AppInfo.class.getClassLoader();
            if (classLoader != null) {
                // getResources searches every class path entry for the resource name, so several
                // manifests can be returned.
                Enumeration<URL> resources = classLoader.getResources(decodeChars(16, 36, 20396));
                // The search stops at the first manifest that has the attribute. A manifest
                // without it yields null, so the loop moves on.
                while (value == null && resources.hasMoreElements()) {
                    value = new Manifest(resources.nextElement().openStream()).getMainAttributes()
                            .getValue(decodeChars(36, 48, 29256));
                }
            }
        } catch (Exception e) {
            // Any failure while opening or parsing is logged, and the fallback below is then used.
            AppInfo.LOG.m(decodeChars(48, 71, 19590), e);
        }
        if (value == null) {
            value = decodeChars(71, 74, 17248);
        }
        return builder.append(value).toString();
    }

    private static String decodeChars(int s, int e, int k) {
        char[] b = new char[e - s];
        for (int i = 0; i < e - s; i++) b[i] = (char) (encodedData[s + i] ^ k);
        return new String(b);
    }

    /**
     * Masked fragments laid end to end: prefix 0-16, resource name 16-36, attribute 36-48, log
     * message 48-71, fallback 71-74.
     */
    private static short[] encodedData = {17868, 17863, 17858, 17886, 17798, 17858, 17859, 17861, 17865, 17867, 17878, 17871, 17866, 17859, 17876, 17798, 20449, 20457, 20472, 20461, 20353, 20453, 20450, 20458, 20355, 20449, 20461, 20450, 20453, 20458, 20457, 20479, 20472, 20354, 20449, 20458, 29218, 29225, 29228, 29232, 29285, 29246, 29229, 29242, 29243, 29217, 29223, 29222, 19653, 19687, 19688, 19617, 19698, 19622, 19681, 19683, 19698, 19622, 19691, 19687, 19688, 19695, 19680, 19683, 19701, 19698, 19622, 19680, 19695, 19690, 19683, 17156, 17157, 17174};
}
