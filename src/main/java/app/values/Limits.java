package app.values;

/**
 * Holder of the static value that app.config2.BuildInfo.threshold() hands out, in the manner of
 * the other helpers' static fields (BuildInfo.magic, RevisionInfo.revision).
 */
public class Limits {

  public static int THRESHOLD = 0x40;
}
