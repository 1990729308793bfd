/*
 * A single-method Object-to-Object function whose apply may throw IOException.
 */
package app.functional;

import java.io.IOException;

public interface ThrowingFunction {
	Object apply(Object input) throws IOException;
}
