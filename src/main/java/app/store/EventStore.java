/*
 * Declares storage for events grouped by transport context: persisting and loading events,
 * checking for pending ones, keeping a next call time per context, marking events sent or failed,
 * and cleanup, with close inherited from Closeable.
 */
package app.store;

import transport.model.Event;
import transport.model.TransportContext;

import java.io.Closeable;

public interface EventStore extends Closeable {

    StoredEvent persistEvent(TransportContext transportContext, Event event);

    boolean hasPendingEvents(TransportContext transportContext);

    void setNextCallTime(TransportContext transportContext, long timestamp);

    long getNextCallTime(TransportContext transportContext);

    int cleanUp();

    void markEventsSent(Iterable events);

    void markEventsFailed(Iterable events);

    Iterable getTransportContexts();

    Iterable loadEvents(TransportContext transportContext);
}
