/*
 * Groups overload resolvers by class, then by called method expression, in one map shared by a
 * run.
 */
package renaming;

import app.emit.OverloadResolver;
import app.layout.ClassInfo;
import app.typemodel.Expression;
import java.util.HashMap;
import java.util.Map;
import util.collect.CollectionUtils;

/**
 * The overload resolvers of one run, per class and called method, so the overloads of a method
 * are gathered once however often it is called.
 */
public class DispatchCache {
	/**
	 * The function passed in makes an empty inner map for each class. Keys use ClassInfo and
	 * Expression equality, so equal keys share one resolver.
	 */
	public final Map<ClassInfo, Map<Expression, OverloadResolver>> entries = CollectionUtils.loadingMap(cls -> new HashMap<Expression, OverloadResolver>());
}
