/*
 * One shared instance, DEFAULT, holding a public mutable counter that starts at 0.
 */
package app.settings;

/**
 * Settings shared by the buffers that take the defaults: DEFAULT counts the buffers made with it.
 */
public final class Mode {

   public static final Mode DEFAULT = new Mode();

   public int counter;
}
