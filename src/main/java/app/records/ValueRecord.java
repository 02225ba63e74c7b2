/*
 * Covers several record kinds, chosen by the pos the caller passes in and stored as kind. Every
 * kind reads the same length at offset 2, and getLength always returns length + 6, so the kinds
 * differ only in the text they produce. getName maps each kind from 0 to 6 to its own slice of
 * encodedStrings, and all other values share one slice. apply and toString only have text for
 * kinds 0, 2, 3 and 6; for other kinds they return the writer unchanged or fall back to
 * super.toString.
 */
package app.records;

import app.io.ByteReader;
import app.output.CodeWriter;

public class ValueRecord extends BaseNode {

    /**
     * Holds pos exactly as given; it is never range-checked, so any int is accepted and unknown
     * values take the default branches.
     */
    public final int kind;
    public final int length;

    private static short[] encodedStrings = {
            9041, 9069, 9079, 9072, 9057, 9063, 9028, 9067, 9070, 9063, 383, 349, 342, 327, 350, 343, 354, 339, 337, 345, 339, 341, 343, 321, 7732, 7702, 7709,
            7692, 7701, 7708, 7738, 7701, 7704, 7690, 7690, 7732, 7704, 7696, 7703, 7651, 7618, 7639, 7637, 7618, 7620, 7622, 7635, 7618, 7619, 5511, 5549, 5562,
            5536, 5564, 5553, 5536, 5565, 5559, 3927, 3947, 3953, 3958, 3943, 3937, 3906, 3949, 3944, 3937, 1789, 1741, 1743, 1730, 1743, 1789, 1735, 1737, 8916,
            8932, 8934, 8939, 8934, 1413, 1447, 1452, 1469, 1444, 1453, 1432, 1449, 1451, 1443, 1449, 1455, 1453, 1467, 3481, 3515, 3504, 3489, 3512, 3505, 3479,
            3512, 3509, 3495, 3495, 3481, 3509, 3517, 3514, 1015, 980, 984, 986, 983, 1005, 986, 969, 978, 986, 985, 983, 990, 1007, 962, 971, 990, 1007, 986, 985,
            983, 990, 4864, 4897, 4916, 4918, 4897, 4903, 4901, 4912, 4897, 4896, 22599, 22651, 22625, 22630, 22647, 22641, 22610, 22653, 22648, 22641, 20377,
            20411, 20400, 20385, 20408, 20401, 20356, 20405, 20407, 20415, 20405, 20403, 20401, 20391, 17734, 17764, 17775, 17790, 17767, 17774, 17736, 17767,
            17770, 17784, 17784, 17734, 17770, 17762, 17765, 21033, 21000, 21021, 21023, 21000, 21006, 21004, 21017, 21000, 21001
    };

    public ValueRecord(ByteReader reader, int pos) {
        kind = pos;
        // Every branch, default included, does the same read, so the result does not depend on
        // pos; since length is final, each path assigns it exactly once. Kind 0 has no case here
        // and goes through default.
        switch (pos) {
            case 1: {
                this.length = reader.readInt(2L);
                break;
            }
            case 2: {
                this.length = reader.readInt(2L);
                break;
            }
            case 3: {
                this.length = reader.readInt(2L);
                break;
            }
            case 4: {
                this.length = reader.readInt(2L);
                break;
            }
            case 5: {
                this.length = reader.readInt(2L);
                break;
            }
            case 6: {
                this.length = reader.readInt(2L);
                break;
            }
            case 7: {
                this.length = reader.readInt(2L);
                break;
            }
            default: {
                this.length = reader.readInt(2L);
                break;
            }
        }
    }

    @Override
    public CodeWriter apply(CodeWriter state) {
        // Only kinds 0, 2, 3 and 6 write text; for example, kind 1 or 4 returns state as is and
        // adds nothing to the output.
        switch (kind) {
            case 0: {
                // Kind 0 decodes values 39 to 48.
                return state.write(decode(39, 49, 7591));
            }
            case 2: {
                // Kind 2 decodes values 24 to 38.
                return state.write(decode(24, 39, 7801));
            }
            case 3: {
                // Kind 3 decodes values 10 to 23.
                return state.write(decode(10, 24, 306));
            }
            case 6: {
                // Kind 6 decodes values 0 to 9.
                return state.write(decode(0, 10, 8962));
            }
            default:
                return state;
        }
    }

    @Override
    public long getLength() {
        // The header size is the same for every kind: a length of 12 gives 18 whatever the kind.
        long headerSize = 6;
        long result;
        switch (kind) {
            case 0: {
                result = this.length + headerSize;
                break;
            }
            case 1: {
                result = this.length + headerSize;
                break;
            }
            case 2: {
                result = this.length + headerSize;
                break;
            }
            case 3: {
                result = this.length + headerSize;
                break;
            }
            case 4: {
                result = this.length + headerSize;
                break;
            }
            case 5: {
                result = this.length + headerSize;
                break;
            }
            case 6: {
                result = this.length + headerSize;
                break;
            }
            default: {
                result = this.length + headerSize;
                break;
            }
        }
        return result;
    }

    /**
     * Shared by apply, getName and toString, each picking its own slice and key; apply uses values
     * 0–48, getName 49–141 and toString 142–190, so the slices never overlap.
     */
    private static String decode(int start, int end, int key) {
        char[] result = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            result[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(result);
    }

    @Override
    public String getName() {
        // Each kind from 0 to 6 has its own slice; for example, kind 4 decodes values 76 to 80
        // (five chars) with key 8839. Any other kind, such as 7 or -1, decodes values 49 to 57, so
        // kind 7 shares the default here even though the constructor gives it its own case.
        switch (kind) {
            case 0:
                return decode(132, 142, 4932);
            case 1:
                return decode(110, 132, 955);
            case 2:
                return decode(95, 110, 3540);
            case 3:
                return decode(81, 95, 1480);
            case 4:
                return decode(76, 81, 8839);
            case 5:
                return decode(68, 76, 1710);
            case 6:
                return decode(58, 68, 3844);
            default:
                return decode(49, 58, 5588);
        }
    }

    @Override
    public String toString() {
        // Uses the same four kinds as apply; for example, kind 5 falls through to super.toString.
        switch (kind) {
            case 0:
                return decode(181, 191, 21101);
            case 2:
                return decode(166, 181, 17675);
            case 3:
                return decode(152, 166, 20436);
            case 6:
                return decode(142, 152, 22548);
            default:
                return super.toString();
        }
    }
}
