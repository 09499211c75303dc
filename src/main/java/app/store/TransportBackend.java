package app.store;

import transport.log.EventLog;
import transport.log.Metrics;

/**
 * Declares a backend that resets its state, reports metrics and records timestamped events.
 */
public interface TransportBackend {
    void resetState();
    Metrics getMetrics();
    void recordEvent(long timestamp, EventLog.Reason reason, String logLevel);
}
