package app.core;

/**
 * What a layout fragment writes itself to: the fragment-to-token writer
 * (app.text.layout.OpcodeEmitter).
 */
public interface Emittable {
}
