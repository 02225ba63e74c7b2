/*
 * Pairs a NameAdapter with the given logger and a new NameNormalizer.
 */
package app.transfer;

import app.pipeline.ProgressLogger;
import app.rename.NameAdapter;

public class DefaultNameAdapter extends NameAdapter {
  public DefaultNameAdapter(ProgressLogger logger) {
    super(logger, new NameNormalizer());
  }
}
