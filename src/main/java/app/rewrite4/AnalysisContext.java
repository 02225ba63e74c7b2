package app.rewrite4;

import app.layout.ClassInfo;
import renaming.Config;

/**
 * Holds the class under analysis and the Config whose registry resolves call targets.
 */
public class AnalysisContext {

  public final ClassInfo classInfo;
  public final Config resolver;

  public AnalysisContext(ClassInfo classInfo, Config resolver) {
    this.classInfo = classInfo;
    this.resolver = resolver;
  }

}
