/*
 * Replaces each hyphen in a name with an underscore, so "my-res" becomes "my_res"; null stays
 * null.
 */
package app.transfer;

import androidx.activity.result.d_2;

public class NameNormalizer extends d_2 {
  public NameNormalizer() {
    super(9);
  }

  @Override
  public String F(String name) {
    return name == null ? null : name.replace('-', '_');
  }
}
