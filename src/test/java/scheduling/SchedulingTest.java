/*
 * Tests PendingJobsDispatcher and SchedulerRuntimeFactory with collaborators made in the test. The
 * store, scheduler and guard are built as dynamic proxies or anonymous classes that record how
 * they are called. Executors are list appends, so queued work runs only when a test runs it by
 * hand. That shows what happens at once and what is deferred.
 */
package scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import javax.inject.Provider;
import org.junit.Test;

public class SchedulingTest {
    /**
     * The two contexts differ only in backend name, which the recorded strings use.
     */
    private final TransportContext first = TransportContext.builder().setBackendName("first").build();
    private final TransportContext second = TransportContext.builder().setBackendName("second").build();

    @Test
    public void dispatchPendingSchedulesEveryPendingContextInsideTheGuard() {
        List<Runnable> queued = new ArrayList<>();
        // A one-element array lets the lambdas flip the flag; it is true only while the guard's
        // critical section runs.
        boolean[] inGuard = {false};
        List<String> scheduled = new ArrayList<>();
        EventStore store = proxy(EventStore.class,
                (m, args) -> m.getName().equals("loadActiveContexts") ? Arrays.asList(first, second) : null);
        WorkScheduler scheduler = proxy(WorkScheduler.class, (m, args) -> {
            // Each call records the backend, the second argument and whether it ran inside the
            // guard, for example "first 1 true".
            scheduled.add(((TransportContext) args[0]).getBackendName() + " " + args[1] + " " + inGuard[0]);
            return null;
        });
        // The finally block clears the flag even when the section throws, so a call made after the
        // guard returns records false.
        SynchronizationGuard guard = new SynchronizationGuard() {
            @Override
            public <T> T runCriticalSection(CriticalSection<T> section) {
                inGuard[0] = true;
                try {
                    return section.execute();
                } finally {
                    inGuard[0] = false;
                }
            }
        };
        // The executor only appends the runnable, so dispatchPending itself schedules nothing.
        new PendingJobsDispatcher(queued::add, store, scheduler, guard).dispatchPending();
        assertTrue(scheduled.isEmpty());
        queued.get(0).run();
        // Each active context is scheduled once, in the store's order, and every call is inside
        // the guard.
        assertEquals(Arrays.asList("first 1 true", "second 1 true"), scheduled);
    }

    @Test
    public void runtimeFactoryBuildsEachRuntimeFromItsProviders() {
        List<String> asked = new ArrayList<>();
        List<Runnable> uploads = new ArrayList<>();
        Executor executor = uploads::add;
        // Only the executor provider returns a real value; each provider logs its name every time
        // it is asked.
        SchedulerRuntimeFactory factory = SchedulerRuntimeFactory.create(provider("context", null, asked),
                provider("backends", null, asked), provider("store", null, asked), provider("scheduler", null, asked),
                provider("executor", executor, asked), provider("guard", null, asked), provider("uptime", null, asked),
                provider("wall", null, asked), provider("metrics", null, asked));
        // create asks no provider, so building the factory has no side effects.
        assertTrue(asked.isEmpty());
        Uploader runtime = factory.get();
        // One get asks all nine providers, in parameter order.
        assertEquals(Arrays.asList("context", "backends", "store", "scheduler", "executor", "guard", "uptime", "wall",
                "metrics"), asked);
        // Every get builds a new runtime instead of caching one.
        assertNotSame(runtime, factory.get());
        runtime.upload(first, 1, () -> { });
        // upload hands exactly one task to the executor, and that task is queued, not run.
        assertEquals(1, uploads.size());
    }

    private static <T> Provider<T> provider(String name, T value, List<String> asked) {
        return () -> {
            asked.add(name);
            return value;
        };
    }

    /**
     * Every interface method, toString included, is routed to answer; the proxy instance itself is
     * ignored.
     */
    private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> answer.apply(method, args)));
    }
}
