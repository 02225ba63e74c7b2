/*
 * Exercises Bounds: three offered strings leave plum as best, fill adds squares 0,1,4,9 to a
 * Number list, sum gives 6.5, and widen returns 7.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.calc.Bounds;

public class BoundsCheck {
  public static void main(String[] a) {
    Bounds<String> b = new Bounds<>();
    b.offer("pear");
    b.offer("plum");
    b.offer("apple");
    List<Number> squares = new ArrayList<>();
    Bounds.fill(squares, 4);
    System.out.println(b.best() + " " + squares + " " + Bounds.sum(Arrays.asList(1, 2.5f, 3L)) + " " + Bounds.<Number, Integer>widen(7));
  }
}
