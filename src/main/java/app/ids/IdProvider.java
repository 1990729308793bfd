package app.ids;

import app.tasks.AsyncResult;

/**
 * Both calls return an AsyncResult instead of blocking for the value.
 */
public interface IdProvider {
    AsyncResult load(boolean forceRefresh);

    AsyncResult getId();
}
