/*
 * Prints one line: one(k, x) for k from 2 to 4 and x of -1 and 1, skip(n) for n from 0 to 7, then
 * tag, which gives pxtrue3.
 */
import org.calc.Jumps;

public class JumpsCheck {
  public static void main(String[] a) {
    Jumps j = new Jumps();
    StringBuilder b = new StringBuilder();
    for (int k = 2; k <= 4; k++) for (int x = -1; x <= 1; x += 2) b.append(j.one(k, x)).append(',');
    for (int n = 0; n < 8; n++) b.append(j.skip(n)).append(',');
    System.out.println(b.append(j.tag("p", 3)));
  }
}
