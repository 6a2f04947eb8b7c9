/*
 * Builds, without enqueuing, the WorkManager chain for one power-saving window: a
 * ReduceIntervalWorker request at the window's start and a FixIntervalWorker request at its end,
 * both carrying the packed window under the key "time". Whichever edge comes next runs first and
 * the other is chained behind it, so the second delay is the gap between the two edges. The caller
 * enqueues the returned continuation.
 */
package com.norvavio.mail.work.optimize.battery;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import java.time.Duration;

public class PowerSavingOperations {
    /**
     * Read directly by PowerSavingManager in the same package, which calls enqueue on it.
     */
    protected WorkContinuation continuation;

    public PowerSavingOperations(WorkContinuation continuation) {
        this.continuation = continuation;
    }

    public static final class Builder {
        private PowerSavingTime time;
        private String uniqueWorkName;
        private ExistingWorkPolicy policy;
        private WorkManager workManager;

        public Builder(WorkManager workManager) {
            this.workManager = workManager;
        }

        public PowerSavingOperations.Builder setPowerSavingTime(PowerSavingTime time) {
            this.time = time;
            return this;
        }

        public PowerSavingOperations.Builder setUniqueWorkName(String uniqueWorkName) {
            this.uniqueWorkName = uniqueWorkName;
            return this;
        }

        public PowerSavingOperations.Builder setExistingWorkPolicy(ExistingWorkPolicy policy) {
            this.policy = policy;
            return this;
        }

        public final PowerSavingOperations build() {
            // The first request's delay is measured from now, the chained one's from the first
            // request's run time. The next start or end is always at or after now, so neither
            // delay is negative.
            long delay = time.getNextStartTimeInMillis() - System.currentTimeMillis();
            long delayEnd = time.getNextEndTimeInMillis() - System.currentTimeMillis();
            // Read once so the delays and the chain order below agree on the same moment.
            boolean inPowerSaving = time.inPowerSaving();
            // Example, window 22:00–06:00 at 20:00: delay is 2 h and delayEnd 10 h, so delayEnd
            // becomes 8 h and the end follows the start at 06:00. At 23:00, inside the window:
            // delayEnd is 7 h and delay 23 h becomes 16 h, so after the end at 06:00 the next
            // start lands at 22:00.
            if (inPowerSaving) {
                delay -= delayEnd;
            } else {
                delayEnd -= delay;
            }

            OneTimeWorkRequest startWorkRequest = new OneTimeWorkRequest.Builder(ReduceIntervalWorker.class)
                    .setInputData(new Data.Builder().putInt("time", time.getTime()).build())
                    .setInitialDelay(Duration.ofMillis(delay))
                    .build();
            OneTimeWorkRequest endWorkRequest = new OneTimeWorkRequest.Builder(FixIntervalWorker.class)
                    .setInputData(new Data.Builder().putInt("time", time.getTime()).build())
                    .setInitialDelay(Duration.ofMillis(delayEnd))
                    .build();
            WorkContinuation continuation;
            // Inside the window the end edge is nearer, so it leads the chain and the start
            // follows it.
            if (inPowerSaving) {
                continuation = workManager.beginUniqueWork(uniqueWorkName, policy, endWorkRequest)
                        .then(startWorkRequest);
            } else {
                continuation = workManager.beginUniqueWork(uniqueWorkName, policy, startWorkRequest)
                        .then(endWorkRequest);
            }
            return new PowerSavingOperations(continuation);
        }
    }
}
