package app.resolve;

/**
 * The engine's options as the driver and writers hold them: a Resolver (its get, getBoolean,
 * isEnabled and isEnabledFor read the options by key).
 */
public interface OptionSet extends Resolver {
}
