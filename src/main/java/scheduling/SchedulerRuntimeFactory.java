/*
 * Assembles the datatransport Uploader for Dagger-style injection: the constructor or create
 * stores nine providers, and get resolves them and hands the values positionally through
 * createRuntime to the Uploader constructor. Arguments travel by position only. The parameter
 * order in get, createRuntime and the constructor must therefore stay identical whenever a
 * dependency is added or moved.
 */
package scheduling;

import android.content.Context;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import javax.inject.Provider;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.concurrent.Executor;

/**
 * Builds a new Uploader on every get(), pulling each dependency from its provider at that
 * moment.
 */
public final class SchedulerRuntimeFactory implements Factory<Uploader> {
    /**
     * All nine providers are final and set once, so a factory instance always wires the same
     * sources.
     */
    private final Provider<Context> contextProvider;
    private final Provider<BackendRegistry> backendProvider;
    private final Provider<EventStore> eventStoreProvider;
    /**
     * This provider supplies the WorkScheduler. Of the other fields, workerProvider supplies the
     * SynchronizationGuard and configProvider the ClientHealthMetricsStore.
     */
    private final Provider<WorkScheduler> clientProvider;
    private final Provider<Executor> executorProvider;
    private final Provider<SynchronizationGuard> workerProvider;
    /**
     * Of the two Clock providers, uptimeClockProvider feeds the seventh Uploader argument and
     * wallClockProvider the eighth.
     */
    private final Provider<Clock> uptimeClockProvider;
    private final Provider<Clock> wallClockProvider;
    private final Provider<ClientHealthMetricsStore> configProvider;

    /**
     * Stores the providers without resolving them, so building the factory never triggers
     * construction of any dependency.
     */
    public SchedulerRuntimeFactory(Provider<Context> contextProvider, Provider<BackendRegistry> backendProvider, Provider<EventStore> eventStoreProvider, Provider<WorkScheduler> clientProvider, Provider<Executor> executorProvider, Provider<SynchronizationGuard> workerProvider, Provider<Clock> uptimeClockProvider, Provider<Clock> wallClockProvider, Provider<ClientHealthMetricsStore> configProvider) {
        this.contextProvider = contextProvider;
        this.backendProvider = backendProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.clientProvider = clientProvider;
        this.executorProvider = executorProvider;
        this.workerProvider = workerProvider;
        this.uptimeClockProvider = uptimeClockProvider;
        this.wallClockProvider = wallClockProvider;
        this.configProvider = configProvider;
    }

    /**
     * Static creation path alongside the public constructor. It does no validation, so a null
     * provider only fails later, when get dereferences it.
     */
    public static SchedulerRuntimeFactory create(Provider<Context> contextProvider, Provider<BackendRegistry> backendProvider, Provider<EventStore> eventStoreProvider, Provider<WorkScheduler> clientProvider, Provider<Executor> executorProvider, Provider<SynchronizationGuard> workerProvider, Provider<Clock> uptimeClockProvider, Provider<Clock> wallClockProvider, Provider<ClientHealthMetricsStore> configProvider) {
        return new SchedulerRuntimeFactory(contextProvider, backendProvider, eventStoreProvider, clientProvider, executorProvider, workerProvider, uptimeClockProvider, wallClockProvider, configProvider);
    }

    /**
     * Builds a runtime from already resolved values without going through any provider. The
     * arguments are passed in the same order to Uploader. uptimeClock and wallClock share
     * the Clock type, so swapping them would still compile.
     */
    public static Uploader createRuntime(Context context, BackendRegistry backend, EventStore eventStore, WorkScheduler client, Executor executor, SynchronizationGuard worker, Clock uptimeClock, Clock wallClock, ClientHealthMetricsStore config) {
        return new Uploader(context, backend, eventStore, client, executor, worker, uptimeClock, wallClock, config);
    }

    @Override
    public Uploader get() {
        // Provider calls run left to right in Uploader argument order. If any get() throws, no
        // Uploader is built and the exception reaches the caller.
        return createRuntime(this.contextProvider.get(), this.backendProvider.get(), this.eventStoreProvider.get(), this.clientProvider.get(), this.executorProvider.get(), this.workerProvider.get(), this.uptimeClockProvider.get(), this.wallClockProvider.get(), this.configProvider.get());
    }
}
