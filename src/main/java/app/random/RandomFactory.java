package app.random;

import java.util.Random;

/**
 * Source of the platform Random that a provider hands out (one per thread, for instance).
 */
public abstract class RandomFactory {

  public abstract Random getRandom();
}
