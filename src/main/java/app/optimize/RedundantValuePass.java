/*
 * Pass over a graph that keeps a single route handle where several siblings each own one, then
 * tidies the graph's lists. For each marker with a connection entry, the children of the entry
 * group's anchor are checked for scopes that own their ROUTE handle. When two or more do, one root
 * is chosen: its handle is attached to the marker, and the other owners and all their members lose
 * ROUTE. After the last marker, the marker, pending-marker and node lists are compacted and every
 * marker is finished.
 */
package app.optimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.net.ConnectionEntry;
import app.net.RouteHandle;
import app.router.ErrorContext;
import app.router.Finisher;
import app.router.Marker;
import app.scope.BaseScope;
import app.scope.ScopeKey;
import nodeutil.Lists;
import nodeutil.NodeTreeUtils;
import passes.BasePass;

public class RedundantValuePass extends BasePass {
    private static short[] encodedStrings = new short[]{1366, 1389, 1384, 1389, 1388, 1396, 1389, 1315, 1399, 1388, 1395, 1315, 1382, 1403, 1376, 1382, 1395, 1399, 1386, 1388, 1389, 1315, 1392, 1395, 1391, 1386, 1399, 1399, 1382, 1393, 1315, 1377, 1391, 1388, 1376, 1384, 1315, 1381, 1393, 1388, 1390, 1315, 1391, 1386, 1392, 1399, 1337, 1315};

    @Override
    public void run(ErrorContext graph) {
        // A halted graph is left untouched, including the final compaction and finishing.
        if (!graph.halted) {
            Iterator markerIter = graph.markers.iterator();

            while(true) {
                while(true) {
                    Marker marker;
                    ConnectionEntry entry;
                    do {
                        // Running out of markers is the only way out of the nested loops;
                        // compaction happens here, after iteration, so graph.markers is not
                        // replaced while markerIter walks it.
                        if (!markerIter.hasNext()) {
                            graph.markers = Lists.compact(graph.markers);
                            graph.pendingMarkers = Lists.compact(graph.pendingMarkers);
                            graph.nodes = Lists.compact(graph.nodes);
                            // Finishing runs over the compacted marker list, after the marker,
                            // pending-marker and node lists have been rebuilt.
                            graph.markers.forEach(Finisher.FINISH);
                            return;
                        }

                        marker = (Marker)markerIter.next();
                        // Every marker is refreshed, including those the loop then skips for
                        // lacking an ENTRY value.
                        marker.refresh();
                        ScopeKey key = ScopeKey.ENTRY;
                        entry = (ConnectionEntry)marker.scope.lookup(key);
                    } while(entry == null);

                    Marker anchor = entry.group.anchor;
                    // With fewer than two children there cannot be two competing routes, so the
                    // marker is skipped.
                    if (anchor.children.size() >= 2) {
                        HashMap routes = new HashMap();
                        Iterator childIter = anchor.children.iterator();

                        while(childIter.hasNext()) {
                            Marker child = (Marker)childIter.next();
                            BaseScope candidate = NodeTreeUtils.scopeOf(child);
                            ScopeKey routeKey = ScopeKey.ROUTE;
                            RouteHandle handle = (RouteHandle)candidate.scope.lookup(routeKey);
                            // Only children whose handle points back to their own scope count as
                            // owners; children carrying an inherited handle are ignored. The map
                            // key is the scope, so two children sharing a scope count once.
                            if (handle != null && candidate == handle.route) {
                                routes.put(candidate, handle);
                            }
                        }

                        // If fewer than two owners remain there is nothing to merge.
                        if (routes.size() >= 2) {
                            Marker root = NodeTreeUtils.pickRoot(routes.keySet());
                            if (root == null) {
                                // When no root can be chosen, the owners and handles are reported
                                // and all routes are left as they were.
                                graph.report(decodeString(0, 48, 1283) + routes);
                            } else {
                                Iterator routeIter = routes.entrySet().iterator();

                                while(routeIter.hasNext()) {
                                    Map.Entry routeEntry = (Map.Entry)routeIter.next();
                                    Marker owner = (Marker)routeEntry.getKey();
                                    RouteHandle handle = (RouteHandle)routeEntry.getValue();
                                    // With owners A, B and C and root B, the marker is attached to
                                    // B's handle, while A, C and every member of A and C have
                                    // ROUTE cleared.
                                    if (owner == root) {
                                        marker.attach(handle);
                                    } else {
                                        ScopeKey ownerKey = ScopeKey.ROUTE;
                                        owner.scope.clearKey(ownerKey);
                                        Iterator memberIter = owner.members.iterator();

                                        while(memberIter.hasNext()) {
                                            Marker member = (Marker)memberIter.next();
                                            ScopeKey memberKey = ScopeKey.ROUTE;
                                            member.scope.clearKey(memberKey);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // XOR-decodes a slice of the string table.
    private static String decodeString(int start, int end, int keyByte) {
        char[] buf = new char[end - start];

        for(int i = 0; i < end - start; ++i) {
            buf[i] = (char)(encodedStrings[start + i] ^ keyByte);
        }

        return new String(buf);
    }

    static {
        org.slf4j.LoggerFactory.getLogger(RedundantValuePass.class);
    }
}
