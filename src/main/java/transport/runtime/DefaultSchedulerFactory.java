/*
 * Builds DefaultScheduler instances from five injected providers. create wraps the providers, get
 * asks each provider for a value and passes them to newInstance, and newInstance calls the
 * constructor directly for callers that already hold the parts.
 */
package transport.runtime;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import l2.b_2;

import q2.x_2;

import app.store.d_2;

import s2.a_2;

public final class DefaultSchedulerFactory implements b_2 {
    /**
     * Raw Providers, so every value needs a cast in get.
     */
    private final Provider executorProvider;
    private final Provider backendsProvider;
    private final Provider jobSchedulerProvider;
    private final Provider eventStoreProvider;
    private final Provider synchronizerProvider;

    public DefaultSchedulerFactory(
            Provider executorProvider,
            Provider backendsProvider,
            Provider jobSchedulerProvider,
            Provider eventStoreProvider,
            Provider synchronizerProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.synchronizerProvider = synchronizerProvider;
    }

    /**
     * Equivalent to the constructor; it stores the providers without calling them.
     */
    public static DefaultSchedulerFactory create(
            Provider executorProvider,
            Provider backendsProvider,
            Provider jobSchedulerProvider,
            Provider eventStoreProvider,
            Provider synchronizerProvider) {
        return new DefaultSchedulerFactory(
                executorProvider,
                backendsProvider,
                jobSchedulerProvider,
                eventStoreProvider,
                synchronizerProvider);
    }

    /**
     * Builds directly from ready objects without using any provider.
     */
    public static DefaultScheduler newInstance(
            Executor executor,
            j2.e_2 backends,
            x_2 jobScheduler,
            d_2 eventStore,
            a_2 synchronizer) {
        return new DefaultScheduler(
                executor, backends, jobScheduler, eventStore, synchronizer);
    }

    @Override
    public DefaultScheduler get() {
        return newInstance(
                (Executor) executorProvider.get(),
                (j2.e_2) backendsProvider.get(),
                (x_2) jobSchedulerProvider.get(),
                (d_2) eventStoreProvider.get(),
                (a_2) synchronizerProvider.get());
    }
}
