package com.norvorix.AbdZone.device;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread. Every interval it reports the time left; at zero it calls
 * onFinish instead. The first tick comes one interval after start, and the ticks keep to that
 * grid however late one of them runs.
 */
public class DownTimer {

    public interface TimeListener {
        void onInterval(long remainTime);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long totalTime;
    private long intervalTime = 1000;
    private long remainTime;
    private long nextTickAt;
    private boolean running;
    private TimeListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainTime -= intervalTime;
            if (remainTime <= 0) {
                remainTime = 0;
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onInterval(remainTime);
            }
            // the listener may have paused or cancelled the timer
            if (running) {
                nextTickAt += intervalTime;
                handler.postAtTime(this, nextTickAt);
            }
        }
    };

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setIntervalTime(long intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setTimerLiener(TimeListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        remainTime = totalTime;
        schedule();
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (running || remainTime <= 0) {
            return;
        }
        schedule();
    }

    private void schedule() {
        running = true;
        nextTickAt = SystemClock.uptimeMillis() + intervalTime;
        handler.postAtTime(tick, nextTickAt);
    }

    public void cancel() {
        running = false;
        remainTime = 0;
        handler.removeCallbacks(tick);
    }
}
