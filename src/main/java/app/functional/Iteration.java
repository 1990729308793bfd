/*
 * Applies a function up to maxIterations times, feeding combiner(seed, result) back as the next
 * seed until that is null, and returns the last result.
 */
package app.functional;

import java.io.IOException;

public abstract class Iteration {

	static public Object iterate(int maxIterations, Object seed, ThrowingFunction fun, Combiner combiner) throws IOException {
		if (maxIterations < 1) {
			// a single attempt
			return fun.apply(seed);
		}
		Object result;
		do {
			result = fun.apply(seed);
			seed = combiner.combine(seed, result);
		} while(seed != null && --maxIterations >= 1);

		return result;
	}

}
