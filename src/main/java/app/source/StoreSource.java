/*
 * Each CacheStore call goes to store first. list falls back to reading a jar's .class entry names,
 * and fetchBytes falls back to reading the file at name, or under relativePath when that file does
 * not exist. setContext only records the two paths.
 */
package app.source;

import analysis.Pair;
import app.store.CacheStore;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Wraps the caller's CacheStore as the run's class source. With no store, or where the store
 * has nothing for a path and fallback is on, classes are read from the file system (a path, or
 * the entries of a jar).
 */
public class StoreSource implements SourceProvider {
	public final CacheStore store;
	public final boolean fallback;
	public String inputPath;
	public String relativePath;

	public StoreSource(CacheStore store, boolean fallback) {
		this.store = store;
		// With no store there is nothing else to ask, so fallback is forced on.
		this.fallback = fallback || store == null;
	}

	@Override
	public void setContext(String inputPath, String relativePath) {
		this.inputPath = inputPath;
		this.relativePath = relativePath;
	}

	@Override
	public Collection<String> list(String name) {
		Collection<String> listed = store == null ? null : store.list(name);
		// The fallback applies only to names ending in .jar, and only when the store gave null or
		// an empty list.
		if ((listed == null || listed.isEmpty()) && fallback && name.endsWith(".jar")) {
			List<String> entries = new ArrayList<>();
			try (JarFile jar = new JarFile(name)) {
				for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
					String entry = e.nextElement().getName();
					if (entry.endsWith(".class"))
						entries.add(entry);
				}
			} catch (IOException e) {
				// If the jar cannot be read, the store's own result is returned, and it may be
				// null.
				return listed;
			}
			return entries;
		}
		return listed;
	}

	@Override
	public void store(String name, String value) {
		if (store != null)
			store.store(name, value);
	}

	@Override
	public String load(String name) {
		// With no store, the name itself is returned.
		return store == null ? name : store.load(name);
	}

	@Override
	public Pair<byte[], String> fetchBytes(String name) throws IOException {
		if (store != null) {
			try {
				Pair<byte[], String> found = store.fetchBytes(name);
				// With fallback off, the store's answer is final even when it is null; with
				// fallback on, a null means the file system is tried.
				if (found != null || !fallback)
					return found;
			} catch (IOException | RuntimeException e) {
				// Store failures are rethrown when fallback is off. With fallback on they are
				// dropped, and the file read below decides the outcome.
				if (!fallback)
					throw e;
			}
		}
		File file = new File(name);
		// The relative path is tried only when the plain path is missing. If neither exists,
		// readAllBytes throws an IOException.
		if (!file.exists() && relativePath != null)
			file = new File(relativePath, name);
		// The pair carries the bytes along with the path that was actually read.
		return new Pair<>(Files.readAllBytes(file.toPath()), file.getPath());
	}
}
