package app.concurrent;

/**
 * Holds the JVM's available processor count, read once when the class initialises.
 */
public final class ProcessorCount {
    public static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
}
