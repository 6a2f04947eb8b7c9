package com.android.email.utils;

import android.content.Context;
import android.os.SystemClock;

import com.google.common.collect.Lists;

import java.util.Deque;

/**
 * Simple class to smooth input samples over a fixed period of time up to a maximum number of
 * samples.
 */
public class InputSmoother {
    private static class Sample {
        int position;
        long timeMillis;
    }

    private final float density;
    private final Deque<Sample> samples = Lists.newLinkedList();

    public InputSmoother(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return Velocity in dp/sec over the recorded samples, or null if it can't be measured
     */
    public Float getVelocity() {
        // Needs at least two samples spanning a positive time; otherwise returns null.
        if (samples.size() < 2) {
            return null;
        }

        int lastPos = samples.getFirst().position;
        long deltaMillis = samples.getLast().timeMillis - samples.getFirst().timeMillis;
        if (deltaMillis <= 0) {
            return null;
        }

        // Sums the absolute steps between consecutive samples, so back-and-forth motion counts in
        // full. For example, positions 0, 30, 10 over 50 ms at density 2 give 50 px = 25 dp, and
        // 25 * 1000 / 50 = 500 dp/s.
        int distancePx = 0;
        for (Sample s : samples) {
            distancePx += Math.abs(s.position - lastPos);
            lastPos = s.position;
        }

        // velocity: dp/millis, convert to dp/sec: *1000
        return ((float)distancePx / density) * 1000f / (float) deltaMillis;
    }

    public void addSample(int newPosition) {
        final long nowMillis = SystemClock.uptimeMillis();

        // If the last sample is old, clear all samples.
        Sample lastSample = samples.peekLast();
        // A gap over 200 ms starts a fresh window, so stale motion cannot skew the velocity.
        if (lastSample != null && nowMillis - lastSample.timeMillis > 200) {
            samples.clear();
        }

        // Reuse or Create a sample.
        Sample sample;
        // At most five samples are kept, and the oldest one is reused instead of allocating.
        if (samples.size() == 5) {
            sample = samples.removeFirst();
        } else {
            sample = new Sample();
        }

        sample.position = newPosition;
        sample.timeMillis = nowMillis;

        samples.add(sample);
    }
}
