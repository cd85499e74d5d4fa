/*
 * Value holder pairing a Clock with a map of values to give SchedulerConfig value semantics. Both
 * parts are required, and equality, hashing and toString cover exactly these two.
 */
package scheduling;

import java.util.Map;

import com.google.android.datatransport.runtime.time.Clock;

final class SchedulerConfigValue extends SchedulerConfig {
    private final Clock clock;
    private final Map values;

    SchedulerConfigValue(Clock clock, Map values) {
        // The null checks run before assignment, so a null clock or a null map fails construction
        // with an NPE that names the missing part.
        if (clock != null) {
            this.clock = clock;
            if (values != null) {
                this.values = values;
                return;
            }
            throw new NullPointerException("Null values");
        }
        throw new NullPointerException("Null clock");
    }

    @Override
    Clock clock() {
        return this.clock;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any SchedulerConfig compares equal if its accessors return equal parts, not only
        // instances of this class.
        if (o instanceof SchedulerConfig) {
            SchedulerConfig schedulerConfig = (SchedulerConfig) o;
            if (this.clock.equals(schedulerConfig.clock()) && this.values.equals(schedulerConfig.values())) {
                return true;
            }
        }
        return false;
    }

    @Override
    Map values() {
        return this.values;
    }

    @Override
    public int hashCode() {
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
