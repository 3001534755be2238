/*
 * Counts down the Settings delay in one-second steps on a java.util.Timer and reports the
 * remaining milliseconds to a TickListener from the Timer's thread; start cancels any running
 * countdown first.
 */
package com.belmevel.icam;

import java.util.Timer;
import java.util.TimerTask;

public class DelayCountdown {
    Timer timer = null;
    volatile long remaining = 0;
    Settings settings;
    TickListener listener;

    DelayCountdown(TickListener listener) {
        this.listener = listener;
        settings = Settings.get();
    }

    boolean hasDelay() {
        return settings.mDelay > 0;
    }

    void start() {
        stop();

        // The extra 1000 is there because the first tick runs at once and subtracts 1000: a delay
        // of 3000 reports 3000, 2000, 1000 and 0, while 2500 reports 2500, 1500, 500 and -500
        // before cancelling.
        remaining = settings.mDelay + 1000;

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                remaining -= 1000;
                listener.onTick(remaining);
                if( remaining<=0 ) {
                    // Cancelling the Timer ends its thread as well as this task.
                    timer.cancel();
                }
            }
        };

        this.timer = timer;
        timer.schedule(task, 0, 1000);
    }

    void stop() {
        if( timer != null ) timer.cancel();
        timer = null;
    }
}
