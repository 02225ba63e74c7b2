/*
 * Rewrites constant values as the shortest instruction before passing anything else on to the
 * ProgressLogger base. Null, ints from -1 to 5, longs 0 and 1, floats 0, 1 and 2, and doubles 0
 * and 1 each become a single instruction code with no operand. Other ints that fit a byte or a
 * short get an immediate operand. NodeUpdater values of sorts 1 to 8 become a field instruction
 * whose owner string is decoded from the shared short table, and every other value falls through
 * to super.visitValue.
 */
package bytecode.annotation;

import codegen.ProgressLogger;
import codegen.ValueNode;
import codegen.NodeUpdater;

 public class AnnotationValueWriter extends ProgressLogger implements ValueNode
{

	public AnnotationValueWriter(ProgressLogger delegate)
	{
		// 589824 is handed unchanged to the base constructor, together with the delegate.
		super(589824, delegate);
	}

	/**
	 * Each decodeString call reads its own slice of this table by start and end offset and applies
	 * its own XOR key, so the offsets used below must stay in step with the table's layout.
	 */
	private static short[] encodedStrings = {1735, 1761, 1770, 1789, 1770, 1700, 1767, 1770, 1765, 1772, 1700, 1736, 1767, 1770, 1784, 1784, 1712, 3200, 3213, 3204, 3217, 8818, 8825, 8814, 8825, 8759, 8820, 8825, 8822, 8831, 8759, 8796, 8823, 8813, 8826, 8820, 8829, 3733, 3742, 3721, 3742, 3792, 3731, 3742, 3729, 3736, 3792, 3763, 3728, 3729, 3736, 2916, 2927, 2936, 2927, 2849, 2914, 2927, 2912, 2921, 2849, 2888, 2914, 2913, 2927, 2938, 5103, 5092, 5107, 5092, 5034, 5097, 5092, 5099, 5090, 5034, 5068, 5099, 5105, 5088, 5090, 5088, 5111, 2907, 2896, 2887, 2896, 2846, 2909, 2896, 2911, 2902, 2846, 2914, 2905, 2910, 2883, 2885, 8213, 8222, 8201, 8222, 8272, 8211, 8222, 8209, 8216, 8272, 8253, 8198, 8203, 8218, 5747, 5752, 5743, 5752, 5686, 5749, 5752, 5751, 5758, 5686, 5722, 5745, 5752, 5739, 5752, 5754, 5741, 5756, 5739, 5945, 5938, 5925, 5938, 6012, 5951, 5938, 5949, 5940, 6012, 5905, 5948, 5948, 5951, 5942, 5938, 5949};

	/**
	 * Returns end minus start characters, one per table entry, each XORed with key; an end beyond
	 * the table length throws ArrayIndexOutOfBoundsException.
	 */
	private static String decodeString(int start, int end, int key) {
		char[] str = new char[end-start];
		for (int i= 0; i<end-start; i++) {
			str[i] = (char) (encodedStrings[start + i] ^ key);
		}
		return new String(str);
	}


    @Override
    public void visitValue(Object val) {
        if (val == null) {
            emitInsn(1);
        }
        else if (val instanceof Integer) {
            int i = ((Integer) val).intValue();
            // The code is offset from 3, so -1 maps to 2 and 5 maps to 8.
            if (i >= -1 && i <= 5) {
                emitInsn(3 + i);
            }
            else if (i <= 127 && i >= -128) {
                emitIntInsn(16, i);
            }
            else if (i <= 32767 && i >= -32768) {
                emitIntInsn(17, i);
            }
            else {
                super.visitValue(val);
            }
        }
        else if (val instanceof Long) {
            long l = ((Long) val).longValue();
            // 0 and 1 map to codes 9 and 10; the int cast here only ever sees 0 or 1.
            if (l == 0L || l == 1L) {
                emitInsn(9 + (int) l);
            }
            else {
                super.visitValue(val);
            }
        }
        else if (val instanceof Float) {
            float f = ((Float) val).floatValue();
            // 2.0F gives code 13, and -0.0F compares equal to 0.0F, so it also takes code 11; NaN
            // matches nothing and is delegated.
            if (f == 0.0F || f == 1.0F || f == 2.0F) {
                emitInsn(11 + (int) f);
            }
            else {
                super.visitValue(val);
            }
        }
        else if (val instanceof Double) {
            double d = ((Double) val).doubleValue();
            if (d == 0.0D || d == 1.0D) {
                emitInsn(14 + (int) d);
            }
            else {
                super.visitValue(val);
            }
        }else if (val instanceof NodeUpdater) {
			NodeUpdater t = (NodeUpdater)val;
			// e records whether a sort matched; a sort outside 1 to 8 leaves it false, so the
			// value reaches super.visitValue.
			boolean e = false;

			// jn and sn are decoded once per NodeUpdater and reused as the last two arguments in
			// every case.
			final String jn=decodeString(0,17,1675);
			final String sn=decodeString(17,21,3284);
            switch (t.getSort()) {
			case 1:
				// Each case emits code 178 with an owner decoded from its own slice, and the
				// slices move back through the table as the sort rises, from 131–148 for sort 1
				// down to 21–37 for sort 8.
				emitFieldInsn(178, decodeString(131,148,5971),sn,jn);
				e=true;
				break;
			case 2:
				emitFieldInsn(178, decodeString(112,131,5657),sn,jn);
				e=true;
				break;
			case 3:
				emitFieldInsn(178, decodeString(98,112,8319),sn,jn);
				e=true;
				break;
			case 4:
				emitFieldInsn(178, decodeString(83,98,2865),sn,jn);
				e=true;
				break;
			case 5:
				emitFieldInsn(178, decodeString(66,83,4997),sn,jn);
				e=true;
				break;
			case 6:
				emitFieldInsn(178, decodeString(51,66,2830),sn,jn);
				e=true;
				break;
			case 7:
				emitFieldInsn(178, decodeString(37,51,3839),sn,jn);
				e=true;
				break;	
			case 8:
				emitFieldInsn(178, decodeString(21,37,8728),sn,jn);
				e=true;
				break;
			}
			if(e)
			return;
			super.visitValue(val);
		}
		else {
            super.visitValue(val);
        }
    }

}
