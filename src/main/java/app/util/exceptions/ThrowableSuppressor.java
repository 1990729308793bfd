package app.util.exceptions;

import kotlin.collections.ArraysKt;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;

/**
 * Wraps calls to the <code>java.lang.Throwable.addSuppressed()</code> and
 * <code>java.lang.Throwable.getSuppressed()</code> methods through reflection.
 */
public class ThrowableSuppressor {
    /**
     * Maintaining supression methods using reflection.
     */
    static private final class ReflectionHandles {
        /**
         * Reflection instance.
         */
        public static final ReflectionHandles instance = new ReflectionHandles();
        /**
         * 'addSuppressed' method.
         */
        public static final Method addSuppressedMethod;
        /**
         * 'getSuppressed' method.
         */
        public static final Method getSuppressedMethod;

        //region Initialization block
        static {
            Method[] throwableMethods = Throwable.class.getMethods();

            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");

            Method foundAddSuppressed = null;

            // Stops at the first addSuppressed whose parameter types ArraysKt.singleOrNull
            // reduces to Throwable.class.
            for (Method it : throwableMethods) {
                if (Intrinsics.areEqual(it.getName(), "addSuppressed")) {
                    Class<?>[] params = it.getParameterTypes();

                    Intrinsics.checkNotNullExpressionValue(params, "it.parameterTypes");

                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(params), Throwable.class)) {
                        foundAddSuppressed = it;
                        break;
                    }
                }
            }

            // Stays null when Throwable exposes no matching public method. In that case
            // addSuppressed does nothing.
            addSuppressedMethod = foundAddSuppressed;

            Method foundGetSuppressed = null;

            // The first method named getSuppressed is taken without checking its parameters.
            for (Method it : throwableMethods) {
                if (Intrinsics.areEqual(it.getName(), "getSuppressed")) {
                    foundGetSuppressed = it;
                    break;
                }
            }

            getSuppressedMethod = foundGetSuppressed;
        }
        //endregion
    }

    //<editor-fold desc="Public methods">

    /**
     * Adds the specified throwable to the list of suppressed throwables of the specified throwable instance.
     *
     * @param cause     A throwable instance
     * @param exception A throwable to be added to the list of suppressed throwables
     *                  of the <code>cause</code> instance.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        // The parameter checks run inside the try, so their failures are rethrown unchanged by
        // sneakyThrow.
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");

            Method addSuppressedMethod = ReflectionHandles.addSuppressedMethod;
            if (addSuppressedMethod != null) {
                // Exceptions thrown by the target reach the catch still wrapped in
                // InvocationTargetException and are rethrown in that wrapper.
                addSuppressedMethod.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Creates a new {@link FallbackThreadLocalRandom} instance.
     *
     * @return The strategy
     */
    public Random createStrategy() {
        return new FallbackThreadLocalRandom();
    }

    //</editor-fold>

    //<editor-fold desc="Private methods">

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is converted and no ClassCastException
        // occurs. T is inferred as RuntimeException at the call site, so checked throwables need
        // no declaration. The return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    //</editor-fold>
}
