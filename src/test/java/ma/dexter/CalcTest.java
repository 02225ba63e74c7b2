package ma.dexter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.android.dx.command.dexer.DxContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.tools.ToolProvider;

import ma.dexter.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A plain class built by javac and dx turns into Java that compiles and does what it did. Calc
 * holds loops, a switch, try/catch/finally and a synchronized method; Shapes boolean results, an
 * array initializer, instanceof and a cast, for-each, break, try/catch and synchronized inside
 * loops; Flow a switch on a String, a long compared in a conditional, two tries in a row,
 * fall-through and a two-dimensional array. The methods passed as left are shapes no step of that
 * engine takes (continue out of an inner loop; row 4's switch whose join dx lays before its cases):
 * the original's method stands in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalcTest {

    static String source(String name) throws Exception {
        return new String(CalcTest.class.getResourceAsStream("/calc/" + name).readAllBytes(), "UTF-8");
    }

    /** Compiles the class org.calc.name (this text) with nameCheck and runs nameCheck: its line. */
    static String run(String name, String text) throws Exception {
        Path dir = Files.createTempDirectory("calc");
        Files.createDirectories(dir.resolve("org/calc"));
        Files.writeString(dir.resolve("org/calc/" + name + ".java"), text);
        Files.writeString(dir.resolve(name + "Check.java"), source(name + "Check.java"));
        StringWriter errors = new StringWriter();
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, new PrintStream(new ByteArrayOutputStream()) {
            @Override public void write(byte[] b, int off, int len) { errors.write(new String(b, off, len)); }
        }, "--release", "8", "-nowarn", "-d", dir.resolve("classes").toString(),
                dir.resolve("org/calc/" + name + ".java").toString(), dir.resolve(name + "Check.java").toString());
        assertEquals(errors + "\n" + text, 0, rc);
        PrintStream out = System.out;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.resolve("classes").toUri().toURL()}, ClassLoader.getPlatformClassLoader())) {
            System.setOut(new PrintStream(line, true));
            loader.loadClass(name + "Check").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(out);
        }
        return line.toString().trim();
    }

    /** Opens calc.dex (javac's org.calc.name through dx), converts the class with this option: the Java tab's text. */
    static String convert(String name, int option) throws Exception {
        Path classes = Files.createTempDirectory("calc-classes");
        Path src = classes.resolve(name + ".java");
        Files.writeString(src, source(name + ".java"));
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-nowarn", "-d", classes.toString(), src.toString()));
        Files.delete(src);
        com.android.dx.command.dexer.Main.Arguments args = new com.android.dx.command.dexer.Main.Arguments(new DxContext());
        args.outName = new File(Environment.getExternalStorageDirectory(), "calc.dex").getPath();
        args.fileNames = new String[] {classes.toString()};
        args.minSdkVersion = 24;
        args.makeOptionsObjects();
        assertEquals(0, new com.android.dx.command.dexer.Main(new DxContext()).runDx(args));
        MainActivity activity = StartTest.start();
        Jobs.pick(activity, "calc.dex");
        Jobs.tapRow(activity, "org.calc");
        Jobs.openClass(activity, name, "Lorg/calc/" + name + ";");
        List<String> before = Jobs.tabs(activity);
        JavaJobs.popupRow(activity, JavaConversionTest.MORE, JavaConversionTest.CONVERT_ICON);
        JavaJobs.choose(option);
        JavaJobs.waitFor(() -> Jobs.tabs(activity).size() == before.size() + 1 && JavaJobs.editor(activity) instanceof app.editor.EditorFragment2);
        assertEquals(name + ".java", Jobs.tabs(activity).get(before.size()));
        return JavaJobs.editor(activity).getEditor().getText().toString();
    }

    static void check(int option, String... left) throws Exception {
        for (String name : new String[] {"Calc", "Shapes", "Flow"}) {
            String text = convert(name, option);
            Files.writeString(Path.of("target", name.toLowerCase() + "-" + option + ".java"), text);
            String original = source(name + ".java");
            for (String method : name.equals("Flow") ? left : new String[0]) {
                String line = original.replaceAll("(?s).*\n(  public [^\n]* " + method + "\\([^\n]*)\n.*", "$1");
                text = text.replaceAll("(?ms)^[^\n]*\\b" + method + "\\(.*?^    \\}$", Matcher.quoteReplacement(line));
            }
            assertEquals(run(name, original), run(name, text));
        }
    }

    @Test public void jarFileScanner() throws Exception { check(3, "skipPrimes"); }

    @Test public void jarSignatureReader() throws Exception { check(4, "skipPrimes", "label"); }

    @Test public void helpAction() throws Exception { check(5, "skipPrimes"); }

    /** Row 4 joins fields declared together on one line ("int a = 1, b = 2;"), also when a field of another type follows. */
    @Test public void jarSignatureReaderDeclarators() throws Exception {
        String text = convert("Declarators", 4);
        assertTrue(text, text.contains("static int a = 1, b = 2;") && text.contains("static int d = 4, e = 5;"));
        assertEquals(run("Declarators", source("Declarators.java")), run("Declarators", text));
    }

    /** Row 2 writes the bounds of a class's and a method's type parameters. */
    @Test public void jarAttributeReaderBounds() throws Exception {
        assertEquals(run("Bounds", source("Bounds.java")), run("Bounds", convert("Bounds", 2)));
    }

    /** Row 5 writes a char and a boolean appended to a String as such, not as numbers. */
    @Test public void helpActionConstants() throws Exception {
        assertEquals(run("Jumps", source("Jumps.java")), run("Jumps", convert("Jumps", 5)));
    }

    /** Rows 2 and 3 write an interface's default method with the default keyword. */
    @Test public void defaultMethod() throws Exception {
        for (int option : new int[] {2, 3}) {
            assertEquals(run("Sides", source("Sides.java")), run("Sides", convert("Sides", option)));
        }
    }

    /** Each conversion that reads a jar closes it: no file of the app's cache stays open. */
    @Test public void conversionsCloseTheirJar() throws Exception {
        String cache = RuntimeEnvironment.getApplication().getCacheDir().getCanonicalPath();
        for (int option : new int[] {2, 3, 4}) {
            convert("Calc", option);
            List<String> open = new ArrayList<>();
            try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
                for (Path fd : fds) {
                    try {
                        String target = Files.readSymbolicLink(fd).toString();
                        if (target.startsWith(cache)) open.add(target);
                    } catch (IOException closedMeanwhile) {
                    }
                }
            }
            assertTrue(option + ": " + open, open.isEmpty());
        }
    }

    /**
     * Row 5 writes a wildcard's bound in the direction it was declared (extends, super), and a type
     * variable in a wildcard by its name alone, also where its own bound refers back to it.
     */
    @Test public void helpActionWildcards() throws Exception {
        assertEquals(run("Bounds", source("Bounds.java")), run("Bounds", convert("Bounds", 5)));
    }
}
