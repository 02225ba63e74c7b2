package app.options;

import app.config2.FileExporter;

import java.io.File;

import jadx.api.DecompilationMode;
import jadx.api.JadxArgs;
import jadx.api.JadxDecompiler;
import jadx.api.JavaClass;

/**
 * Decompiler option that hands the assembled dex to the jadx engine and returns the Java text of
 * one class. The flag turns on the engine's fallback mode (the plain instruction listing, as the
 * scan options' flag after the graph outputs).
 */
public final class ThemeAction implements FileExporter {
    public final boolean fallback;

    public ThemeAction(boolean fallback) {
        this.fallback = fallback;
    }

    /**
     * Default-argument form: bit 1 of the mask stands for an omitted flag, which is false.
     */
    public ThemeAction(boolean fallback, int mask) {
        // With mask 1 the flag is forced to false whatever was passed; with mask 0 the passed
        // value is kept.
        this((mask & 1) != 0 ? false : fallback);
    }

    @Override
    public String getLabel() {
        return fallback ? "JADX (fallback)" : "JADX";
    }

    /**
     * label is the class's name in internal form (a/b/C); file is the dex that holds it.
     */
    @Override
    public String export(String label, File file) {
        JadxArgs args = new JadxArgs();
        args.setInputFile(file);
        // Resources are skipped and a single thread is used, because only class code is read from
        // the file.
        args.setSkipResources(true);
        args.setThreadsCount(1);
        args.setDecompilationMode(fallback ? DecompilationMode.FALLBACK : DecompilationMode.AUTO);
        try (JadxDecompiler decompiler = new JadxDecompiler(args)) {
            decompiler.load();
            // a/b/C becomes a.b.C, the dotted form that is compared with each class's raw name.
            String rawName = label.replace('/', '.');
            for (JavaClass cls : decompiler.getClassesWithInners()) {
                if (cls.getRawName().equals(rawName)) {
                    return cls.getCode();
                }
            }
            // Reached only when no class matches; try-with-resources still closes the engine on
            // the way out.
            throw new IllegalArgumentException("class " + rawName + " not found in " + file);
        }
    }
}
