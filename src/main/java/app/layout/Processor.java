/*
 * Rewrites the flow graphs of one class's methods in two passes, each gated by a resolver option.
 * The name pass binds method parameters and expression components to label text found for
 * referenced members through FlowNode.fillLoopBody. It then runs a NodeRewriter, a
 * SubstitutionRewriter and, if any field is collapsed, a Linker over every reachable method, in
 * that order. The constant pass maps the string values of static final reference fields, found in
 * the class and its superclasses, to static field references, and pushes them through a
 * MapSubstitutor.
 */
package app.layout;

import codec2.ResolverState;
import util.collect.CollectionUtils;
import app.event.Event;
import app.binding.StaticFieldRef;
import app.expr.Annotation;
import app.expr.RefNode;
import app.expr.ResultNode;
import app.expr.ValueExpr;
import app.fold.Literal;
import functional.Visitor;
import app.model.MemberType;
import app.expr.RefNode;
import app.graph3.Node;
import renaming.Config;
import app.resolve.Option;
import app.resolve.Resolver;
import app.rewrite.NodeRewriter;
import app.rewrite4.Linker;
import app.rewrite4.MapSubstitutor;
import app.rewrite4.SubstitutionRewriter;
import app.tree7.Bucket;
import app.tree7.FlowNode;
import app.typemodel.ClassType;
import app.typemodel.Defaults;
import app.typemodel.Expression;
import app.typemodel.Type;
import app.tree7.ByteReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Handles one class in two independent passes: USE_NAME_TABLE for names, then RECOVER_TYPE_CLASH for
 * constant references.
 */
public class Processor implements Visitor {

    /**
     * Supplies the resolver, the ResolverState for Linker and class lookup by type; accept reads
     * it on every call.
     */
    public final Config config;

    @Override
    public void accept(Object _class) {
        // The visited object must be a ClassInfo; anything else fails the cast.
        ClassInfo reachable = (ClassInfo) _class;
        Config config = this.config;
        Modifier flag_user = Modifier.STATIC;
        Resolver resolver = config.resolver;

        // Each option is checked separately, so either pass, both or neither may run on one call.
        if (resolver.resolveVoid(Option.USE_NAME_TABLE).booleanValue())
        {
            if (reachable.hasSuperclass() && reachable.hasSuperclass())
            {
                // Expressions already handled for this class. A later context sharing the same
                // expression skips the component binding below but still gets its parameter
                // binding.
                Set<Expression> seen = new HashSet<Expression>();
                outer:
                for (ExecutionContext ctx : reachable.getVirtualMethods() )
                {
                    /*获取虚方法执行器的流图*/
                    FlowNode flow = ctx.getFlow();
                    if (reachable.hasSuperclass())
                    {
                        /*不含 STATIC 时从下标 1 开始*/
                        int start = !reachable.options.contains(Modifier2.STATIC) ? 1 : 0;
                        Expression c = ctx.expression; //获取虚方法执行器的表达式
                        List<Event> types = c.parameters();
                        if (!types.isEmpty()) {
                            HashMap<MemberType, MemberType> map = new HashMap<MemberType, MemberType>();
                            {
                                // Parameters are bound only when the class has exactly one extra
                                // field annotation and its children line up one to one with the
                                // parameters; for example, three parameters need three children.
                                Annotation compability_class = ctx.classInfo.extraFields.size() == 1 ? ctx.classInfo
                                        .extraFields
                                        .get(0)
                                        : null;
                                if (compability_class != null) {
                                    List<app.model.ClassType> dependency_list = compability_class.children;
                                    if (dependency_list.size() == types.size()) {

                                        ClassInfo reflect_info = ctx.classInfo;
                                        // Child i supplies the value for parameter i, so both
                                        // lists share this index.
                                        int i = start;
                                        for (int size = types.size(); i < size; i++) {
                                            Event multiple = types.get(i);
                                            app.model.ClassType iri = dependency_list.get(i);
                                            app.model.ClassType src = ValueExpr.unwrap(iri);
                                            if (src instanceof RefNode) { /*如果是引用指令*/
                                                /*获取其引用成员类型*/
                                                MemberType ref = ((RefNode) src).ref;
                                                String stem_name = FlowNode.findLabelText(ctx, ref);
                                                // A parameter whose referenced member has no label
                                                // text is left unchanged.
                                                if (stem_name != null) {
                                                    FlowNode.fillLoopBody(flow, c, reflect_info, i, multiple, ref, stem_name);
                                                }
                                            }

                                        }
                                        FlowNode.replaceTargets(map, flow);
                                    }
                                }
                            }

                        }

                        Expression query = ctx.expression; //获取虚方法执行器的表达式
                        if (!seen.add(query)) {/*如果该表达式已经遍历过*/
                            continue;
                        }
                        List<Expression.Component> bit_type_list = query.components();
                        // With no components or no extra method annotations there is nothing to
                        // bind, so the context is skipped.
                        if (bit_type_list.isEmpty() || ctx.classInfo.extraMethods
                                      .isEmpty()) {
                            continue;
                        } else {
                            // Keyed by identity, so two equal but distinct settings expressions
                            // count as separate candidates.
                            IdentityHashMap<Expression, Expression> subscribes_paths = new IdentityHashMap<Expression, Expression>();
                            // Also keyed by identity: one bucket per component object, which
                            // gathers that component's values from every extra method.
                            IdentityHashMap<Expression.Component, Bucket> buckets = new IdentityHashMap<Expression.Component, Bucket>();
                            for (ResultNode extra_decorations : ctx.classInfo.extraMethods) {
                                List<app.model.ClassType> subscribes = extra_decorations.children;
                                Expression subscribe = extra_decorations.settings;
                                subscribes_paths.put(subscribe, subscribe);
                                {
                                    int i = 0;
                                    for (int size = bit_type_list.size(); i < size; i++) {
                                        Expression.Component bit_type = bit_type_list.get(i);
                                        // A conditional component takes a value only from an extra
                                        // method whose settings expression has slot i.
                                        if (bit_type.mode == Expression.Mode.CONDITIONAL){
                                            if (!subscribe.hasSlot(i)) {
                                                continue;
                                            }
                                        }
                                        Bucket bucket = buckets.get(bit_type);
                                        if (bucket == null) {
                                            // The bucket is created with index i; its count is
                                            // later used as the slot for markSlot and
                                            // fillLoopBody.
                                            bucket = new Bucket(i);
                                            buckets.put(bit_type, bucket);
                                        }
                                        // subscribes.get(i) requires each extra method to have at
                                        // least as many children as the query has components.
                                        bucket.entries.add(subscribes.get(i));
                                    }
                                }
                            }
                            if (subscribes_paths.size() != 0) {
                                Expression subscribes_path = null;
                                // A single candidate is used as it is. With several, only one that
                                // derivesFrom the query may be chosen: a second match abandons the
                                // whole context through continue outer, and no match leaves
                                // subscribes_path null so nothing is bound.
                                switch (subscribes_paths.size()) {
                                    case 1:
                                        subscribes_path = (Expression) CollectionUtils.first(subscribes_paths
                                                .keySet());
                                        break;
                                    default:
                                        for (Expression expr : subscribes_paths
                                                .keySet()) {
                                            if (expr.derivesFrom(query)) {
                                                if (subscribes_path == null) {
                                                    subscribes_path = expr;
                                                } else {
                                                    /*多于一个候选时放弃该执行器*/
                                                    continue outer;
                                                }
                                            }
                                        }
                                        break;
                                }

                                if (subscribes_path != null) {
                                    ClassInfo classInfo = ctx.classInfo;
                                    {
                                        int i = 0;
                                        for (int size = bit_type_list.size(); i < size; i++) {
                                            Expression.Component bit_type = bit_type_list.get(i);
                                            Bucket b = buckets.get(bit_type);
                                            if (b != null) {
                                                // Entries from all extra methods collect in one
                                                // bucket, so a component is bound only when its
                                                // bucket ends with a single entry in total.
                                                if (b.entries.size() == 1 ) {
                                                    app.model.ClassType first = b.entries.iterator().next();
                                                    app.model.ClassType src = first;

                                                    if (src instanceof RefNode) {
                                                        /*获取其引用成员类型*/
                                                        MemberType ref = ((RefNode) src).ref;
                                                        String name = FlowNode.findLabelText(ctx, ref);
                                                        if (name != null) {
                                                            // An inherited component on a query that tracks
                                                            // slots is never bound; it only marks slot b.count
                                                            // on the chosen expression when the query has that
                                                            // slot. Fixed components, and inherited ones without
                                                            // slot tracking, reach fillLoopBody; any other mode
                                                            // needs the chosen expression to have slot i.
                                                            Expression.Mode mode = bit_type.mode;
                                                            if (mode == Expression.Mode.INHERITED) {
                                                                if (query.tracksSlots) {
                                                                    if (query.hasSlot(b.count)) {
                                                                        subscribes_path.markSlot(b.count);
                                                                    }
                                                                    continue;
                                                                }
                                                            } else if (mode != Expression.Mode.FIXED && !subscribes_path.hasSlot(i)) {
                                                                continue;
                                                            }
                                                            FlowNode.fillLoopBody(flow, subscribes_path, classInfo, b
                                                                         .count, bit_type.event, ref, name);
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
                }
            }
            // Runs whether or not the superclass check above passed. Each reachable method gets
            // its own NodeRewriter, which is fed every child node of its flow graph; a null child
            // list means there is nothing to visit.
            for (ExecutionContext ctx : reachable.methods)
            {
                if (ctx.isReachable()) { /*如果是可达方法*/
                    FlowNode flow_node = ctx.getFlow(); /*获取执行器的流图*/
                    List<Node> children = ByteReader.childrenOf(flow_node);
                    if (children == null) {
                        continue;
                    } else {
                        NodeRewriter visitor = new NodeRewriter(8);
                        for (Node node : children) {
                            node.onEvent(visitor);
                        }
                    }

                }
            }

            // Runs only after every reachable method has been through the NodeRewriter pass. Each
            // method gets one SubstitutionRewriter, bound to its declaring class's own type.
            for (ExecutionContext ctx : reachable.methods) {
                /*如果是可达方法*/
                if (ctx.isReachable()) {
                    /*获取流图*/
                    FlowNode flow_node =  ctx.getFlow();
                    /*获取类信息自身*/
                    Type type = ctx.classInfo.getSelf();
                    SubstitutionRewriter substitutor = new SubstitutionRewriter(config, type);
                    substitutor.applyToAll(flow_node);
                }

            }
            {
                ResolverState state = config.state;
                // Only collapsed fields are linked; if there are none, no Linker is built.
                List<ElementWriter> base = new ArrayList<ElementWriter>();
                for (ElementWriter collapsed_data_writter : reachable.fields) {
                    if (collapsed_data_writter.collapsed) {
                        base.add(collapsed_data_writter);
                    }
                }
                if (!base.isEmpty()) {
                    for (ExecutionContext ctx : reachable.methods) {
                        if (ctx.isReachable()) { /*如果是可达方法*/
                            // One Linker per reachable method, all sharing the same collapsed
                            // field list and resolver state.
                            Linker patcher = new Linker(base, ctx, state);
                            patcher.link(ctx.getFlow());
                        }
                    }

                }
            }
        }
        // When both options are on, this pass runs after the name pass and so sees the flow graphs
        // it rewrote.
        if (resolver.resolveVoid(Option.RECOVER_TYPE_CLASH).booleanValue()) {
            // Maps a string value to the static field reference built for it; only values found on
            // exactly one field survive.
            HashMap<String, RefNode> ref_type_map = new HashMap<String, RefNode>();
            Set<String> ambiguous = new HashSet<String>();
            ClassInfo parent = reachable;
            boolean is_child = true;

            while (parent != null) {
                for (ElementWriter field : parent.fields) {

                    // Only static final fields with the reference layout qualify; flag_user holds
                    // STATIC.
                    boolean flag = field.node.flags.contains(flag_user)
                            && field.node.flags.contains(Modifier.FINAL)
                            && field.node.getLayout() == Defaults.REFERENCE
                            ;
                    if (!flag) {
                        continue;
                    }
                    Literal prop = field.node.fontRef;
                    /*获取该字面量的值*/
                    Object value = prop == null ? null : prop.value;
                    // A field with no literal or a null literal value is skipped.
                    if(value == null) {
                        continue;
                    }
                    if(value instanceof String == false) {
                        // A non-string constant ends accept at once, so nothing is substituted for
                        // this class, not even strings already collected.
                        return;
                    }
                    String pv = (String) value;
                    // Duplicate values are dropped from the map after the walk, so neither field
                    // wins: if a class and its superclass both hold "id", "id" is removed.
                    if (ref_type_map.containsKey(pv)) {
                        ambiguous.add(pv);
                    } else {
                        // The reference points at parent, the class that declares the field, which
                        // may be a superclass of the visited class.
                        ref_type_map.put(pv, new RefNode(new StaticFieldRef(new app.typeref.TypeRef(field.node.getLayout(), app.typeref.TypeRef.DEFAULT_FLAGS, true), parent.getSelf(), field.getRawName())));
                    }
                }
                // Climbs one superclass per round; a class without a superclass ends the walk.
                if (!parent.hasSuperclass()) {
                    break;
                } else {
                    Type parent_type = parent.resolvedType.body;
                    parent = null;
                    // A lookup that throws leaves parent null, which ends the walk with the fields
                    // gathered so far.
                    try {
                        /*尝试查找父类*/
                        parent = config.findClass(parent_type);
                    } catch (Exception e) {
                        // 找不到父类时结束遍历
                    }

                    is_child = false;
                }
            }
            for (String keyword : ambiguous) {
                ref_type_map.remove(keyword);
            }
            // With no unique string constants there is nothing to substitute.
            if (ref_type_map.isEmpty()) {
                return;
            }

            // One MapSubstitutor is shared by all methods.
            MapSubstitutor substitutor = new MapSubstitutor(ref_type_map,0);
            for (ExecutionContext ctx : reachable.methods) {
                if (ctx.isReachable()) {/*如果是可达方法*/

                    FlowNode flow_node = ctx.getFlow(); /*获取执行器的流图*/
                    // In this pass only structured flow graphs are rewritten.
                    if (flow_node.isStructured()) {
                        List<Node> children = ByteReader.childrenOf(flow_node);
                        if (children == null) {
                            continue;
                        }

                        for (Node node : children) {
                            node.onEvent(substitutor);
                        }
                    }

                } else {
                    // Unreachable methods are skipped; later reachable methods are still rewritten.
                    continue;
                }
            }
        }

        }
        /**
         * The reachable argument is not stored; accept receives the class to process separately.
         */
        public Processor(ClassInfo reachable,Config config) {
        this.config = config;
        }

}
