package app.functional;

/**
 * Builds the next seed for Iteration.iterate from the last seed and the result it gave; null
 * stops the iteration.
 */
public interface Combiner {
	Object combine(Object seed, Object result);
}
