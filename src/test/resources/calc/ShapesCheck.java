// Runs Shapes (the original, or an option's Java text of it compiled in its place) on fixed inputs and prints one line of results.
public class ShapesCheck {
    public static void main(String[] args) {
        org.calc.Shapes s = new org.calc.Shapes();
        StringBuilder out = new StringBuilder();
        out.append(org.calc.Shapes.positive(3)).append(org.calc.Shapes.positive(-2)).append(' ');
        out.append(String.join(",", org.calc.Shapes.names("a"))).append(' ');
        // Prints xotherother: the padded string trims to x, while the empty string and the Integer
        // both give other.
        out.append(org.calc.Shapes.kind(" x ")).append(org.calc.Shapes.kind("")).append(org.calc.Shapes.kind(4)).append(' ');
        out.append(org.calc.Shapes.join(java.util.Arrays.asList("ab", "cde"))).append(' ');
        // Both calls print 1: the first is the index of the first 7, and the second is the length
        // of an array with no 7.
        out.append(org.calc.Shapes.firstSeven(new int[] {1, 7, 7})).append(org.calc.Shapes.firstSeven(new int[] {1})).append(' ');
        // parseAll returns 9 and counts x as one hit, so count(3) on the same object returns 4.
        out.append(s.parseAll(new String[] {"4", "x", "5"})).append(' ').append(s.count(3));
        System.out.println(out);
    }
}
