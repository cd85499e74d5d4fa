/*
 * Process-wide holder for one ScheduledExecutorService shared by the SDK's reporting tasks.
 */
package io.pelvator.ads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 线程池管理类，提供定时任务执行器
 */
public final class ThreadPoolHolder {
    /**
     * 单例实例
     */
    public static volatile ThreadPoolHolder instance;
    /**
     * 定时任务执行器
     */
    public ScheduledExecutorService scheduler;

    /**
     * 获取单例实例，采用双重检查锁定模式，保证线程安全
     *
     * @return 返回线程池管理器实例
     */
    public static ThreadPoolHolder getInstance() {
        // The volatile field plus the second null check inside the lock mean only one instance is
        // created, even when first calls race.
        if (instance == null) {
            synchronized (ThreadPoolHolder.class) {
                if (instance == null) {
                    instance = new ThreadPoolHolder();
                }
            }
        }
        return instance;
    }

    /**
     * 获取当前的线程池执行器，若未初始化或已关闭则创建新的定时任务执行器
     * 使用固定大小为10的线程池
     *
     * @return 返回定时任务执行器
     */
    public final synchronized ScheduledExecutorService getScheduler() {
        ExecutorService currentExecutor = scheduler;
        // A pool that was shut down is replaced on the next call instead of rejecting new tasks;
        // synchronized keeps two callers from creating two pools.
        if (currentExecutor == null || currentExecutor.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(10);
        }
        return scheduler;
    }
}
