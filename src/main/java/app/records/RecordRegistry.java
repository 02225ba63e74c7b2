/*
 * Indexes records by getName in a HashMap and passes onResult on to every stored record.
 * findByName casts the found record to the caller's type, but returns null both for names not
 * present and for NamedNode instances.
 */
package app.records;

import androidx.activity.result.d_2;
import app.config.ResultListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RecordRegistry implements ResultListener {

    public final Map<String, BaseNode> recordsByName;

    public RecordRegistry(Collection<BaseNode> list) {
        this.recordsByName = new HashMap<>();

        Iterator<BaseNode> iterator = list.iterator();
        while (iterator.hasNext()) {
            BaseNode node = iterator.next();
            // If two records share a name, the later one replaces the earlier, so only the last is
            // found and visited.
            this.recordsByName.put(node.getName(), node);
        }
    }

    public <T extends BaseNode> T findByName(String name) {
        BaseNode node = this.recordsByName.get(name);

        if (node == null) {
            return null;
        }

        if (node instanceof NamedNode) {
            return null;
        }

        // The cast is unchecked; asking for the wrong T fails with ClassCastException only where
        // the caller uses the result.
        return (T) node;
    }

    @Override
    public void onResult(d_2 emitter) {
        // HashMap order is undefined, so records are not visited in the order of the input list.
        Iterator<BaseNode> iterator = this.recordsByName.values().iterator();

        while (iterator.hasNext()) {
            iterator.next().onResult(emitter);
        }
    }
}
