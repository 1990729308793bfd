/*
 * Contract for a closeable store of events grouped by a TransportEvent context: it persists,
 * reads, marks in-flight and deletes events, and keeps a next call time for each context.
 */
package app.storage;

import transport.EventMetadata;
import transport.TransportEvent;

import java.io.Closeable;

public interface EventStore extends Closeable {
    Iterable getAllEvents();

    Iterable getEventsFor(TransportEvent context);

    void setNextCallTime(TransportEvent transportEvent, long timestamp);

    boolean hasPendingEvents(TransportEvent context);

    void deleteEvents(Iterable iterable);

    int count();

    void markInFlight(Iterable iterable);

    long getNextCallTime(TransportEvent transportEvent);

    PersistedEvent persist(TransportEvent context, EventMetadata event);
}
