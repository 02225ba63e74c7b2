package app.types;

import app.collect.Filter;

/**
 * A Filter over MethodType values that declares no members of its own.
 */
public final class ParamResolver implements Filter<MethodType>  {
}
