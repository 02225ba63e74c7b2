/*
 * Tests turn compiled Java or assembled smali into a jar, then check the Java text HelpAction.load
 * produces for one class in it. Three routes feed the jar. jar packs javac output directly.
 * dexLayoutBecomesStructuredJava sends javac output through dx and then the app's ArchiveExtractor
 * and JarPacker. jarFromSmali assembles smali into dex and uses the same extractor and packer.
 * Each test asserts on substrings of the returned text, mainly that loops, branches, switches, try
 * blocks and labelled jumps come out as statements with no goto left.
 */
package ma.dexter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.archive.ArchiveExtractor;
import app.archive.ErrorCollector;
import app.help.HelpAction;
import app.jar4.JarPacker;
import ast.Options;
import com.android.tools.smali.smali.Smali;
import com.android.tools.smali.smali.SmaliOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import org.junit.Test;

/** The HelpAction option turns a class read from a jar into Java text. */
public class ProcyonOptionTest {

    /**
     * Each method exercises one construct that the tests look for. These are a for loop with
     * if/else, string concatenation, a static call into Helper, a while and a do-while with break,
     * a ternary, a switch, try/catch and try/finally, synchronized, an array loop, boolean logic
     * and a labelled continue/break pair.
     */
    static final String SOURCE = String.join("\n",
            "package demo;",
            "public class Sample {",
            "  private int count;",
            "  public Sample(int start) { this.count = start; }",
            "  public int sum(int n) {",
            "    int total = 0;",
            "    for (int i = 0; i < n; i++) {",
            "      if (i % 2 == 0) { total += i; } else { total -= 1; }",
            "    }",
            "    return total;",
            "  }",
            "  public String describe(String name) { return \"Sample \" + name + \"/\" + count; }",
            "  public void show() { System.out.println(Helper.twice(count)); }",
            "  public boolean positive() { return count > 0; }",
            "  public int countDown(int k) { while (k > 10) { k = k - 3; } return k; }",
            "  public int firstNegative(int[] values) {",
            "    int i = 0;",
            "    do { if (values[i] < 0) { break; } i++; } while (i < values.length);",
            "    return i;",
            "  }",
            "  public String sign(int x) { return x < 0 ? \"minus\" : \"plus\"; }",
            "  public int pick(int k) { switch (k) { case 1: return 10; case 7: return 70; default: return 0; } }",
            "  public int parse(String s) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return -1; } }",
            "  public int[] squares(int n) { int[] r = new int[n]; for (int i = 0; i < n; i++) { r[i] = i * i; } return r; }",
            "  public void lock(Object o) { synchronized (o) { count--; } }",
            "  public boolean differ(boolean a, boolean b) { return a && !b || b && !a; }",
            "  public int pairs() { int count = 0; int i = 0; outer: while (i < 10) { i++; int j = 0;",
            "    while (j < 10) { j++; if (j == i) { continue outer; } if (j > 5) { break outer; } count++; } } return count; }",
            "  public String guarded(String s) { try { return s.trim(); } catch (NullPointerException e) { return \"none\"; } finally { count++; } }",
            "  public long mix(long a, double d, char c) { if (c == 'x' && a != 0L) { return a * 2L; } return (long) d; }",
            "}",
            "class Helper { static int twice(int x) { return x * 2; } }");

    /** Compiles SOURCE (release 8, so strings are built with StringBuilder as dex code does) into a jar. */
    static File jar() throws Exception {
        // A new temp directory on every call, so each test compiles its own copy.
        Path dir = Files.createTempDirectory("procyon");
        Path src = dir.resolve("Sample.java");
        Files.writeString(src, SOURCE);
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Because of the package line, javac writes demo/Sample.class and demo/Helper.class under
        // dir. A nonzero return code fails the test.
        int rc = javac.run(null, null, null, "--release", "8", "-d", dir.toString(), src.toString());
        assertTrue("javac failed", rc == 0);
        File jar = dir.resolve("in.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // Only these two entries go into the jar, so it holds exactly the classes SOURCE
            // defines.
            for (String name : List.of("demo/Sample.class", "demo/Helper.class")) {
                out.putNextEntry(new JarEntry(name));
                out.write(Files.readAllBytes(dir.resolve(name)));
                out.closeEntry();
            }
        }
        return jar;
    }

    /**
     * Hand-written smali mirroring parts of Sample: a constructor that stores count, a sum loop
     * with an odd/even branch, and describe built with StringBuilder. It also has show calling
     * Helper.twice, and a static clamp whose return is reached both by falling through and by a
     * goto jumping back to it.
     */
    static final String SMALI_B = String.join("\n",
            ".class public Lcom/two/B;",
            ".super Ljava/lang/Object;",
            ".field private count:I",
            ".method public constructor <init>(I)V",
            "    .registers 2",
            "    invoke-direct {p0}, Ljava/lang/Object;-><init>()V",
            "    iput p1, p0, Lcom/two/B;->count:I",
            "    return-void",
            ".end method",
            ".method public sum(I)I",
            "    .registers 5",
            "    const/4 v0, 0",
            "    const/4 v1, 0",
            "    :loop",
            "    if-ge v1, p1, :done",
            "    rem-int/lit8 v2, v1, 2",
            "    if-nez v2, :odd",
            "    add-int/2addr v0, v1",
            "    goto :next",
            "    :odd",
            "    add-int/lit8 v0, v0, -1",
            "    :next",
            "    add-int/lit8 v1, v1, 1",
            "    goto :loop",
            "    :done",
            "    return v0",
            ".end method",
            ".method public describe(Ljava/lang/String;)Ljava/lang/String;",
            "    .registers 4",
            "    new-instance v0, Ljava/lang/StringBuilder;",
            "    invoke-direct {v0}, Ljava/lang/StringBuilder;-><init>()V",
            "    const-string v1, \"B \"",
            "    invoke-virtual {v0, v1}, Ljava/lang/StringBuilder;->append(Ljava/lang/String;)Ljava/lang/StringBuilder;",
            "    invoke-virtual {v0, p1}, Ljava/lang/StringBuilder;->append(Ljava/lang/String;)Ljava/lang/StringBuilder;",
            "    iget v1, p0, Lcom/two/B;->count:I",
            "    invoke-virtual {v0, v1}, Ljava/lang/StringBuilder;->append(I)Ljava/lang/StringBuilder;",
            "    invoke-virtual {v0}, Ljava/lang/StringBuilder;->toString()Ljava/lang/String;",
            "    move-result-object v0",
            "    return-object v0",
            ".end method",
            ".method public static clamp(I)I",
            "    .registers 2",
            "    if-gez p0, :positive",
            "    const/4 v0, 0",
            "    :done",
            "    return v0",
            "    :positive",
            "    move v0, p0",
            "    goto :done",
            ".end method",
            ".method public show()V",
            "    .registers 3",
            "    sget-object v0, Ljava/lang/System;->out:Ljava/io/PrintStream;",
            "    iget v1, p0, Lcom/two/B;->count:I",
            "    invoke-static {v1}, Lcom/two/Helper;->twice(I)I",
            "    move-result v1",
            "    invoke-virtual {v0, v1}, Ljava/io/PrintStream;->println(I)V",
            "    return-void",
            ".end method",
            "");

    /**
     * Helper.twice for the smali route, so show's invoke-static names a class defined in the same
     * dex.
     */
    static final String SMALI_HELPER = String.join("\n",
            ".class public Lcom/two/Helper;",
            ".super Ljava/lang/Object;",
            ".method public static twice(I)I",
            "    .registers 2",
            "    mul-int/lit8 v0, p0, 2",
            "    return v0",
            ".end method",
            "");

    /** smali -> dex (smali package) -> jar, through the app's own dex-to-jar step as FileLoadTask runs it. */
    static File jarFromSmali(String... classes) throws Exception {
        // Each class string goes into its own numbered .smali file, so names never collide.
        File dir = Files.createTempDirectory("procyon-smali").toFile();
        List<String> inputs = new ArrayList<>();
        for (int i = 0; i < classes.length; i++) {
            File f = new File(dir, i + ".smali");
            Files.writeString(f.toPath(), classes[i]);
            inputs.add(f.getPath());
        }
        // All inputs are assembled into one in.dex, and a false result from assemble fails the
        // test.
        SmaliOptions options = new SmaliOptions();
        options.outputDexFile = new File(dir, "in.dex").getPath();
        assertTrue(Smali.assemble(options, inputs));
        File classesDir = new File(dir, "classes");
        classesDir.mkdirs();
        ErrorCollector errors = new ErrorCollector();
        // The app's extractor writes class files for in.dex into classesDir. Any problems are
        // gathered in the collector, which is checked right after.
        ArchiveExtractor.instance.extract(new File(options.outputDexFile), classesDir,
                new Options(false, true, false, false, false), errors);
        assertFalse(errors.hasErrors());
        File jar = new File(dir, "out.jar");
        // Packs the extracted class files into out.jar with the same arguments the dx route uses.
        new JarPacker(classesDir, jar, null, 4).pack();
        return jar;
    }

    /** The javac-built classes through dx (dex code lays out blocks its own way) and the app's dex-to-jar step. */
    @Test
    public void dexLayoutBecomesStructuredJava() throws Exception {
        File jar = jar();
        File dir = jar.getParentFile();
        // dx is driven through its Arguments object: outName and fileNames are set, then
        // makeOptionsObjects is called before Main.run.
        com.android.dx.command.dexer.Main.Arguments arguments = new com.android.dx.command.dexer.Main.Arguments();
        File dex = new File(dir, "dx.dex");
        arguments.outName = dex.getPath();
        arguments.fileNames = new String[] {jar.getPath()};
        arguments.makeOptionsObjects();
        assertTrue(com.android.dx.command.dexer.Main.run(arguments) == 0);
        File classes = new File(dir, "dx-classes");
        classes.mkdirs();
        ErrorCollector errors = new ErrorCollector();
        // Uses the same extractor options as jarFromSmali, so both dex routes go through the same
        // conversion.
        ArchiveExtractor.instance.extract(dex, classes, new Options(false, true, false, false, false), errors);
        File dexJar = new File(dir, "dx.jar");
        new JarPacker(classes, dexJar, null, 4).pack();
        // The class is named here in dotted form. Other tests pass Ldemo/Sample; and demo/Sample,
        // so load is exercised with all three forms.
        String text = new HelpAction().load("demo.Sample", dexJar);
        // Parameters appear as p0, p1 by position: switch (p0) is pick's switch on k, and
        // synchronized (p0) is lock's block on o.
        assertTrue(text, text.contains("switch (p0) {"));
        assertTrue(text, text.contains("synchronized (p0) {"));
        assertTrue(text, text.contains("} catch (NumberFormatException "));
        assertTrue(text, text.contains("if (p0 < 0) {"));
        // continue label1 comes from pairs, where the inner loop jumps straight to the next round
        // of the outer one.
        assertTrue(text, text.contains("continue label1;"));
        assertFalse(text, text.contains("goto"));
    }

    @Test
    public void smaliThroughDexToJar() throws Exception {
        // The class is named in descriptor form.
        String text = new HelpAction().load("Lcom/two/B;", jarFromSmali(SMALI_B, SMALI_HELPER));
        assertTrue(text, text.contains("public class B"));
        assertTrue(text, text.contains("this.count = "));
        // sum's backward goto to :loop must come out as a while loop.
        assertTrue(text, text.contains("while ("));
        // sum's branch on odd and even values becomes an if with an else.
        assertTrue(text, text.contains("} else {"));
        assertTrue(text, text.contains(".append(\"B \")"));
        // show's static call keeps the class name Helper, and the field read becomes this.count.
        assertTrue(text, text.contains("System.out.println(Helper.twice(this.count));"));
        // a return shared through a jump back to it is copied, not read as a loop
        assertTrue(text, text.contains("if (p0 < 0) {"));
        assertFalse(text, text.contains("while (true)"));
        assertFalse(text, text.contains("goto"));
    }

    /**
     * Builds a new jar from SOURCE on every call and returns one class of it as Java text.
     */
    static String decompile(String className) throws Exception {
        String text = new HelpAction().load(className, jar());
        return text;
    }

    @Test
    public void classBecomesJava() throws Exception {
        String text = decompile("Ldemo/Sample;");
        assertTrue(text, text.contains("public class Sample"));
        assertTrue(text, text.contains("private int count;"));
        assertTrue(text, text.contains("this.count = "));
        assertTrue(text, text.contains("return "));
        assertFalse(text, text.contains("goto"));
    }

    @Test
    public void loopAndCondition() throws Exception {
        String text = decompile("demo.Sample");
        assertTrue(text, text.contains("while ("));
        assertTrue(text, text.contains("if ("));
        // The % 2 comes from sum's even test, i % 2 == 0.
        assertTrue(text, text.contains("% 2"));
        assertTrue(text, text.contains("} else {"));
    }

    @Test
    public void doWhileBreakAndChoice() throws Exception {
        String text = decompile("demo.Sample");
        assertTrue(text, text.contains("do {"));
        assertTrue(text, text.contains("break;"));
        assertTrue(text, text.contains("} while ("));
        // .length); closes firstNegative's do-while condition, i < values.length.
        assertTrue(text, text.contains(".length);"));
        // sign's ternary keeps its form, with x named p0.
        assertTrue(text, text.contains("return p0 < 0 ? \"minus\" : \"plus\";"));
        // mix's test c == 'x' must print the char constant as a character literal.
        assertTrue(text, text.contains("'x'"));
        // Names go by position, not register width: mix's double d is its second parameter, so it
        // appears as p1 even though a comes before it as a long.
        assertTrue(text, text.contains("(long) p1"));
        assertFalse(text, text.contains("goto"));
    }

    @Test
    public void switchTryAndArrays() throws Exception {
        String text = decompile("demo.Sample");
        assertTrue(text, text.contains("switch (p0) {"));
        assertTrue(text, text.contains("case 7:"));
        assertTrue(text, text.contains("default:"));
        assertTrue(text, text.contains("try {"));
        assertTrue(text, text.contains("} catch (NumberFormatException "));
        // The finally block comes from guarded, whose finally increments count.
        assertTrue(text, text.contains("} finally {"));
        assertTrue(text, text.contains("new int[p0]"));
        assertTrue(text, text.contains("synchronized (p0) {"));
        // lock's decrement inside the synchronized block reads as a field decrement on this.
        assertTrue(text, text.contains("this.count--;"));
        // differ's boolean expression must come back exactly, with a and b as p0 and p1.
        assertTrue(text, text.contains("return p0 && !p1 || p1 && !p0;"));
        // jumps from an inner loop to the outer one name it
        assertTrue(text, text.contains("label1:") && text.contains("continue label1;") && text.contains("break label1;"));
        assertFalse(text, text.contains("goto"));
    }

    @Test
    public void callsAndStrings() throws Exception {
        String text = decompile("demo/Sample");
        // The StringBuilder calls that describe compiles to are read back as a single +
        // expression.
        assertTrue(text, text.contains("return \"Sample \" + p0 + \"/\" + this.count;"));
        assertTrue(text, text.contains("System.out.println(Helper.twice(this.count));"));
        assertTrue(text, text.contains("return this.count > 0;"));
    }
}
