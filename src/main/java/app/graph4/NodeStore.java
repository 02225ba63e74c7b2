/*
 * Declares a store that creates, inserts and lists named nodes and records notes by range and
 * version.
 */
package app.graph4;

import java.util.List;

public interface NodeStore {
    NamedNode createNode(int id, IntRange range, long version, boolean flag);
    void insertNode(NamedNode node);
    List<NamedNode> getNodes();
    void addNote(IntRange range, long version, String note);
}
