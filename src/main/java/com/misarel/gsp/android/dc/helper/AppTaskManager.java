package com.misarel.gsp.android.dc.helper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps at most one repeating task of a kind on a shared timer. A TimerTask can't be scheduled
 * again once cancelled, so each schdule takes a fresh one from the factory.
 */
public class AppTaskManager {

    public interface TaskFactory {
        TimerTask createTask();
    }

    private final Timer timer;
    private final TaskFactory factory;
    private final long delay;
    private final long period;
    private final boolean fixedRate;
    private TimerTask task;

    /**
     * @param fixedRate true: Timer.scheduleAtFixedRate, false: Timer.schedule (fixed delay)
     */
    public AppTaskManager(Timer timer, TaskFactory factory, long delay, long period, boolean fixedRate) {
        this.timer = timer;
        this.factory = factory;
        this.delay = delay;
        this.period = period;
        this.fixedRate = fixedRate;
    }

    /**
     * Schedules a fresh task from the factory unless one is scheduled.
     */
    public synchronized void schdule() {
        if (task != null) {
            return;
        }
        task = factory.createTask();
        if (fixedRate) {
            timer.scheduleAtFixedRate(task, delay, period);
        } else {
            timer.schedule(task, delay, period);
        }
    }

    public synchronized void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
