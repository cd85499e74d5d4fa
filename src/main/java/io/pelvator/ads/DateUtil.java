/*
 * Produces date strings for day keys and timestamps, formatted under Locale.CHINA. getDayKey
 * shares one formatter and a cached result through static fields and reformats at most once per 10
 * seconds. getDateTime builds a new formatter on each call and returns an empty string on failure.
 */
package io.pelvator.ads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtil {
    public static String cachedDay = "";
    public static long lastTime;
    public static SimpleDateFormat dateFormat;

    /**
     * 获取按天划分的 key，用于区分不同天的数据统计。
     * <p>
     * 本方法通过缓存机制减少频繁的时间获取和日期格式化操作：
     * - 如果当前时间距离上一次记录不超过 10s，返回缓存的日期字符串；
     * - 否则重新计算并缓存当前天的标识；
     * <p>
     * 由于日期仅按“天”进行区分，缓存存在 10 秒误差是可接受的，不影响正确性。
     * <p>
     * 输出示例：
     *  - "2025-04-29"
     *  - fallback 时输出 "19850"（自 1970-01-01 起的天数）
     *
     * @return 表示当前日期的字符串或时间戳 fallback
     */
    public static String getDayKey() {
        try {
            // 获取当前毫秒时间戳
            long current = System.currentTimeMillis();

            // 如果距离上次更新不足 10 秒，直接返回缓存的日期（减少格式化开销）
            if (current - lastTime < 10_000) {
                // Example: with lastTime 50,000 and current 58,000 the gap is 8,000 ms, so the
                // cached string is returned; at 60,000 the gap reaches 10,000 and the date is
                // formatted again. lastTime starts at 0, so the first call always formats.
                return cachedDay;
            }

            // 更新时间戳记录
            lastTime = current;

            // 初始化 SimpleDateFormat（惰性加载，一次使用后复用）
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            }

            // 更新缓存的日期字符串（当前日期：yyyy-MM-dd）
            cachedDay = dateFormat.format(new Date());

            return cachedDay;

        } catch (Throwable t) {
            // 捕获异常并上报 crash，避免主流程中断
            CrashHandler.reportException(t);
        }

        // 保底返回：自 1970 年 1 月 1 日起的天数（可用于统计聚合）
        return String.valueOf(System.currentTimeMillis() / (1000 * 60 * 60 * 24));
    }

    public static String getDateTime() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return simpleDateFormat.format(System.currentTimeMillis());
        } catch (Throwable throwable) {
            CrashHandler.reportException(throwable);
        }
        return "";
    }
}
