/*
 * Schedules each event on an executor. There it picks a backend with the key from
 * transportContext.b(), replaces the event with the one returned by backend.a, and hands the
 * synchronizer a lambda that stores it in the event store and calls the job scheduler. The
 * callback gets null on success, an IllegalArgumentException for an unregistered backend, or any
 * Exception thrown along the way. a returns before any of this runs.
 */
package transport.runtime;

import i2.i_2;
import i2.o_2;
import i2.t_2;

import j2.m_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import q2.x_2;

import app.store.d_2;

import s2.a_2;

public class DefaultScheduler implements p2.e_2 {
    /**
     * The logger is named after t_2, not after this class.
     */
    private static final Logger logger = Logger.getLogger(t_2.class.getName());
    private final j2.e_2 backends;
    private final x_2 jobScheduler;
    private final Executor executor;
    private final d_2 eventStore;
    private final a_2 synchronizer;

    public DefaultScheduler(
            Executor executor,
            j2.e_2 backends,
            x_2 jobScheduler,
            d_2 eventStore,
            a_2 synchronizer) {
        this.executor = executor;
        this.backends = backends;
        this.jobScheduler = jobScheduler;
        this.eventStore = eventStore;
        this.synchronizer = synchronizer;
    }

    @Override
    public void a(
            o_2 transportContext, i_2 event, g2.h_2 callback) {
        executor.execute(
                () -> {
                    try {
                        m_2 backend = backends.get(transportContext.b());
                        if (backend == null) {
                            String message =
                                    String.format(
                                            "Transport backend '%s' is not registered",
                                            transportContext.b());
                            logger.warning(message);
                            // The event is neither stored nor scheduled in this case.
                            callback.a(new IllegalArgumentException(message));
                        } else {
                            i_2 processedEvent = backend.a(event);

                            // Storing and scheduling share one lambda passed to synchronizer.j;
                            // the lambda returns null.
                            synchronizer.j(
                                    () -> {
                                        eventStore.B(transportContext, processedEvent);
                                        // Called with the same context and the constant 1 for
                                        // every event.
                                        jobScheduler.b(transportContext, 1);
                                        return null;
                                    });

                            // Success is reported only after synchronizer.j returns without
                            // throwing.
                            callback.a(null);
                        }
                    } catch (Exception e) {
                        logger.warning("Error scheduling event " + e.getMessage());
                        // The callback receives the caught exception itself, with only its message
                        // logged.
                        callback.a(e);
                    }
                });
    }
}
