/*
 * Turns an input file into the output of a Dex2jar session: the input is either a single dex image
 * or a zip-style archive whose matching entries are read as several dex images. The file's first
 * bytes are compared against two signature strings to choose the path. The session's switches come
 * from the given Options, and translation exceptions go to the ErrorCollector. Output goes
 * straight to an existing directory; otherwise it goes into an archive file system created at the
 * output path. Every literal string comes from decodeString over the shared encodedStrings table.
 */
package app.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.spi.FileSystemProvider;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import ast.Options;

import app.zip.ByteArrayAccess;
import app.zip.CentralDirectoryEntry;
import app.zip.ZipFile2;

import com.googlecode.d2j.dex.Dex2jar;
import com.googlecode.d2j.reader.BaseDexFileReader;
import com.googlecode.d2j.reader.DexFileReader;
import com.googlecode.d2j.reader.MultiDexFileReader;

public final class ArchiveExtractor {
	/**
	 * Assigned once in the static block at the end of the class; the public constructor still
	 * allows other instances.
	 */
	public static final ArchiveExtractor instance;

	public ArchiveExtractor() {}

	/**
	 * Any Throwable, including checked IOExceptions, is rethrown unchanged through sneakyThrow, so
	 * callers can receive checked exceptions this signature does not declare.
	 */
	public final void extract(final File input, final File output, final Options options, final ErrorCollector listener) {
		try {
			final byte[] bytes = Files.readAllBytes(input.toPath());
			// Also guards the three-byte String built on the next check, which needs at least
			// three bytes.
			if (bytes.length < 3) {
				throw new IOException(decodeString(134, 164, 5491));
			}
			BaseDexFileReader me;
			// ISO_8859_1 maps each byte to the char of the same value, so this compares raw bytes
			// with the decoded signature.
			if (decodeString(0, 3, 7222).equals(new String(bytes, 0, 3, StandardCharsets.ISO_8859_1))) {
				me = new DexFileReader(bytes);
			}
			else {
				if (!decodeString(3, 5, 6220).equals(new String(bytes, 0, 2, StandardCharsets.ISO_8859_1))) {
					throw new IOException(decodeString(92, 134, 6989));
				}
				// A TreeMap keeps the readers in name order for the multi-dex reader, and
				// containsKey keeps the first entry when two entries share a name.
				final TreeMap<String, DexFileReader> al = new TreeMap<String, DexFileReader>();
				final ZipFile2 fl = new ZipFile2(bytes);
				for(final CentralDirectoryEntry zipEntry : fl.entries) {
					final String getName = zipEntry.name;
					if (getName.startsWith(decodeString(5, 12, 2807)) && getName.endsWith(decodeString(12, 16, 1762)) && !al.containsKey(getName)) {
						// read the whole entry into memory
						final InputStream stream = fl.openStream(zipEntry);
						final ByteArrayAccess out = new ByteArrayAccess();
						final byte[] es = new byte[1024];
						int read;
						// The entry is copied in chunks of up to 1024 bytes until read returns
						// zero or -1.
						while ((read = stream.read(es)) > 0) {
							out.write(es, 0, read);
						}
						al.put(getName, new DexFileReader(out.getBuffer()));
					}
				}
				// An archive with no entry matching both the prefix and the suffix fails here.
				if (al.size() == 0) {
					throw new IOException(decodeString(56, 92, 3469));
				}
				// A single match is used directly, while two or more are merged, in TreeMap name
				// order.
				if (al.size() == 1) {
					me = al.firstEntry().getValue();
				}
				else {
					final Collection<DexFileReader> c = al.values();
					me = new MultiDexFileReader(c);
				}
			}
			final Dex2jar session = Dex2jar.from(me);
			session.setExceptionHandler(listener);
			// Translator bits 1 and 8 follow the options, bit 2 is always set and bit 4 always cleared.
			// Reader bit 1 is set unless cleared, and 0x84 sets or clears two bits together.
			session.reUseReg(options.firstOption);
			// Topological sorting is always on and IR printing always off, and debug info is
			// skipped when secondOption is false.
			session.topoLogicalSort(true);
			session.skipDebug(!options.secondOption);
			session.optimizeSynchronized(options.thirdOption);
			session.printIR(false);
			session.noCode(options.fourthOption);
			session.skipExceptions(options.fifthOption);
			final Path path = output.toPath();
			if (!Files.exists(path) || !Files.isDirectory(path)) {
				// write into an archive file system created at the output path
				final HashMap<String, String> env = new HashMap<String, String>();
				env.put(decodeString(16, 22, 8375), decodeString(22, 26, 8262));
				Files.deleteIfExists(path);
				final Path parent = path.getParent();
				if (parent != null && !Files.exists(parent)) {
					Files.createDirectories(parent);
				}
				// The first installed provider whose scheme equals one constant, or equals the
				// other ignoring case, is used; if none matches, the IOException below is thrown.
				for(final FileSystemProvider provider : FileSystemProvider.installedProviders()) {
					final String scheme = provider.getScheme();
					if (!decodeString(26, 29, 2183).equals(scheme) && !decodeString(29, 32, 1031).equalsIgnoreCase(scheme)) {
						continue;
					}
					// try-with-resources closes the archive file system once the session has
					// written into it, before returning.
					try (final FileSystem system = provider.newFileSystem(path, env)) {
						session.to(system.getPath(decodeString(32, 33, 6864)));
					}
					return;
				}
				throw new IOException(decodeString(33, 56, 8153));
			}
			session.to(path);
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns from - n chars, each encodedStrings[n + i] XOR to; for example decodeString(0, 3,
	 * key) reads indices 0, 1 and 2.
	 */
	private static String decodeString(int n, int from, int to) {
		char[] cs = new char[from - n];
		for(int i = 0; i < from - n; i++) {
			cs[i] = (char)(encodedStrings[n + i] ^ to);
		}
		return new String(cs);
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Immutable pair of a flag and a label, both fixed at construction.
	 */
	public static final class ExtractOptions {
		public final boolean enabled;
		public final String label;

		public ExtractOptions(final boolean enabled, final String label) {
			this.enabled = enabled;
			this.label = label;
		}
	}
	
	/**
	 * The decodeString calls in this class read back-to-back slices, from 0 to 164, which together
	 * cover the whole table.
	 */
	private static short[] encodedStrings = {
        /*     0 */ 7250, 7251, 7246, 6172, 6151, 2708, 2715, 2710, 2692, 2692,
        /*    10 */ 2706, 2692, 1740, 1670, 1671, 1690, 8404, 8389, 8402, 8406,
        /*    20 */ 8387, 8402, 8242, 8244, 8243, 8227, 2285, 2278, 2293, 1149,
        /*    30 */ 1134, 1143, 6911, 8122, 8120, 8119, 8109, 8185, 8127, 8112,
        /*    40 */ 8119, 8125, 8185, 8099, 8112, 8105, 8127, 8106, 8185, 8106,
        /*    50 */ 8108, 8105, 8105, 8118, 8107, 8109, 3534, 3564, 3555, 3501,
        /*    60 */ 3555, 3554, 3577, 3501, 3563, 3556, 3555, 3561, 3501, 3566,
        /*    70 */ 3553, 3564, 3582, 3582, 3560, 3582, 3491, 3561, 3560, 3573,
        /*    80 */ 3501, 3556, 3555, 3501, 3575, 3556, 3581, 3501, 3563, 3556,
        /*    90 */ 3553, 3560, 6937, 6949, 6952, 7021, 6974, 6946, 6968, 6975,
        /*   100 */ 6958, 6952, 7021, 6955, 6948, 6945, 6952, 7021, 6948, 6974,
        /*   110 */ 7021, 6947, 6946, 6969, 7021, 6956, 7021, 7011, 6953, 6952,
        /*   120 */ 6965, 7021, 6946, 6975, 7021, 7011, 6967, 6948, 6973, 7021,
        /*   130 */ 6955, 6948, 6945, 6952, 5429, 5402, 5407, 5398, 5459, 5383,
        /*   140 */ 5404, 5404, 5459, 5376, 5406, 5394, 5407, 5407, 5459, 5383,
        /*   150 */ 5404, 5459, 5393, 5398, 5459, 5394, 5459, 5399, 5398, 5387,
        /*   160 */ 5468, 5385, 5402, 5379
	};

	static {
		// Static initializers run in textual order, so encodedStrings is already set when this
		// runs.
		instance = new ArchiveExtractor();
	}
}
