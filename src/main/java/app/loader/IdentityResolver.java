/*
 * Implements every Resolver operation as a pass-through: types, paths, lists and the writer come
 * back as the same objects that went in. isEnabled reports false, so callers can tell that no
 * mapping is active. One shared instance is used through INSTANCE.
 */
package app.loader;

import app.output.CodeWriter;
import app.typemodel.Type;
import app.binding2.Binding;
import java.util.List;

/**
 * The mapping that maps nothing: types stay, the writer is used as it is.
 */
public class IdentityResolver implements Resolver {
	public static final IdentityResolver INSTANCE = new IdentityResolver();

	@Override
	public Type resolve(Type type) {
		return type;
	}

	@Override
	public String map(String path) {
		return path;
	}

	@Override
	public List<Type> filter(List<Type> types) {
		return types;
	}

	@Override
	public CodeWriter transform(CodeWriter writer) {
		return writer;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public List<Binding> getChildren(Type type) {
		// No inner-class entries are supplied; callers get null, not an empty list.
		return null;
	}
}
