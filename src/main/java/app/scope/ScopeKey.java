/*
 * Declares one shared key object for each kind of entry a scope can hold. The type parameter ties
 * each key to its value type, so lookups give that type back without a cast where they are called.
 */
package app.scope;

import app.net.ConnectionEntry;
import app.net.PoolHandle;
import app.net.RouteHandle;
import app.signature.TypeMapper;
import app.table.EntryTable;
import app.table.EntryTableList;
import app.tree.BlockNode;
import app.tree.ExtractionTarget;
import app.tree.Node;
import app.tree.NodeAnnotation;
import app.tree.NodeComponent;
import app.tree.NodeData;
import app.tree.NodeExtra;
import app.tree.NodeInfo;
import app.tree.NodeMarker;
import app.tree.NodeOrder;
import app.tree.NodeProperty;
import app.tree.NodeState;
import app.tree.Operator;
import app.tree.ProgressLogger;
import app.tree.TreeItem;

/**
 * Declares no fields and no equals, so two keys match only when they are the same object, and keys
 * made elsewhere never clash with these constants.
 */
public class ScopeKey<T extends Keyed> {

  /**
   * Bucket-typed keys hold lists of values, added with addValue and read with getAll. Each kind of
   * list needs its own key.
   */
  public static final ScopeKey<Bucket<ExtractionTarget>> extractionTargetsKey = new ScopeKey<Bucket<ExtractionTarget>>();
  public static final ScopeKey<Bucket<BlockNode>> blockNodesKey = new ScopeKey<Bucket<BlockNode>>();
  public static final ScopeKey<Bucket<TreeItem>> treeItemsKey = new ScopeKey<Bucket<TreeItem>>();
  public static final ScopeKey<Bucket<Operator>> operatorsKey = new ScopeKey<Bucket<Operator>>();
  public static final ScopeKey<Bucket<NodeOrder>> nodeOrdersKey = new ScopeKey<Bucket<NodeOrder>>();
  public static final ScopeKey<Bucket<String>> stringsKey = new ScopeKey<Bucket<String>>();
  /**
   * Keys from here down each hold a single component, registered under the key its getKey returns
   * and read with get. Registering again under the same key replaces the earlier component.
   */
  public static final ScopeKey<ConnectionEntry> connectionEntryKey = new ScopeKey<ConnectionEntry>();
  public static final ScopeKey<PoolHandle> poolHandleKey = new ScopeKey<PoolHandle>();
  public static final ScopeKey<RouteHandle> routeHandleKey = new ScopeKey<RouteHandle>();
  public static final ScopeKey<NodeComponent> nodeComponentKey = new ScopeKey<NodeComponent>();
  public static final ScopeKey<TypeMapper> typeMapperKey = new ScopeKey<TypeMapper>();
  public static final ScopeKey<NodeProperty> nodePropertyKey = new ScopeKey<NodeProperty>();
  public static final ScopeKey<ProgressLogger> progressLoggerKey = new ScopeKey<ProgressLogger>();
  public static final ScopeKey<NodeState> nodeStateKey = new ScopeKey<NodeState>();
  public static final ScopeKey<NodeInfo> nodeInfoKey = new ScopeKey<NodeInfo>();
  public static final ScopeKey<EntryTable> entryTableKey = new ScopeKey<EntryTable>();
  public static final ScopeKey<EntryTableList> entryTableListKey = new ScopeKey<EntryTableList>();
  public static final ScopeKey<Node> nodeKey = new ScopeKey<Node>();
  public static final ScopeKey<NodeData> nodeDataKey = new ScopeKey<NodeData>();
  public static final ScopeKey<NodeAnnotation> nodeAnnotationKey = new ScopeKey<NodeAnnotation>();
  public static final ScopeKey<NodeMarker> nodeMarkerKey = new ScopeKey<NodeMarker>();
  public static final ScopeKey<NodeExtra> nodeExtraKey = new ScopeKey<NodeExtra>();
}
