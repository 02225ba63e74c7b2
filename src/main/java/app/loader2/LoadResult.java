package app.loader2;

/**
 * The outcome of a conversion run: a SuccessResult or an ErrorResult.
 */
public interface LoadResult {
}
