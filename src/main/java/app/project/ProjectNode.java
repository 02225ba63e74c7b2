package app.project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.core.Sync;
import app.scope.FilterSet;
import emit.support.NodeMetadata;
import app.router.ClassInfo;
import app.router.ErrorContext;
import app.router.EventInfo;
import app.sort.NameComparators;

/**
 * Lazy graph view over mutable {@link ClassInfo} state.
 */
public final class ProjectNode {
    public final ProjectTree project;
    public final ClassInfo info;
    public final ProjectNode parent;
    public List<ProjectNode> children = Collections.emptyList();
    public List<EventNode> events = Collections.emptyList();
    public List<FieldNode> fields = Collections.emptyList();

    // Root node owned directly by the tree
    public ProjectNode(ClassInfo classInfo, ProjectTree tree) {
        this.project = tree;
        this.info = classInfo;
        this.parent = null;
    }

    // Child node under a parent node
    public ProjectNode(ClassInfo classInfo, ProjectNode parentNode) {
        this.project = null;
        this.info = classInfo;
        this.parent = parentNode;
    }

    /**
     * Returns the display name, loading the class data on first use.
     */
    public String getDisplayName() {
        // Fast path without locking: once metadata is set, it is returned at once.
        NodeMetadata meta = info.metadata;
        if (null != meta) return meta.name;
        synchronized (this) {
            // only nodes owned directly by the tree load their data
            if (project != null && info.metadata == null) {
                Sync.load(info, project.projects, project.cache);
                // Runs only right after a load in this method, so repeated calls do not rebuild
                // child nodes.
                populateChildren();
            }
        }
        meta = info.metadata;
        return meta == null ? "" : meta.name;
    }

    /**
     * Materializes direct child collections on demand.
     */
    public final void populateChildren() {
        // Child nodes hold no tree themselves, so the owner is found through the parent chain.
        final ProjectTree p = getProject();
        final FilterSet s = FilterSet.EXCLUDED;

        // Find linked children
        final int childCount = info.children.size();
        if (0 != childCount) {
            final List<ProjectNode> out = new ArrayList<>(childCount);
            for (final ClassInfo child : info.children)
                if (!child.flags.matches(s)) {
                    final ProjectNode node = new ProjectNode(child, this);
                    // Builds the whole subtree eagerly. The children graph must have no cycles, or
                    // this recursion never ends.
                    node.populateChildren();
                    out.add(node);
                    // A later node for the same info replaces the earlier one in the shared index.
                    p.nodesByInfo.put(child, node);
                }
            children = Collections.unmodifiableList(out);
        }

        // Find linked events
        final int evtCount = info.events.size();
        if (0 != evtCount) {
            final List<EventNode> out = new ArrayList<>(evtCount);
            for (final EventInfo event : info.events)
                if (!event.flags.matches(s)) {
                    final EventNode node = new EventNode(event, this);
                    out.add(node);
                    p.eventsByInfo.put(event, node);
                }
            events = Collections.unmodifiableList(out);
        }

        // Find linked fields
        final int fieldCount = info.contexts.size();
        if (0 != fieldCount) {
            final List<FieldNode> out = new ArrayList<>(fieldCount);
            for (final ErrorContext child : info.contexts)
                if (!child.flags.matches(s)) {
                    final FieldNode node = new FieldNode(this, child);
                    out.add(node);
                    p.fieldsByInfo.put(child, node);
                }
            // Only fields are sorted, by name. Children and events keep their source order.
            out.sort(Comparator.comparing(NameComparators.BY_NAME));
            fields = Collections.unmodifiableList(out);
        }
    }

    /**
     * Returns the project that owns this node, walking up parents if needed.
     */
    public final ProjectTree getProject() {
        // Recursion depth equals the node's depth in the tree.
        return null != parent ? parent.getProject() : project;
    }

    /**
     * Nodes are identified by their wrapped {@link ClassInfo}.
     */
    @Override
    public boolean equals(final Object o) {
        // Equality follows info alone, so nodes wrapping equal infos are equal even under
        // different parents. hashCode follows the same rule.
        return this == o || (o instanceof ProjectNode && info.equals(((ProjectNode) o).info));
    }

    /**
     * Hash value follows the wrapped class identity.
     */
    @Override
    public int hashCode() {
        return info.hashCode();
    }

    /**
     * Human-readable summary for tree labels.
     */
    @Override
    public String toString() {
        return info.getFullName();
    }
}
