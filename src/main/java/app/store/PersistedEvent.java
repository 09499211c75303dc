/*
 * Immutable value that pairs a stored id with its transport context and event. Both object fields
 * are checked for null once in the constructor, which lets equals, hashCode and toString
 * dereference them without further checks. Equality and hashing combine all three fields.
 */
package app.store;

import transport.model.Event;
import transport.model.TransportContext;

final class PersistedEvent extends StoredEvent {
    private final long id;
    private final TransportContext transportContext;
    private final Event event;

    PersistedEvent(long id, TransportContext transportContext, Event event) {
        this.id = id;
        // A null context or event throws NullPointerException, so no instance can exist without
        // both.
        if (transportContext == null) {
            throw new NullPointerException("Null transportContext");
        } else {
            this.transportContext = transportContext;
            if (event == null) {
                throw new NullPointerException("Null event");
            } else {
                this.event = event;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            return true;
        } else {
            // Any StoredEvent can compare equal, not only a PersistedEvent, because the other side
            // is read through its getters.
            if (o instanceof StoredEvent) {
                StoredEvent that = (StoredEvent) o;
                if (this.id == that.getId() && this.transportContext.equals(that.getTransportContext()) && this.event.equals(that.getEvent())) {
                    return result;
                }
            }

            result = false;
            return result;
        }
    }

    @Override
    public int hashCode() {
        long h = this.id;
        // The 64-bit id is folded to 32 bits by XORing its high and low halves, then XORed with
        // 1000003; for id 1 this gives 1000002. That value is multiplied by 1000003 and the
        // context hash mixed in, then the same is done for the event hash, with int overflow
        // wrapping silently.
        int h2 = (int) ((long) ((int) (h ^ h >>> 32)) ^ 1000003L);
        h2 *= 1000003;
        h2 = (int) ((long) h2 ^ (long) this.transportContext.hashCode());
        h2 *= 1000003;
        h2 = (int) ((long) h2 ^ (long) this.event.hashCode());
        return h2;
    }

    @Override
    public Event getEvent() {
        return this.event;
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public TransportContext getTransportContext() {
        return this.transportContext;
    }

    @Override
    public String toString() {
        return "PersistedEvent{id=" + this.id + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
