package app.types;

import app.collect.Filter;

/**
 * A Filter over MethodType values that accepts the methods taking parameters (nothing uses it; its
 * name is all that tells what it accepts).
 */
public final class ParamResolver implements Filter<MethodType>  {

    @Override
    public boolean test(MethodType member) {
        return member != null && !member.getChildren().isEmpty();
    }
}
