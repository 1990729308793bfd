/*
 * Accepts transport events and hands them to storage off the caller's thread. send only queues
 * scheduleEvent on the executor. That step looks up the event's backend and lets it decorate the
 * metadata. It then persists the event and schedules it in the event store inside the work
 * scheduler's critical section. The callback gets null on success, or the error that stopped the
 * event.
 */
package transport;

import runtime.EventMetadata;
import runtime.TransportEvent;
import runtime.TransportRuntime;

import events.EventCallback;

import app.di.BackendRegistry;
import app.di.TransportBackend;
import app.storage.EventPersister;

import scheduling.EventStore;

import sync.WorkScheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventScheduler implements EventSender {

    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final EventStore eventStore;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler workScheduler;
    private final EventPersister persister;

    public EventScheduler(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, EventPersister persister, WorkScheduler workScheduler) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.persister = persister;
        this.workScheduler = workScheduler;
    }

    private Object persistAndSchedule(TransportEvent transportEvent, EventMetadata metadata) {
        this.persister.persist(transportEvent, metadata);
        // Persisting comes first, so the event is scheduled only after it is written, and both
        // steps run in the same critical section.
        this.eventStore.schedule(transportEvent, 1);
        return null;
    }

    private void scheduleEvent(TransportEvent transportEvent, EventCallback callback, EventMetadata metadata) {
        try {
            TransportBackend backend = this.backendRegistry.get(transportEvent.getBackendName());
            // An unknown backend name is logged and reported as an IllegalArgumentException, and
            // nothing is persisted.
            if (backend == null) {
                String format_message = String.format("Transport backend '%s' is not registered", transportEvent.getBackendName());
                logger.warning(format_message);
                callback.onSchedule(new IllegalArgumentException(format_message));
            } else {
                EventMetadata parsedMetadata = backend.decorate(metadata);
                this.workScheduler.runCriticalSection(() -> this.persistAndSchedule(transportEvent, parsedMetadata));
                // Reached only when runCriticalSection returns without throwing.
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            // Any exception from lookup, decoration or storage is logged and passed to the
            // callback rather than thrown to the executor.
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }

    }

    @Override
    public void send(TransportEvent transportEvent, EventMetadata eventMetadata, EventCallback eventCallback) {
        this.executor.execute(() -> {
            this.scheduleEvent(transportEvent, eventCallback, eventMetadata);
        });
    }
}
