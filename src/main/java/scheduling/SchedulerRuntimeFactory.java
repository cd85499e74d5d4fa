package scheduling;

import android.content.Context;

import backend.BackendSource;
import di.ValueProvider;
import factory.InstanceFactory;
import store.AuxiliaryStore;
import store.EventRepository;
import sync.TransactionRunner;
import time.TimeSource;

import java.util.concurrent.Executor;

/**
 * Builds a new SchedulerRuntime on every get(), pulling each dependency from its provider at that
 * moment.
 */
public final class SchedulerRuntimeFactory implements InstanceFactory<SchedulerRuntime> {
    private final ValueProvider<Context> contextProvider;
    private final ValueProvider<BackendSource> backendProvider;
    private final ValueProvider<EventRepository> eventStoreProvider;
    private final ValueProvider<EventJobScheduler> clientProvider;
    private final ValueProvider<Executor> executorProvider;
    private final ValueProvider<TransactionRunner> workerProvider;
    private final ValueProvider<TimeSource> uptimeClockProvider;
    private final ValueProvider<TimeSource> wallClockProvider;
    private final ValueProvider<AuxiliaryStore> configProvider;

    /**
     * The providers are only stored here. None is called until get, so constructing the factory
     * resolves nothing.
     */
    public SchedulerRuntimeFactory(ValueProvider<Context> contextProvider, ValueProvider<BackendSource> backendProvider, ValueProvider<EventRepository> eventStoreProvider, ValueProvider<EventJobScheduler> clientProvider, ValueProvider<Executor> executorProvider, ValueProvider<TransactionRunner> workerProvider, ValueProvider<TimeSource> uptimeClockProvider, ValueProvider<TimeSource> wallClockProvider, ValueProvider<AuxiliaryStore> configProvider) {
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
     * Static entry point, equivalent to the constructor.
     */
    public static SchedulerRuntimeFactory create(ValueProvider<Context> contextProvider, ValueProvider<BackendSource> backendProvider, ValueProvider<EventRepository> eventStoreProvider, ValueProvider<EventJobScheduler> clientProvider, ValueProvider<Executor> executorProvider, ValueProvider<TransactionRunner> workerProvider, ValueProvider<TimeSource> uptimeClockProvider, ValueProvider<TimeSource> wallClockProvider, ValueProvider<AuxiliaryStore> configProvider) {
        return new SchedulerRuntimeFactory(contextProvider, backendProvider, eventStoreProvider, clientProvider, executorProvider, workerProvider, uptimeClockProvider, wallClockProvider, configProvider);
    }

    /**
     * Builds a runtime from already resolved values without going through any provider. The
     * arguments are passed in the same order to SchedulerRuntime. uptimeClock and wallClock share
     * the TimeSource type, so swapping them would still compile.
     */
    public static SchedulerRuntime createRuntime(Context context, BackendSource backend, EventRepository eventStore, EventJobScheduler client, Executor executor, TransactionRunner worker, TimeSource uptimeClock, TimeSource wallClock, AuxiliaryStore config) {
        return new SchedulerRuntime(context, backend, eventStore, client, executor, worker, uptimeClock, wallClock, config);
    }

    @Override
    public SchedulerRuntime get() {
        // All nine providers are resolved again on each call. Whether dependencies are shared
        // between runtimes therefore depends on the providers, not on this factory.
        return createRuntime(this.contextProvider.get(), this.backendProvider.get(), this.eventStoreProvider.get(), this.clientProvider.get(), this.executorProvider.get(), this.workerProvider.get(), this.uptimeClockProvider.get(), this.wallClockProvider.get(), this.configProvider.get());
    }
}
