/*
 * Re-schedules upload work for every transport context the event store reports as active. The
 * lookup and scheduling run on the supplied executor, inside the synchronization guard's critical
 * section, so the store is read as one consistent step.
 */
package scheduling;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

import java.util.concurrent.Executor;

public class PendingJobsDispatcher {
    private final Executor executor;
    private final EventStore eventStore;
    private final WorkScheduler jobScheduler;
    private final SynchronizationGuard transactionRunner;

    /**
     * Package-private, so instances are built only from within the scheduling package.
     */
    PendingJobsDispatcher(Executor executor, EventStore eventStore, WorkScheduler jobScheduler, SynchronizationGuard transactionRunner) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.jobScheduler = jobScheduler;
        this.transactionRunner = transactionRunner;
    }

    /**
     * 调度所有待发送的事件任务。
     *
     * 此方法会通过执行器（executor）异步执行，获取事件存储中的所有待处理事件，并将它们交给作业调度器（jobScheduler）处理。
     *
     * 该方法利用事务运行器（transactionRunner）执行事务操作，确保在事务内处理事件存储中的所有事件。
     */
    public void dispatchPending() {
        // 将事件调度任务提交到执行器中异步执行
        executor.execute(() -> {
            // 在事务中获取事件存储中的所有事件，并将它们交给作业调度器
            transactionRunner.runCriticalSection(() -> {
                // Each active context is scheduled with attempt number 1, so the scheduler treats
                // it as a first attempt rather than a retry. An empty store schedules nothing.
                for (TransportContext event : eventStore.loadActiveContexts()) {
                    // 调度每个事件的作业
                    jobScheduler.schedule(event, 1);
                }
                return null;  // 事务操作完成后返回 null
            });
        });
    }
}
