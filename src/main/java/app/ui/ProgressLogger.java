package app.ui;

/**
 * Progress callbacks of a settling sheet; Callback marks what follows one sheet.
 */
public interface ProgressLogger {
    interface Callback {}
}
