package sessions;

/**
 * The session an event belongs to; the chain of event listeners only forwards it.
 */
public interface Session {
}
