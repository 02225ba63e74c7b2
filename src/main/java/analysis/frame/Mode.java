/*
 * Tags a frame with how it was produced; the enum carries no behaviour of its own.
 */
package analysis.frame;

/**
 * How a frame (TypeResolution) came to be: the initial frame, one of the alternative empty frames,
 * or one resolved by simulating the instructions.
 */
public enum Mode {
   DEFAULT,
   ALTERNATE,
   RESOLVED
}
