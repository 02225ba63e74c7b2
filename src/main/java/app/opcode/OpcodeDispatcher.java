/*
 * Handles the wide prefix: it reads the opcode byte that follows, maps it to its _WIDE token and
 * hands decoding to that token's handler with the same reader, pool and offset. The twelve
 * accepted opcodes are the loads, stores, ret and iinc that the JVM wide instruction may modify.
 * Any other opcode raises LoadException.
 */
package app.opcode;

import app.config.LoadException;
import app.serial.Table;
import app.tree7.Instruction;
import app.io.ByteReader;

// Dispatches to the handler of the widened form of the opcode that follows.
public class OpcodeDispatcher extends Operator {

    /**
     * Source of the unsupported-opcode message, decoded whole as decodeString(0, 30, 5693).
     */
    private static short[] encodedChars = {
            5738, 5716, 5721, 5720, 5661, 5716, 5710, 5661,
            5715, 5714, 5705, 5661, 5721, 5720, 5723, 5716,
            5715, 5720, 5721, 5661, 5723, 5714, 5711, 5661, 5716,
            5715, 5710, 5705, 5711, 5661
    };

    public OpcodeDispatcher() {
        super();
    }

    @Override
    public Instruction decode(TokenType opcode, ByteReader buf, Table pool, int relOffset) {
        TokenType op = TokenType.fromCode(buf.readByte(1L));

        switch (op) {
            case DLOAD:
                op = TokenType.DLOAD_WIDE;
                break;
            case FSTORE:
                op = TokenType.FSTORE_WIDE;
                break;
            case FLOAD:
                op = TokenType.FLOAD_WIDE;
                break;
            case ALOAD:
                op = TokenType.ALOAD_WIDE;
                break;
            case DSTORE:
                op = TokenType.DSTORE_WIDE;
                break;
            case ASTORE:
                op = TokenType.ASTORE_WIDE;
                break;
            case ISTORE:
                op = TokenType.ISTORE_WIDE;
                break;
            case LSTORE:
                op = TokenType.LSTORE_WIDE;
                break;
            case RET:
                op = TokenType.RET_WIDE;
                break;
            case ILOAD:
                op = TokenType.ILOAD_WIDE;
                break;
            case IINC:
                op = TokenType.IINC_WIDE;
                break;
            case LLOAD:
                op = TokenType.LLOAD_WIDE;
                break;

            default:
                // The message ends with the rejected token, so the failure names it.
                throw new LoadException(decodeString(0, 30, 5693) + op);
        }

        // op now holds the widened token, so this one call both picks the handler and tells it
        // which token it decodes.
        return op.handler.decode(op, buf, pool, relOffset);
    }

    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int k = 0; k < end - start; k++) {
            chars[k] = (char) (encodedChars[start + k] ^ key);
        }
        return new String(chars);
    }
}
