/*
 * Adds no behaviour: passes the environment and class-path options straight to BaseContext.
 */
package app.signature;

import classpath.ClassPathConfig.ClassPathOptions;
import app.router.ClassEnvironment;

public class SignatureContext extends BaseContext {
    public SignatureContext(ClassEnvironment env, ClassPathOptions options) {
        super(env, options);
    }
}
