/*
 * Packs several unrelated roles into one class, chosen by the constructor: a reader of varints and
 * fixed-width numbers from a ByteStream, a growable long buffer, a list cursor used by repeated
 * matching, a one-entry map keyed by TypedKey id, a cache that gives each Key its own numbered
 * Event while rewriting expression trees, and a holder of a tagged constant that becomes a literal
 * node. All roles share just kind, index and value. Each method casts value to the type its role
 * needs, so calling it on an instance built for another role fails with ClassCastException. The
 * varint and fixed-width readers add index to the stream's position and store back the offset just
 * past the bytes consumed, so reads can be chained.
 */
package app.codec;

import analysis.ConstraintMap;

import app.attribute.Annotation;

import app.expr.ColumnSpec;
import app.expr.Expression;
import app.expr.RefNode;
import app.frames.NodeConverter;
import app.model.ClassType;
import app.model.MemberType;
import app.model.TypeMembers;
import app.model9.Binding;
import app.model9.PageListener;
import app.util8.CoreUtils;
import app.value.ConstantValue;
import app.value.FloatValue;
import app.value.DoubleValue;
import app.value.IntValue;
import app.value.LongValue;
import app.value.StringValue;

import bytes.ByteStream;

import descriptor2.PrimitiveType;

import com.android.tools.smali.util.ExceptionWithContext;

import app.match.Matcher;
import app.listener.Listener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nodes.DoubleLiteral;
import nodes.FloatLiteral;
import nodes.IntLiteral;
import nodes.LongLiteral;
import nodes.TextNode;

import app.event.Event;
import app.binding.Key;

import syntax.tree.TaggedType;

import text.Formatter;

import app.access.AccessMode;
import app.access.AccessVisitor;

public class ValueCursor<V> implements ValueMap, Matcher, AccessVisitor, PageListener {
    // XOR-encoded string table, read through decode()
    private static short[] ENCODED = {1114, 1137, 1148, 1136, 1130, 1137, 1131, 1146, 1133, 1146, 1147, 1087, 1129, 1150,
            1139, 1142, 1147, 1087, 1130, 1139, 1146, 1149, 1070, 1069, 1063, 1087, 1131, 1143, 1150, 1131, 1087, 1142,
            1132, 1087, 1136, 1130, 1131, 1087, 1136, 1145, 1087, 1133, 1150, 1137, 1144, 1146, 1087, 1150, 1131, 1087,
            1136, 1145, 1145, 1132, 1146, 1131, 1087, 1071, 1127, 1082, 1127, 5921, 5894, 5918, 5897, 5892, 5889, 5900,
            5960, 5917, 5892, 5901, 5898, 5977, 5978, 5968, 5960, 5889, 5894, 5916, 5901, 5903, 5901, 5914, 5960, 5901,
            5894, 5899, 5895, 5917, 5894, 5916, 5901, 5914, 5901, 5900, 5960, 5897, 5916, 5960, 5895, 5902, 5902, 5915,
            5901, 5916, 5960, 5976, 5904, 5965, 5904, 9560, 9599, 9575, 9584, 9597, 9592, 9589, 9521, 9572, 9597, 9588,
            9587, 9504, 9507, 9513, 9521, 9592, 9599, 9573, 9588, 9590, 9588, 9571, 9521, 9588, 9599, 9586, 9598, 9572,
            9599, 9573, 9588, 9571, 9588, 9589, 9521, 9584, 9573, 9521, 9598, 9591, 9591, 9570, 9588, 9573, 9521, 9505,
            9577, 9524, 9577, 5053, 5043, 5039, 8466, 8476, 8448, 4801, 4815, 4819, 681, 659, 658, 710, 649, 640, 710,
            660, 647, 648, 641, 643, 2409, 2379, 2379, 2381, 2395, 2395, 2381, 2380, 2312, 2378, 2381, 2382, 2375, 2394,
            2381, 2312, 2378, 2381, 2369, 2374, 2383, 2312, 2377, 2380, 2398, 2377, 2374, 2379, 2381, 2380, 2310, 9977,
            5625, 5598, 5574, 5585, 5596, 5593, 5588, 5520, 5571, 5593, 5578, 5589, 5520, 5525, 5588, 5520, 5590, 5599,
            5570, 5520, 5571, 5593, 5578, 5589, 5588, 5520, 5593, 5598, 5572, 5520, 5585, 5572, 5520, 5599, 5590, 5590,
            5571, 5589, 5572, 5520, 5504, 5576, 5525, 5576, 1087, 1048, 1024, 1047, 1050, 1055, 1042, 1110, 1029, 1055,
            1036, 1043, 1110, 1107, 1042, 1110, 1040, 1049, 1028, 1110, 1029, 1055, 1036, 1043, 1042, 1110, 1050, 1049,
            1048, 1041, 1110, 1047, 1026, 1110, 1049, 1040, 1040, 1029, 1043, 1026, 1110, 1094, 1038, 1107, 1038, 671,
            696, 672, 695, 698, 703, 690, 758, 677, 703, 684, 691, 758, 755, 690, 758, 688, 697, 676, 758, 677, 703,
            684, 691, 690, 762, 758, 676, 703, 689, 702, 674, 758, 691, 686, 674, 691, 696, 690, 691, 690, 758, 703,
            696, 674, 758, 695, 674, 758, 697, 688, 688, 677, 691, 674, 758, 742, 686, 755, 686, 24149, 24164, 24183,
            24164, 24168, 24160, 24177, 24160, 24183, 24190, 24171, 24164, 24168, 24160, 24120, 21960, 21956, 21893,
            21895, 21895, 21889, 21911, 21911, 21977, 21832, 16490, 16453, 16450, 16453, 16479, 16452, 16457, 16456,
            17965, 17974, 17967, 17967, 30562, 30545, 30535, 30590, 30545, 30557, 30549, 30548, 30566, 30545, 30556,
            30533, 30549, 30539, 30558, 30545, 30557, 30549, 30562, 30549, 30550, 30477, 23635, 23647, 23565, 23582,
            23560, 23593, 23582, 23571, 23562, 23578, 23618, 2842, 2877, 2853, 2866, 2879, 2874, 2871, 2931, 2848, 2874,
            2857, 2870, 2931, 2934, 2871, 2931, 2869, 2876, 2849, 2931, 2848, 2874, 2857, 2870, 2871, 2943, 2931, 2849,
            2874, 2868, 2875, 2855, 2931, 2870, 2859, 2855, 2870, 2877, 2871, 2870, 2871, 2931, 2879, 2876, 2877, 2868,
            2931, 2866, 2855, 2931, 2876, 2869, 2869, 2848, 2870, 2855, 2931, 2915, 2859, 2934, 2859, 9751, 9788, 9777,
            9789, 9767, 9788, 9766, 9783, 9760, 9783, 9782, 9842, 9764, 9779, 9790, 9787, 9782, 9842, 9761, 9787, 9768,
            9783, 9782, 9842, 9767, 9787, 9788, 9766, 9842, 9766, 9786, 9779, 9766, 9842, 9787, 9761, 9842, 9789, 9767,
            9766, 9842, 9789, 9780, 9842, 9760, 9779, 9788, 9781, 9783, 9842, 9779, 9766, 9842, 9789, 9780, 9780, 9761,
            9783, 9766, 9842, 9826, 9770, 9847, 9770, 7496, 7535, 7543, 7520, 7533, 7528, 7525, 7457, 7538, 7528, 7547,
            7524, 7457, 7460, 7525, 7457, 7527, 7534, 7539, 7457, 7538, 7528, 7547, 7524, 7525, 7457, 7540, 7528, 7535,
            7541, 7457, 7520, 7541, 7457, 7534, 7527, 7527, 7538, 7524, 7541, 7457, 7473, 7545, 7460, 7545, 2664, 2639,
            2647, 2624, 2637, 2632, 2629, 2561, 2642, 2637, 2628, 2627, 2576, 2579, 2585, 2561, 2632, 2639, 2645, 2628,
            2630, 2628, 2643, 2561, 2628, 2639, 2626, 2638, 2644, 2639, 2645, 2628, 2643, 2628, 2629, 2561, 2624, 2645,
            2561, 2638, 2631, 2631, 2642, 2628, 2645, 2561, 2577, 2649, 2564, 2649};
    // Selects which role this instance plays; fixed by the constructor used
    public final int kind;
    /**
     * Meaning depends on the role: read offset from the stream's position, list position (-1
     * before the first element), TypedKey id, fill count of the long buffer, next Event number,
     * minimum repeat count, or type tag character.
     */
    public int index;
    /**
     * Payload whose runtime type follows kind (ByteStream, long[], float[], List, Map, Matcher,
     * ConstantValue, Annotation, String, int[]); every method casts it unchecked.
     */
    public V value;

    /**
     * Any kind other than 2 or 6 gets a float[128]; kind 2 gets a long[128] for appendLong, kind 6
     * an empty Key-to-Event map for getOrCreate. index keeps its default of 0 in all three cases.
     */
    public ValueCursor(int o) {
        this.kind = o;
        if (o != 2) {
            if (o != 6) {
                this.value = (V) new float[128];
                return;
            }
            this.value = (V) new HashMap<Key, Event>();
            this.index = 0;
            return;
        }
        this.value = (V) new long[128];
    }

    /**
     * Kind 0 is the one-entry map form; put builds these when a key replaces the entry under the
     * same id.
     */
    public ValueCursor(int index, Object value) {
        kind = 0;
        this.index = index;
        this.value = (V) value;
    }

    /**
     * Passes true, which lets a fifth byte whose low nibble exceeds 7 through, so the result may
     * be negative; readVarint passes false and rejects such input.
     */
    public int readStrictVarint32() {
        return this.readRawVarint32(true);
    }

    /**
     * Decodes a little-endian base-128 varint of up to five bytes: each byte gives 7 payload bits
     * and its high bit says another byte follows. For example, bytes 0xAC 0x02 give 0x2C | (0x02
     * << 7) = 300 and advance index by 2.
     */
    public int readRawVarint32(boolean z) {
        ByteStream bytes;
        int position;
        bytes = (ByteStream) this.value;
        // Reads start at bytes.position + index; no bounds check is made, so a truncated buffer
        // raises ArrayIndexOutOfBoundsException.
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        // Masking with 0xff turns the signed byte into 0..255, so "> 127" tests the continuation
        // bit.
        int result = buffer[position++] & 0xff;

        if (result > 127) {
            int b1 = buffer[position++] & 0xff;
            result = (result & 0x7f) | ((b1 & 0x7f) << 7);
            if (b1 > 127) {
                b1 = buffer[position++] & 0xff;
                result |= (b1 & 0x7f) << 14;
                if (b1 > 127) {
                    b1 = buffer[position++] & 0xff;
                    result |= (b1 & 0x7f) << 21;
                    if (b1 > 127) {
                        byte last = buffer[position++];
                        // A negative fifth byte still has its continuation bit set, meaning the
                        // varint is longer than five bytes, which is rejected.
                        if (last < 0) {
                            throw new ExceptionWithContext(null, decode(61, 111, 5992), new Object[]{this.index});
                        }
                        else if (!z && (last & 0xf) > 7) {
                            throw new ExceptionWithContext(null, decode(0, 61, 1055), new Object[]{this.index});
                        }
                        else {
                            // Bits 4..6 of the fifth byte shift past bit 31 and are lost.
                            result |= last << 28;
                        }
                    }
                }
            }
        }
        // Converted back to an offset relative to bytes.position so the index remains valid for the
        // next read.
        this.index = position - bytes.position;
        return result;
    }

    // Skips a varint of at most five bytes
    public void skipRawVarint() {
        // Advances index past one varint without building its value; it shares the five-byte limit
        // of readRawVarint32.
        ByteStream bytes;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        // Each test increments position, including the one that ends the chain, so position ends
        // just past the terminating byte. For example 0x80 0x01 moves two bytes and 0x05 moves
        // one.
        if (buffer[position++] >= 0) {
        } else if (buffer[position++] >= 0) {
        } else if (buffer[position++] >= 0) {
        } else if (buffer[position++] >= 0) {
        } else if (buffer[position++] < 0) {
            // Reached only when all five bytes carry the continuation bit.
            throw new ExceptionWithContext(null, decode(111, 161, 9489), new Object[]{this.index});
        }
        this.index = position - bytes.position;
    }

    public int readVarint() {
        return readRawVarint32(false);
    }

    // Reads a varint and sign-extends it from the number of bits read
    public int readSignedVarint() {
        // The shift distances below are taken mod 32 because result is an int, so each pair of
        // shifts keeps the low 7, 14, 21 or 28 payload bits and copies the top one of them upward.
        ByteStream bytes;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        int b1 = buffer[position++] & 0xff;
        int result;
        if (b1 <= 127) {
            // 57 acts as 25, keeping 7 bits: 0x7F becomes -1 and 0x3F stays 63.
            result = (b1 << 57) >> 57;
        }
        else {
            result = b1 & 0x7f;
            b1 = buffer[position++] & 0xff;
            result |= (b1 & 0x7f) << 7;
            if (b1 <= 127) {
                // 50 acts as 18, keeping 14 bits: bytes 0xFF 0x7F give 0x3FFF, which becomes -1.
                result = (result << 50) >> 50;
            }
            else {
                b1 = buffer[position++] & 0xff;
                result |= (b1 & 0x7f) << 14;
                if (b1 <= 127) {
                    // 43 acts as 11, sign-extending from 21 bits.
                    result = (result << 43) >> 43;
                }
                else {
                    b1 = buffer[position++] & 0xff;
                    result |= (b1 & 0x7f) << 21;
                    if (b1 <= 127) {
                        // 36 acts as 4, sign-extending from 28 bits.
                        result = (result << 36) >> 36;
                    }
                    else {
                        // A fifth byte with its high bit set would make the varint longer than
                        // five bytes.
                        b1 = buffer[position++] & 0xff;
                        if (b1 > 127) {
                            throw new ExceptionWithContext(null, decode(603, 653, 2593), new Object[]{this.index});
                        }
                        // With five bytes all 32 bits are filled, so no sign extension is needed;
                        // bits of the fifth byte above bit 3 shift out.
                        result |= b1 << 28;
                    }
                }
            }
        }
        this.index = position - bytes.position;
        return result;
    }

    // Signed little-endian read of 1 to 4 bytes
    public int readLittleEndianInt(int length) {
        // Every byte below the last is masked and the last is left signed, so the top byte read
        // sets the sign. For example, length 2 with bytes 0xFF 0x7F gives 0x7FFF, and 0xFF 0xFF
        // gives -1.
        ByteStream bytes;
        int result;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        switch (length) {
            default:
                throw new ExceptionWithContext(null, decode(214, 258, 5552), new Object[]{length, this.index});
            case 4:
                result = (buffer[position]&0xff) |
                        (buffer[position+1]&0xff)  << 8 |
                        (buffer[position+2] & 0xff) << 16 |
                        (buffer[position+3] & 0xff) << 24;
                break;
            case 3:
                result = (buffer[position]&0xff) |
                        (buffer[position+1]&0xff) << 8 |
                        buffer[position+2] << 16;
                break;
            case 2:
                result = (buffer[position]&0xff) |
                        buffer[position+1] << 8;
                break;
            case 1:
                // A single byte is sign-extended, so 0x80 reads as -128.
                result = buffer[position];
                break;
        }
        // The index stays relative to bytes.position, so the cursor moves by exactly length bytes
        // even when the stream starts partway into its array.
        this.index = position + length - bytes.position;
        return result;
    }

    // Reads 1 to 4 little-endian bytes into the high end of an int
    public int readBigEndianInt(int length) {
        ByteStream bytes;
        int result;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        switch (length) {
            default:
                throw new ExceptionWithContext(null, decode(303, 363, 726), new Object[]{length, this.index});
            // With four bytes the whole int is filled, so this case gives the same value as
            // readLittleEndianInt(4).
            case 4:
                result = (buffer[position]&0xff) |
                        ((buffer[position+1]&0xff) << 8) |
                        ((buffer[position+2]&0xff) << 16) |
                        (buffer[position+3] << 24);
                break;
            case 3:
                // Shorter lengths leave the low bytes zero. For example, length 2 with bytes 0x34
                // 0x12 gives 0x12340000.
                result = ((buffer[position]&0xff) << 8) |
                        ((buffer[position+1]&0xff) << 16) |
                        (buffer[position+2] << 24);
                break;
            case 2:
                result = ((buffer[position]&0xff) << 16) |
                        (buffer[position+1] << 24);
                break;
            case 1:
                // The sign comes from the last byte read, since it always lands in bits 24..31.
                result = buffer[position] << 24;
                break;
        }
        this.index = position + length - bytes.position;
        return result;
    }

    // Signed little-endian read of 1 to 8 bytes
    public long readLittleEndianLong(int length) {
        // As in readLittleEndianInt, only the last byte keeps its sign, so the value is
        // sign-extended from 8 * length bits.
        ByteStream bytes;
        long result;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        switch (length) {
            default:
                throw new ExceptionWithContext(null, decode(258, 303, 1142), new Object[]{length, this.index});
            case 8:
                result = ((buffer[position]&0xff))
                        | ((long) (buffer[position+1]&0xff)) << 8
                        | ((long) (buffer[position+2]&0xff)) << 16
                        | ((long) (buffer[position+3]&0xff)) << 24
                        | ((long) (buffer[position+4]&0xff)) << 32
                        | ((long) (buffer[position+5]&0xff)) << 40
                        | ((long) (buffer[position+6]&0xff)) << 48
                        | ((long) buffer[position+7]) << 56;
                break;
            case 7:
                result = ((buffer[position]&0xff))
                        | ((long) (buffer[position+1]&0xff)) << 8
                        | ((long) (buffer[position+2]&0xff)) << 16
                        | ((long) (buffer[position+3]&0xff)) << 24
                        | ((long) (buffer[position+4]&0xff)) << 32
                        | ((long) (buffer[position+5]&0xff)) << 40
                        | ((long) buffer[position+6]) << 48;
                break;
            case 6:
                result = ((buffer[position]&0xff))
                        | ((long) (buffer[position+1]&0xff)) << 8
                        | ((long) (buffer[position+2]&0xff)) << 16
                        | ((long) (buffer[position+3]&0xff)) << 24
                        | ((long) (buffer[position+4]&0xff)) << 32
                        | ((long) buffer[position+5]) << 40;
                break;
            case 5:
                result = ((buffer[position]&0xff))
                        | ((long) (buffer[position+1]&0xff)) << 8
                        | ((long) (buffer[position+2]&0xff)) << 16
                        | ((long) (buffer[position+3]&0xff)) << 24
                        | ((long) buffer[position+4]) << 32;
                break;
            case 4:
                result = ((buffer[position]&0xff))
                        | ((long) (buffer[position+1]&0xff)) << 8
                        | ((long) (buffer[position+2]&0xff)) << 16
                        | ((long) buffer[position+3]) << 24;
                break;
            case 3:
                // The first two terms are int arithmetic; they are nonnegative, so widening them
                // to long when OR-ed with the long third term does not alter them.
                result = (buffer[position]&0xff)
                        | (buffer[position+1]&0xff) << 8
                        | ((long) buffer[position+2]) << 16;
                break;
            case 2:
                result = (buffer[position]&0xff)
                        | ((long) buffer[position+1]) << 8;
                break;
            case 1:
                // One byte is sign-extended to a long, so 0xFF reads as -1.
                result = buffer[position];
                break;
        }
        this.index = position + length - bytes.position;
        return result;
    }

    // Reads 1 to 8 little-endian bytes into the high end of a long
    public long readBigEndianLong(int length) {
        // Lengths below 8 shift the bytes so the last one lands in bits 56..63, leaving the low
        // bits zero; the sign comes from the last byte.
        ByteStream bytes;
        long result;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        switch (length) {
            default:
                throw new ExceptionWithContext(null, decode(433, 494, 2899), new Object[]{length, this.index});
            // Eight bytes fill the long, so this equals readLittleEndianLong(8) with the terms
            // listed in another order.
            case 8:
                result = ((buffer[position]&0xff))
                        | ((long) buffer[position+7]) << 56
                        | ((long) (buffer[position+6]&0xff)) << 48
                        | ((long) (buffer[position+5]&0xff)) << 40
                        | ((long) (buffer[position+4]&0xff)) << 32
                        | ((long) (buffer[position+3]&0xff)) << 24
                        | ((long) (buffer[position+2]&0xff)) << 16
                        | ((long) (buffer[position+1]&0xff)) << 8;
                break;
            case 7:
                // For example, seven bytes 01 02 03 04 05 06 07 give 0x0706050403020100.
                result = ((long) (buffer[position]&0xff)) << 8
                        | ((long) (buffer[position+1]&0xff)) << 16
                        | ((long) (buffer[position+2]&0xff)) << 24
                        | ((long) (buffer[position+3]&0xff)) << 32
                        | ((long) (buffer[position+4]&0xff)) << 40
                        | ((long) (buffer[position+5]&0xff)) << 48
                        | ((long) buffer[position+6]) << 56;
                break;
            case 6:
                result = ((long) (buffer[position]&0xff)) << 16
                        | ((long) (buffer[position+1]&0xff)) << 24
                        | ((long) (buffer[position+2]&0xff)) << 32
                        | ((long) (buffer[position+3]&0xff)) << 40
                        | ((long) (buffer[position+4]&0xff)) << 48
                        | ((long) buffer[position+5]) << 56;
                break;
            case 5:
                result = ((long) (buffer[position]&0xff)) << 24
                        | ((long) (buffer[position+1]&0xff)) << 32
                        | ((long) (buffer[position+2]&0xff)) << 40
                        | ((long) (buffer[position+3]&0xff)) << 48
                        | ((long) buffer[position+4]) << 56;
                break;
            case 4:
                result = ((long) (buffer[position]&0xff)) << 32
                        | ((long) (buffer[position+1]&0xff)) << 40
                        | ((long) (buffer[position+2]&0xff)) << 48
                        | ((long) buffer[position+3]) << 56;
                break;
            case 3:
                result = ((long) (buffer[position]&0xff)) << 40
                        | ((long) (buffer[position+1]&0xff)) << 48
                        | ((long) buffer[position+2]) << 56;
                break;
            case 2:
                result = ((long) (buffer[position]&0xff)) << 48
                        | ((long) buffer[position+1]) << 56;
                break;
            case 1:
                // A single byte 0x40 gives 0x4000000000000000.
                result = ((long) buffer[position]) << 56;
                break;
        }
        this.index = position + length - bytes.position;
        return result;
    }

    // Unsigned little-endian read of 1 to 4 bytes; a negative 4-byte value is rejected
    public int readPartialInt(int length) {
        // Unlike readLittleEndianInt, bytes are zero-extended, so the result is never negative.
        // Length 3 with bytes 0xFF 0xFF 0xFF gives 16777215, not -1.
        ByteStream bytes;
        int result;
        int position;
        bytes = (ByteStream) this.value;
        position = bytes.position + this.index;
        byte[] buffer = bytes.data;
        switch (length) {
            default:
                throw new ExceptionWithContext(null, decode(558, 603, 7425), new Object[]{length, this.index});
            case 4:
                // A set high bit in the fourth byte would make the int negative, so it is rejected
                // before any bits are combined.
                if (buffer[position + 3] < 0) {
                    throw new ExceptionWithContext(null, decode(494, 558, 9810), new Object[]{this.index});
                }
                result = buffer[position + 3] << 24;
                result |= (buffer[position + 2] & 0xff) << 16;
                result |= (buffer[position + 1] & 0xff) << 8;
                result |= buffer[position] & 0xff;
                break;
            case 3:
                result = (buffer[position + 2] & 0xff) << 16;
                result |= (buffer[position + 1] & 0xff) << 8;
                result |= buffer[position] & 0xff;
                break;
            case 2:
                result = (buffer[position + 1] & 0xff) << 8;
                result |= buffer[position] & 0xff;
                break;
            case 1:
                result = buffer[position] & 0xff;
                break;
        }
        this.index = position + length - bytes.position;
        return result;
    }

    // The index holds a type tag character; the matching literal node is stored on the converter
    @Override
    public void onEvent(Binding k) {
        // The binding must be a NodeConverter, and value must be the ConstantValue subtype that
        // matches the tag, or a ClassCastException follows.
        NodeConverter nc = (NodeConverter) k;
        TaggedType bm;
        // Cases are character codes; for example 74 ('J') yields a LongLiteral and 115 ('s') a
        // TextNode. The other integral tags all produce an IntLiteral and differ only in the
        // PrimitiveType they pass.
        switch (this.index) {
            case 66:
                bm = new TaggedType(new IntLiteral(PrimitiveType.BYTE, ((IntValue) (ConstantValue) this.value).value));
                break;
            case 67:
                bm = new TaggedType(new IntLiteral(PrimitiveType.CHAR, ((IntValue) (ConstantValue) this.value).value));
                break;
            case 68:
                bm = new TaggedType(new DoubleLiteral(((DoubleValue) (ConstantValue) this.value).value));
                break;

            case 70:
                bm = new TaggedType(new FloatLiteral(((FloatValue) (ConstantValue) this.value).value));
                break;
            case 83:
                bm = new TaggedType(new IntLiteral(PrimitiveType.SHORT, ((IntValue) (ConstantValue) this.value).value));
                break;
            case 90:
                bm = new TaggedType(new IntLiteral(PrimitiveType.BOOLEAN, ((IntValue) (ConstantValue) this.value).value));
                break;
            case 115:
                bm = new TaggedType(new TextNode(((StringValue) (ConstantValue) this.value).value));
                break;

            case 74:
                bm = new TaggedType(new LongLiteral(((LongValue) (ConstantValue) this.value).value));
                break;

            case 73:
                bm = new TaggedType(new IntLiteral(PrimitiveType.INT_FLAGGED, ((IntValue) (ConstantValue) this.value).value));
                break;
            // An unrecognized tag returns early and leaves the converter's environment as it was.
            default: return;
        }
        nc.environment = bm;
    }

    /**
     * Starts before the first element (-1), so the first advance lands on element 0.
     */
    public ValueCursor(List value) {
        this.kind = 5;
        this.value = (V) value;
        this.index = -1;
    }

    /**
     * Kind 7 pairs an int array with an index; no method shown here reads this role.
     */
    public ValueCursor(int index, int[] value) {
        this.kind = 7;
        this.index = index;
        this.value = (V) value;
    }

    /**
     * Kind 8 pairs a tag character in index with a constant in value, the shape onEvent expects.
     */
    public ValueCursor(int index, ConstantValue value) {
        this.kind = 8;
        this.index = index;
        this.value = (V) value;
    }

    /**
     * Kind 3; toString prints the index and the annotation.
     */
    public ValueCursor(int index, Annotation value) {
        this.kind = 3;
        this.index = index;
        this.value = (V) value;
    }

    /**
     * Kind 4 holds an inner Matcher, with index as the minimum number of consecutive matches
     * matchesNode requires.
     */
    public ValueCursor(int index, Matcher value) {
        this.kind = 4;
        this.value = (V) value;
        this.index = index;
    }

    /**
     * Kind 9; toString prints the string along with the index.
     */
    public ValueCursor(String value, int index) {
        this.kind = 9;
        this.value = (V) value;
        this.index = index;
    }

    /**
     * Kind 10 holds a stream and a starting offset for the byte readers.
     */
    public ValueCursor(ByteStream value, int index) {
        this.kind = 10;
        this.value = (V) value;
        this.index = index;
    }

    /**
     * Delegates to the stream's peekByteAt with the raw index (not added to the stream's position,
     * unlike the readers above) and then moves one byte on.
     */
    public int readByte() {
        int oldPos = index;
        int result = ((ByteStream) value).peekByteAt(oldPos);
        this.index = oldPos + 1;
        return result;
    }

    /**
     * Stores at index and then grows the array to double its size as soon as it becomes full, so
     * after every call index is a free slot. For example, the 128th append makes index 128 and
     * swaps in a long[256] holding the 128 values.
     */
    public void appendLong(long i) {
        int oldPos = index++;
        ((long[]) value)[oldPos] = i;
        if (((long[]) value).length == index) {
            long[] result = new long[index << 1];
            System.arraycopy((long[]) value, 0, result, 0, index);
            value = (V) result;
        }
    }

    /**
     * Never moves below 0.
     */
    public void rewindOne() {
        int oldPos = this.index;
        if (oldPos > 0) {
            this.index = oldPos - 1;
        }
    }

    // Succeeds when the held element matches at least index times in a row
    @Override
    public boolean matchesNode(ValueCursor c, Listener l) {
        // The loop runs on a copy, so when too few matches occur the caller's cursor c is left
        // untouched.
        ValueCursor before = c.copy();
        int j = 0;
        // Each successful inner match moves the copy along the shared list; the loop ends at the
        // first failure.
        while (((Matcher) this.value).matchesNode(before, l)) {
            j++;
        }
        if (j < this.index) {
            return false;
        }
        // On success the caller's cursor jumps to where the last successful inner match left the
        // copy.
        c.resetTo(before);
        return true;
    }

    /**
     * Moves forward only while not past the end and reports whether a current element exists. With
     * two elements, starting at -1, calls return true, true, then false, and index then stays at
     * 2.
     */
    public boolean advance() {
        if (!this.atEnd()) {
            this.index++;
        }
        return !this.atEnd();
    }

    /** Moves the list cursor back to the first element. */
    public void reset() {
        this.index = 0;
    }

    /**
     * Takes the current element out of the list; the cursor steps back, so the next advance
     * reaches the element that followed it.
     */
    public void remove() {
        ((List) this.value).remove(this.index);
        // Stepping back keeps the following element, which has shifted into this slot, from being
        // skipped by the next advance.
        this.index--;
    }

    /**
     * Index -1 is not at the end, so a fresh cursor over an empty list reports false until
     * advanced.
     */
    public boolean atEnd() {
        return this.index >= ((List) this.value).size();
    }

    /**
     * Shares the given list and keeps its own position; copy and resetTo depend on that sharing.
     */
    public ValueCursor(List value, int index) {
        this.kind = 5;
        this.value = (V) value;
        this.index = index;
    }

    /**
     * Only cursors over the same list instance (compared by identity) can exchange positions; any
     * other list throws.
     */
    public void resetTo(ValueCursor c) {
        if ((List) this.value != (List) c.value) {
            throw new IllegalStateException();

        }
        this.index = c.index;
    }

    /**
     * The copy has its own index but the same list, so removals made through either cursor are
     * seen by both.
     */
    public ValueCursor copy() {
        return new ValueCursor((List) this.value, this.index);
    }

    /**
     * True only when an element follows the current one, which needs index < size - 1; an empty
     * list gives false even at -1.
     */
    public boolean hasNext() {
        return this.index < ((List) this.value).size() - 1;
    }

    /**
     * Never changes this map: a matching id yields the shared empty map, and any other id returns
     * this same instance.
     */
    @Override
    public <V> ValueMap remove(TypedKey<V> key) {
        CoreUtils.checkNotNull(key, decode(161, 164, 5078));
        if (key.id == this.index) {
            return ValueMap.EMPTY;
        }
        return this;
    }

    @Override
    public <V> ValueMap put(TypedKey<V> key, V value) {
        CoreUtils.checkNotNull(key, decode(167, 170, 4778));
        // Same id: a new one-entry map holds the new value in place of the old one.
        if (key.id == this.index) {
            return new ValueCursor<>(key.id, value);
        } else {
            // Different id: both entries move into a PairValueMap, the existing one listed first.
            return new PairValueMap(this.index, this.value, key.id, value);
        }
    }

    /**
     * Lookup compares only the key's id; a different id gives null.
     */
    @Override
    public <V> V get(TypedKey<V> key) {
        CoreUtils.checkNotNull(key, decode(164, 167, 8569));
        if (key.id == this.index) {
            return (V) this.value;
        }
        return null;
    }

    /**
     * Nothing to do when the type members end.
     */
    @Override
    public void onEnd(TypeMembers context) {

    }

    // Returns the event cached for the key, creating a freshly numbered one on first use
    public Event getOrCreate(Key key) {
        // A hit returns the same Event for every later lookup of an equal key, so each key maps to
        // one Event.
        Event t = ((Map<Key, Event>) this.value).get(key);
        if (t != null) return t;
        // index serves as a counter here: it grows only when a new Event is made, so the first new
        // key gets 0, the second 1, and so on. The Event also carries the key's own index.
        t = new Event(androidx.activity.result.a_2.a(decode(213, 214, 9871)).append(index++).toString(), key.index);
        ((Map<Key, Event>) this.value).put(key, t);
        return t;
    }

    /**
     * Rejects negative positions and positions past the fill count.
     */
    public long getLong(int i) {
        if (i > this.index || i < 0) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return ((long[]) this.value)[i];
    }

    /**
     * Fails with distinct messages before the first element and past the last; otherwise returns
     * the element, which may be null.
     */
    public Object current() {
        if (index < 0) {
            throw new IllegalStateException(decode(182, 213, 2344));
        }
        if (index >= ((List) value).size()) {
            throw new IllegalStateException(decode(170, 182, 742));
        }
        return ((List) value).get(index);
    }

    /**
     * Kinds other than 3, 5 and 9 use the default Object text.
     */
    @Override
    public String toString() {
        switch (kind) {
            case 3:
                return androidx.activity.result.a_2.a(decode(400, 422, 30512)).append(index).append(decode(422, 433, 23679))
                        .append((Annotation) value).append('}').toString();
            case 5:
                {
                    String s;
                    // A list cursor prints its current element, with fixed markers for a position
                    // past the end and for a null element; before the first element it prints the
                    // default Object text.
                    if (atEnd()) {
                        s = decode(388, 396, 16428);
                    } else if (index < 0) {
                        s = super.toString();
                    } else {
                        Object item = ((List) value).get(index);
                        s = item == null ? decode(396, 400, 17987) : item.toString();
                    }
                    return s;
                }
            case 9:
                return Formatter.appendAndBuild(androidx.activity.result.a_2.a(decode(363, 378, 24069)).append((String) value)
                        .append(decode(378, 387, 21988)), index, decode(387, 388, 21813));
            default:
                return super.toString();
        }
    }

    /**
     * Keys are handled through visitMember instead; this transform always throws.
     */
    @Override
    public Key transformKey(Key k, ConstraintMap context, TypeMembers directives, AccessMode variables) {
        throw new UnsupportedOperationException();
    }

    /**
     * Passing this as the visitor makes nested parts of the expression come back through these
     * methods.
     */
    @Override
    public Expression transformExpression(Expression x, ConstraintMap context, TypeMembers directives, AccessMode variables) {
        return (Expression) x.withArguments(this, context, directives, variables);
    }

    @Override
    public ClassType rewriteExpression(ClassType x, ConstraintMap context, TypeMembers directives, AccessMode variables) {
        // A column reference becomes a reference to that column's Event; because getOrCreate
        // caches, two references to the same column share one Event.
        if (x instanceof ColumnSpec) {
            ColumnSpec r = ((ColumnSpec) x);
            return new RefNode(getOrCreate(r.column));
        }
        else return x.withArguments(this, context, directives, variables);
    }

    @Override
    public MemberType visitMember(MemberType i, ConstraintMap m, TypeMembers h, AccessMode s) {
        // Each Key is replaced by its cached Event; any other member is rebuilt with its type
        // arguments visited by this same cursor.
        if (i instanceof Key) return getOrCreate((Key) i);
        else return i.withTypeArgs(this, m, h, s);
    }

    // Decodes the characters ENCODED[start..end) with the given XOR key
    private static String decode(int start, int end, int key) {
        // Yields end - start characters, each the stored value XOR-ed with key.
        char[] cs = new char[end - start];
        for (int n = 0; n < end - start; n++) {
            cs[n] = (char) (ENCODED[start + n] ^ key);
        }
        return new String(cs);
    }
}
