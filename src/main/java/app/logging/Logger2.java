/*
 * Holds a static forest of Tree loggers and a broadcast Tree that forwards every call, with its
 * arguments unchanged, to each tree in the forest array. forest is a volatile array read without
 * locking by the broadcaster and by tag. It starts empty, so until trees are present every log
 * call does nothing. tag stores a per-thread tag in each tree and returns the broadcaster so calls
 * chain, for example Logger2.tag("db").logInfo("open").
 */
package app.logging;

import java.util.ArrayList;
import java.util.List;

public abstract class Logger2 {
    private static final Tree[] EMPTY_TREES = new Tree[0];
    /**
     * Each method reads the static forest field when it is called, so it loops over whichever
     * array was assigned last.
     */
    private static final Tree            broadcastTree= new Tree() {
        @Override
        public void logVerbose(String message, Object... args) {
            for (Tree tree : forest) {
                tree.logVerbose(message, args);
            }
        }

        @Override
        public void logWarning(Throwable t, String message, Object... args) {
            for (Tree tree : forest) {
                tree.logWarning( t, message, args);
            }
        }

        @Override
        public void logDebug(String message, Object... args) {
            for (Tree tree : forest) {
                tree.logDebug( message, args);
            }
        }



        @Override
        public void logException(Throwable t) {
            for (Tree tree : forest) {
                tree.logException(t);
            }
        }

        @Override
        public void logError(Throwable t, String message, Object... args) {
            for (Tree tree  : forest) {
                tree.logError( t, message, args);
            }
        }

        @Override
        public void logInfo(String message, Object... args) {
            for (Tree tree : forest) {
                tree.logInfo( message, args);
            }
        }

        @Override
        public void logFatal(String message, Object... args) {
            for (Tree tree : forest) {
                tree.logFatal( message, args);
            }
        }

        @Override
        public void logCritical(Throwable t, String message, Object... args) {
            for (Tree tree : forest) {
                tree.logCritical( t, message, args);
            }
        }
    };
    private static final List<Tree> trees   = new ArrayList<>();
    /**
     * volatile makes a newly assigned array visible to every thread; each loop iterates the array
     * it loaded at its start.
     */
    static volatile Tree[] forest = EMPTY_TREES;

    // Sets the tag on every planted tree for the current thread.
    public static Tree tag(String tag) {
        for (Tree tree : forest) {
            ThreadLocal threadLocal = tree.tag;
            // The value is per thread, so tags set by other threads are untouched; it stays set
            // until it is replaced.
            threadLocal.set(tag);
        }
        return broadcastTree;
    }

    /**
     * Subclasses implement eight log methods, and the broadcaster forwards each call to exactly
     * the same method on every tree.
     */
    public static abstract class Tree {

        /**
         * A raw ThreadLocal, so each thread sees its own tag, which is null until tag sets it.
         */
        final ThreadLocal    tag     = new ThreadLocal();

        public Tree() {

        }

        public abstract void logVerbose(String message, Object... args);

        public abstract void logWarning(Throwable t, String message, Object... args);

        public abstract void logDebug(String message, Object... args);

        public abstract void logException(Throwable t);

        public abstract void logError(Throwable t, String message, Object... args);

        public abstract void logInfo(String message, Object... args);

        public abstract void logFatal(String message, Object... args);

        public abstract void logCritical(Throwable t, String message, Object... args);
    }
}
