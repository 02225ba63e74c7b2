/*
 * Prints the joined static field values: 1,2,x1,4,5.
 */
import org.calc.Declarators;

public class DeclaratorsCheck {
  public static void main(String[] x) {
    System.out.println(new Declarators().all());
  }
}
