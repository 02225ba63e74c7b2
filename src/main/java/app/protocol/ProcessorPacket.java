/*
 * Packet binding a TypeNode handler to a MethodType descriptor. It has a fixed size of 4, and its
 * name comes from a private XOR table.
 */
package app.protocol;

import app.types.MethodType;
import app.types.TypeNode;
import app.util8.CoreUtils;

public final class ProcessorPacket extends NodeUpdater {
	public final MethodType descriptor;
	public final TypeNode handler;

    private static short[] encodedText = {
        3847, 3884, 3873, 3886, 3885, 3889, 3883, 3884, 3877, 3855, 3879, 3894, 3882, 3885, 3878, 9409, 9418, 9415, 9416, 9419, 9431, 9421, 9418, 9411, 9456, 9437, 9428, 9409
        };

	public ProcessorPacket(TypeNode handler, MethodType descriptor) {
		// The size is a constant 4 regardless of handler or descriptor.
		super(decodeText(0, 15, 3906), 4);
		// Only handler is checked; descriptor is stored even when null.
		CoreUtils.checkNotNull(handler, decodeText(15, 28, 9380));
		this.handler = (TypeNode) handler;
		this.descriptor = descriptor;
	}

    private static String decodeText(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char)(encodedText[start + i] ^ key);
        }
        return new String(result);
    }
}
