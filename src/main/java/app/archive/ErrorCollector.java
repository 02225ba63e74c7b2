/*
 * Collects failures reported by a Dex2jar session: file-level exceptions go into a list, and
 * method-level ones into a map keyed by method node. For a failed method it also writes
 * replacement bytecode, so the generated method throws an exception carrying the stack trace text
 * instead of being left empty. hasErrors reports whether either collection holds anything.
 */
package app.archive;

import app.rewrite.NodeRewriter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.googlecode.d2j.Method;
import com.googlecode.d2j.dex.DexExceptionHandler;
import com.googlecode.d2j.node.DexMethodNode;
import org.objectweb.asm.MethodVisitor;

public final class ErrorCollector implements DexExceptionHandler {
	/**
	 * Insertion order is kept; a repeated node replaces its exception but keeps its first
	 * position.
	 */
	public final Map<DexMethodNode, Exception> failures;
	public List<Exception> errors;

	public ErrorCollector() {
		this.failures = new LinkedHashMap<DexMethodNode, Exception>();
		this.errors = new ArrayList<Exception>();
	}

	@Override
	public void handleFileException(final Exception throwable) {
		this.errors.add(throwable);
	}

	@Override
	public void handleMethodTranslateException(final Method model, final DexMethodNode en, final MethodVisitor progressLogger, final Exception ex) {
		// model is checked before anything is recorded, so a null model leaves both collections
		// unchanged.
		NodeRewriter.checkNotNullMessage(model, decodeString(0, 6, 7929));
		this.failures.put(en, ex);
		final StringWriter sw = new StringWriter();
		sw.append(decodeString(6, 31, 7431));
		ex.printStackTrace(new PrintWriter(sw));
		// emit bytecode that constructs and throws an exception carrying the stack trace
		progressLogger.visitTypeInsn(187, decodeString(31, 57, 4733));
		progressLogger.visitInsn(89);
		progressLogger.visitLdcInsn(sw.toString());
		progressLogger.visitMethodInsn(183, decodeString(57, 83, 7321), decodeString(83, 89, 3607), decodeString(89, 110, 1126), false);
		progressLogger.visitInsn(191);
	}

	public final boolean hasErrors() {
		return !this.failures.isEmpty() || !this.errors.isEmpty();
	}

	private static short[] encodedStrings = {
        /*     0 */ 7828, 7836, 7821, 7825, 7830, 7837, 7523, 7477, 7533, 7463,
        /*    10 */ 7521, 7526, 7534, 7531, 7522, 7523, 7463, 7539, 7528, 7463,
        /*    20 */ 7539, 7541, 7526, 7529, 7540, 7531, 7526, 7539, 7522, 7485,
        /*    30 */ 7463, 4631, 4636, 4619, 4636, 4690, 4625, 4636, 4627, 4634,
        /*    40 */ 4690, 4655, 4616, 4627, 4617, 4628, 4624, 4632, 4664, 4613,
        /*    50 */ 4638, 4632, 4621, 4617, 4628, 4626, 4627, 7411, 7416, 7407,
        /*    60 */ 7416, 7350, 7413, 7416, 7415, 7422, 7350, 7371, 7404, 7415,
        /*    70 */ 7405, 7408, 7412, 7420, 7388, 7393, 7418, 7420, 7401, 7405,
        /*    80 */ 7408, 7414, 7415, 3627, 3710, 3705, 3710, 3683, 3625, 1102,
        /*    90 */ 1066, 1036, 1031, 1040, 1031, 1097, 1034, 1031, 1032, 1025,
        /*   100 */ 1097, 1077, 1042, 1044, 1039, 1032, 1025, 1117, 1103, 1072
	};

	/**
	 * Same XOR slice scheme as ArchiveExtractor: n is the start index, from the exclusive end and
	 * to the key.
	 */
	private static String decodeString(int n, int from, int to) {
		char[] cs = new char[from - n];
		for(int i = 0; i < from - n; i++) {
			cs[i] = (char)(encodedStrings[n + i] ^ to);
		}
		return new String(cs);
	}
}
