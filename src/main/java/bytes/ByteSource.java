/*
 * A source that yields one byte per readByte call.
 */
package bytes;

public interface ByteSource {
    byte readByte();
}
