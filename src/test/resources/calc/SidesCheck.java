/*
 * Implements Sides with a lambda that returns 3 and prints shape with 3 sides.
 */
import org.calc.Sides;

public class SidesCheck {
  public static void main(String[] a) {
    Sides s = () -> 3;
    System.out.println(s.describe());
  }
}
