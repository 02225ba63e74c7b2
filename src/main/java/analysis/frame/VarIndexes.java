/*
 * Maps certain ElementTag ordinals to a fixed index from 0 to 3 and returns -1 for every other
 * tag.
 */
package analysis.frame;

public final
class VarIndexes {

    public static
    int getVarIndex(final ElementTag opcode) {
        // Ten runs of four consecutive ordinals, 26–29, 30–33, 34–37, 38–41, 42–45, 59–62, 63–66,
        // 67–70, 71–74 and 75–78, each map in order to 0 through 3. For example, ordinal 64
        // returns 1 and ordinal 46 returns -1.
        switch (opcode.ordinal()) {
            case 26:
            case 30:
            case 34:
            case 38:
            case 42:
            case 59:
            case 63:
            case 67:
            case 71:
            case 75: {
                return 0;
            }
            case 27:
            case 31:
            case 35:
            case 39:
            case 43:
            case 60:
            case 64:
            case 68:
            case 72:
            case 76: {
                return 1;
            }
            case 28:
            case 32:
            case 36:
            case 40:
            case 44:
            case 61:
            case 65:
            case 69:
            case 73:
            case 77: {
                return 2;
            }
            case 29:
            case 33:
            case 37:
            case 41:
            case 45:
            case 62:
            case 66:
            case 70:
            case 74:
            case 78: {
                return 3;
            }
            default: {
                return -1;
            }
        }
    }
}
