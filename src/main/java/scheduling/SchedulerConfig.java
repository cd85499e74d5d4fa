package scheduling;

import java.util.Map;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * The scheduler's settings: a clock and its values. SchedulerConfigValue is the implementation.
 */
abstract class SchedulerConfig {
    abstract Clock clock();

    abstract Map values();
}
