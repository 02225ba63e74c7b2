/*
 * Holds three shared TypedKey constants, typed for a TypeNode, a SyntaxNode and a list of
 * TypeNode. Their names are decoded from a masked character table when the class initializes. Code
 * that stores and looks up these kinds of values must use these same key instances.
 */
package app.node;

import app.codec.TypedKey;
import app.types.TypeNode;

import java.util.List;

public final class Markers
{
	/**
	 * Must be filled before the key fields initialize; the static block precedes them in source
	 * order, so decode sees a populated table.
	 */
	private static short[] encoded;

	static
	{
		encoded = new short[] {
			(short)0x2D0A,
			(short)0x2D2E,
			(short)0x2D30,
			(short)0x2D2D,
			(short)0x2D3A,
			(short)0x2D31,
			(short)0x2D10,
			(short)0x2D37,
			(short)0x2D3F,
			(short)0x2D36,
			(short)0x1C12,
			(short)0x1C23,
			(short)0x1C30,
			(short)0x1C27,
			(short)0x1C2C,
			(short)0x1C36,
			(short)0x1C0E,
			(short)0x1C23,
			(short)0x1C2F,
			(short)0x1C20,
			(short)0x1C26,
			(short)0x1C23,
			(short)0x1C00,
			(short)0x1C2B,
			(short)0x1C2C,
			(short)0x1C26,
			(short)0x1C2B,
			(short)0x1C2C,
			(short)0x1C25,
			(short)0x0451,
			(short)0x047C,
			(short)0x0475,
			(short)0x0460,
			(short)0x0444,
			(short)0x0477,
			(short)0x0462,
			(short)0x0470,
			(short)0x0468,
			(short)0x0460,
			(short)0x046B,
			(short)0x0471,
			(short)0x0476,
		};
	}

	/**
	 * Each key takes its own slice and mask: entries 0-9, 10-28 and 29-41 of encoded.
	 */
	public static final TypedKey<TypeNode> typeMarkers = new TypedKey<>(decode(0, 10, 0x2D59));
	public static final TypedKey<SyntaxNode> lineMarkers = new TypedKey<>(decode(10, 29, 0x1C42));
	public static final TypedKey<List<TypeNode>> linkMarkers = new TypedKey<>(decode(29, 42, 0x0405));

	/**
	 * XORs each short in encoded[offset..limit) with chunk to produce limit - offset characters.
	 */
	private static String decode(int offset, int limit, int chunk)
	{
		var chars = new char[limit - offset];
		
		for (var i = 0; i < limit - offset; ++i)
		{
			chars[i] = (char)(encoded[offset + i] ^ chunk);
		}
		
		return new String(chars);
	}
}
